package impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pojo.Environment;
import service.IMPOS;
import wrapperutils.CalculateAmount;

/**
 * The wrapper SDK as a host app calls it: PlugNPlay with an IMPOS, the payment server stand-in
 * answering.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugNPlayTest {

    final List<String> responses = new ArrayList<>();
    final List<String> dongleIds = new ArrayList<>();
    final IMPOS impos = new IMPOS() {
        @Override
        public void onResponse(String json) {
            responses.add(json);
        }

        @Override
        public void onReturnDongleId(String id) {
            dongleIds.add(id);
        }
    };
    Activity activity;
    PlugNPlay plugNPlay;

    /** The JVM's trust store is read once, at its first HTTPS connection: the server comes first. */
    @BeforeClass
    public static void startServer() throws Exception {
        PaymentServerProcess.url();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.rennero.sellquick.atslibrary.R.style.AppTheme);
        plugNPlay = PlugNPlay.getInstance(impos, activity);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    JSONObject lastResult() throws Exception {
        waitFor(() -> !responses.isEmpty());
        return new JSONObject(responses.get(responses.size() - 1)).getJSONArray("result").getJSONObject(0);
    }

    @Test
    public void requestsWithoutACardReadAreAnsweredFromTheServer() throws Exception {
        String url = PaymentServerProcess.url();
        plugNPlay.doTransaction("requestType=1002&amount=50&rrno=123456", "M1", "T1", 1002, 50, Environment.ANYOTHER, url);
        JSONObject refund = lastResult();
        assertEquals("0000", refund.getString("responseCode"));
        assertEquals("123456", refund.getString("rrefNo"));
        assertEquals("M1", refund.getString("MID"));

        responses.clear();
        plugNPlay.doTransaction("requestType=1006", "M1", "T1", 1006, 0, Environment.ANYOTHER, url);
        waitFor(() -> !responses.isEmpty());
        assertEquals("Merchant M1", new JSONObject(responses.get(0)).getJSONArray("merProfile").getJSONObject(0).getString("merName"));
    }

    @Test
    public void missingInputOrAmountAnswers8002AndNoServerAnswer9999() throws Exception {
        for (String[] input : new String[][] {{null, "M1", "T1"}, {"data", "null", "T1"}, {"data", "M1", " "}}) {
            plugNPlay.doTransaction(input[0], input[1], input[2], 1002, 10, Environment.ANYOTHER, "https://127.0.0.1:1/");
            assertEquals("8002", lastResult().getString("responseCode"));
        }
        responses.clear();
        plugNPlay.doTransaction("data", "M1", "T1", 1001, 0, Environment.ANYOTHER, "https://127.0.0.1:1/");
        assertEquals("8002", lastResult().getString("responseCode"));
        responses.clear();
        plugNPlay.doTransaction("data", "M1", "T1", 1002, 10, Environment.ANYOTHER, "");
        assertEquals("8002", lastResult().getString("responseCode"));

        responses.clear();
        // Nothing listens on port 1 of this machine.
        plugNPlay.doTransaction("data", "M1", "T1", 1002, 10, Environment.ANYOTHER, "https://127.0.0.1:1/webaxn/plugin?plugin=ipru&");
        assertEquals("9999", lastResult().getString("responseCode"));
    }

    @Test
    public void finalAmountGivesHundredths() {
        assertEquals("10000", CalculateAmount.finalAmount("100"));
        assertEquals("9500", CalculateAmount.finalAmount("100,10,5,1"));
    }
}
