package impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.landicorp.emv.comm.api.CommunicationManagerBase;

import galritro.RI;
import wrapper.DongleDiscovery;
import wrapper.Wrapper;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        ReflectionHelpers.setStaticField(PlugNPlay.class, "instance", null);
        RI.setSecond(false);
        Wrapper.paymentFlag = false;
        Wrapper.dongleFlag = false;
        DongleDiscovery.discoveryComplete = false;
        CommunicationManagerBase.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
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

    /**
     * Android hands a broadcast once to each receiver that is still registered (the SDK registers
     * its discovery receiver again on every scan, and unregisters it when the scan finishes).
     */
    static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Set<BroadcastReceiver> receivers = Collections.newSetFromMap(new IdentityHashMap<>());
        receivers.addAll(shadowOf(app).getReceiversForIntent(intent));
        for (BroadcastReceiver receiver : receivers) {
            if (shadowOf(app).getReceiversForIntent(intent).contains(receiver)) {
                receiver.onReceive(app, intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's Bluetooth scan finds the named devices, then finishes. */
    static void bluetoothScanFinds(String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", 0x60 + i));
            shadowOf(device).setName(names[i]);
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Test
    public void cardSaleOnAnRp750xReader() throws Exception {
        Rp750xPlayer reader = new Rp750xPlayer();
        plugNPlay.doTransaction("requestType=1001&amount=100&version=V2", "M1", "T1", 1001, 100, Environment.ANYOTHER, PaymentServerProcess.url());
        bluetoothScanFinds("RP750x-0001");
        reader.playUntil(() -> !responses.isEmpty());

        assertEquals(List.of(Rp750xPlayer.SERIAL), dongleIds);
        JSONObject sale = lastResult();
        assertEquals("0000", sale.getString("responseCode"));
        assertEquals("Charge slip created", sale.getString("message"));
        assertTrue(sale.getString("printData"), sale.getString("printData").startsWith("SALE 100 AUTH "));
        assertEquals("M1", sale.getString("dealerId"));
        List<String> sent = CommunicationManagerBase.sentCommands;
        assertTrue(sent.stream().anyMatch(c -> c.startsWith("FF080008")));
        assertTrue(sent.stream().anyMatch(c -> c.startsWith("FF811500")));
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
