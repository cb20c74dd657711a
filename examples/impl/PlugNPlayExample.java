/*
 * Sends one refund request through PlugNPlay from a bare Robolectric activity and waits for its
 * reply. The IMPOS callback prints every reply, but only onResponse records one and so ends the
 * wait. The test thread idles the main looper every 10 ms so work posted there gets run.
 */
package impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pojo.Environment;
import service.IMPOS;

/**
 * A host app's part, run under Robolectric: PlugNPlay with an IMPOS that prints, one refund
 * request against the payment server stand-in (started here), and its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugNPlayExample {

    @Test
    public void run() throws Exception {
        String url = PaymentServerProcess.url();
        // An AtomicReference lets the waiting loop see the reply whichever thread calls
        // onResponse.
        AtomicReference<String> answer = new AtomicReference<>();
        IMPOS impos = new IMPOS() {
            @Override
            public void onResponse(String json) {
                System.out.println("IMPOS.onResponse: " + json);
                answer.set(json);
            }

            @Override
            public void onReturnDongleId(String id) {
                System.out.println("IMPOS.onReturnDongleId: " + id);
            }
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The request string repeats the numeric arguments: requestType=1002 and amount=50 match
        // 1002 and 50.
        PlugNPlay.getInstance(impos, host)
                .doTransaction("requestType=1002&amount=50&rrno=123456", "M1", "T1", 1002, 50, Environment.ANYOTHER, url);
        // The loop has no time limit; it ends only once onResponse has set a value.
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
