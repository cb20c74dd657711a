/*
 * Tests PlugNPlay the way a host app calls it: each test gets a fresh singleton bound to an IMPOS
 * that records JSON answers and dongle ids, calls doTransaction or getDongleId, fakes a Bluetooth
 * scan by calling registered receivers directly, and plays a reader until an answer arrives.
 * Rp750xPlayer answers through CommunicationManagerBase, and PinPadPlayer answers over the socket
 * of the Bluetooth service. Payment requests go to the server process started in startServer. The
 * SDK keeps much of its state in static fields, so setUp resets singletons and flags before
 * building a new activity.
 */
package impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralnoro.mpos.android.BluetoothService;
import com.ralnoro.mpos.android.PinPadPlayer;
import com.ralnoro.mpos.android.RalnoRo;
import com.ralnoro.mpos.android.utils.Utilities;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.landicorp.emv.comm.api.CommunicationManagerBase;

import galritro.RI;
import ralnoro.JP;
import mpos.transaction.MposRequest;
import wrapper.DongleDiscovery;
import wrapper.Wrapper;
import android.os.Looper;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * Raw JSON strings passed to onResponse, oldest first; lastResult parses the newest.
     */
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
        // Clearing both singletons makes getInstance below build new ones, bound to this test's
        // impos and activity.
        ReflectionHelpers.setStaticField(PlugNPlay.class, "instance", null);
        ReflectionHelpers.setStaticField(MposRequest.class, "instance", null);
        // Static flags that would otherwise carry over from an earlier test in the same JVM.
        RI.setInProgress(false);
        Wrapper.paymentFlag = false;
        Wrapper.dongleFlag = false;
        Utilities.stopListening = false;
        DongleDiscovery.discoveryComplete = false;
        CommunicationManagerBase.reset();
        // The default adapter is enabled so the SDK can start a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.rennero.sellquick.atslibrary.R.style.AppTheme);
        plugNPlay = PlugNPlay.getInstance(impos, activity);
    }

    /**
     * Same as the base class's wait but allows 60 seconds; idleFor advances the looper clock by 10
     * ms each pass, so delayed posts also run.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    JSONObject lastResult() throws Exception {
        waitFor(() -> !responses.isEmpty());
        // The first element of the "result" array in the newest answer; a missing array or a
        // non-JSON answer throws here.
        return new JSONObject(responses.get(responses.size() - 1)).getJSONArray("result").getJSONObject(0);
    }

    /**
     * Android hands a broadcast once to each receiver that is still registered (the SDK registers
     * its discovery receiver again on every scan, and unregisters it when the scan finishes).
     */
    static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // An identity set removes duplicate registrations, and the snapshot is taken before any
        // onReceive, which may register or unregister receivers.
        Set<BroadcastReceiver> receivers = Collections.newSetFromMap(new IdentityHashMap<>());
        receivers.addAll(shadowOf(app).getReceiversForIntent(intent));
        for (BroadcastReceiver receiver : receivers) {
            // Checked again so a receiver unregistered earlier in this loop does not get the
            // intent.
            if (shadowOf(app).getReceiversForIntent(intent).contains(receiver)) {
                receiver.onReceive(app, intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's Bluetooth scan finds the named devices, then finishes. */
    public static void bluetoothScanFinds(String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (int i = 0; i < names.length; i++) {
            // The last address byte is 0x60 plus the index, so the first name gets "60" and the
            // second "61".
            BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", 0x60 + i));
            shadowOf(device).setName(names[i]);
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // Sent even with no names, so an empty call is a scan that finds nothing.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Test
    public void cardSaleOnAnRp750xReader() throws Exception {
        Rp750xPlayer reader = new Rp750xPlayer();
        // The server doesn't answer; the first read falls back (ICC error, swipe card), the next
        // one doesn't, and each request says so.
        String noServer = "https://127.0.0.1:1/webaxn/plugin?plugin=ipru&";
        // Queued before the first request, so only that read takes it.
        CommunicationManagerBase.queueProgress("C00A");
        plugNPlay.doTransaction("requestType=1001&amount=100&version=V2", "M1", "T1", 1001, 100, Environment.ANYOTHER, noServer);
        // Only one reader is found, so no chooser dialog appears.
        bluetoothScanFinds("RP750x-0001");
        reader.playUntil(() -> !responses.isEmpty());
        // The request text is the failure message, so a failed check shows what was sent.
        assertTrue(sentRequest(), sentRequest().contains("&fallback=true"));
        // Cleared so that the next play waits for a new answer.
        responses.clear();
        plugNPlay.doTransaction("requestType=1001&amount=100&version=V2", "M1", "T1", 1001, 100, Environment.ANYOTHER, noServer);
        reader.playUntil(() -> !responses.isEmpty());
        // 9999 is the answer when the server cannot be reached.
        assertEquals("9999", lastResult().getString("responseCode"));
        assertTrue(sentRequest(), sentRequest().contains("&fallback=false"));

        responses.clear();
        plugNPlay.doTransaction("requestType=1001&amount=100&version=V2", "M1", "T1", 1001, 100, Environment.ANYOTHER, PaymentServerProcess.url());
        reader.playUntil(() -> !responses.isEmpty());

        // The reader's serial is reported once over the three requests.
        assertEquals(List.of(Rp750xPlayer.SERIAL), dongleIds);
        JSONObject sale = lastResult();
        assertEquals("0000", sale.getString("responseCode"));
        assertEquals("Charge slip created", sale.getString("message"));
        assertTrue(sale.getString("printData"), sale.getString("printData").startsWith("SALE 100 AUTH "));
        assertEquals("M1", sale.getString("dealerId"));
        List<String> sent = CommunicationManagerBase.sentCommands;
        assertTrue(sent.stream().anyMatch(c -> c.startsWith("FF080008")));
        assertTrue(sent.stream().anyMatch(c -> c.startsWith("FF811500")));

        // A failed read of the next sale answers its error and confirms no earlier sale.
        responses.clear();
        // Makes the next read fail; that sale is answered with 5107.
        reader.startStatus = "6F00";
        plugNPlay.doTransaction("requestType=1001&amount=100&version=V2", "M1", "T1", 1001, 100, Environment.ANYOTHER, PaymentServerProcess.url());
        reader.playUntil(() -> !responses.isEmpty());
        assertEquals("5107", lastResult().getString("responseCode"));
        // The failed sale's request must not confirm the approved sale before it.
        assertFalse(sentRequest(), sentRequest().contains("createChargeslip"));

        // A refund after the sale sends no card data.
        responses.clear();
        plugNPlay.doTransaction("requestType=1002&amount=50&rrno=123456", "M1", "T1", 1002, 50, Environment.ANYOTHER, PaymentServerProcess.url());
        // The refund is answered without playing the reader.
        assertEquals("0000", lastResult().getString("responseCode"));
        assertFalse(sentRequest(), sentRequest().contains("cardData"));

        // A refused refund read leaves no refund mark on the next read.
        Wrapper wrapper = ReflectionHelpers.getField(plugNPlay, "wrapper");
        // readCard is called directly; playing stops once the newest command starts with "FF8116".
        wrapper.readCard("-5,refund");
        reader.playUntil(() -> sent.get(sent.size() - 1).startsWith("FF8116"));
        wrapper.readCard("200");
        reader.playUntil(() -> sent.get(sent.size() - 1).startsWith("FF811000"));
        // The next read, for 200, must carry "9C0100" in its last command.
        assertTrue(sent.get(sent.size() - 1).contains("9C0100"));
    }

    private static String sentRequest() {
        // The request text MposRequest's singleton built last.
        return ReflectionHelpers.getField(MposRequest.getInstance(), "requestBuffer").toString();
    }

    /** Does the system's part for the PinPad: runs the Bluetooth service the SDK started, links up. */
    static PinPadPlayer linkPinPad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService.btState = false;
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BluetoothService.class, start).create().startCommand(0, 1);
        waitFor(() -> BluetoothService.btState);
        BluetoothSocket socket = ReflectionHelpers.getStaticField(BluetoothService.class, "socket");
        PinPadPlayer pinPad = new PinPadPlayer(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        return pinPad;
    }

    @Test
    public void cardSaleOnThePinPad() throws Exception {
        plugNPlay.doTransaction("requestType=1001&amount=100&version=V2", "M2", "T2", 1001, 100, Environment.ANYOTHER, PaymentServerProcess.url());
        bluetoothScanFinds("KT0011");
        PinPadPlayer pinPad = linkPinPad();
        waitFor(() -> !responses.isEmpty());
        // Set once the answer is in; setUp clears it again for the next test.
        Utilities.stopListening = true;

        JSONObject sale = lastResult();
        assertEquals("0000", sale.getString("responseCode"));
        assertTrue(sale.getString("printData"), sale.getString("printData").startsWith("SALE 100 AUTH "));
        // The three command codes must all have reached the PinPad.
        assertTrue(pinPad.commands.toString(), pinPad.commands.containsAll(List.of("2E01", "2501", "2303")));
        String cardData = ((Wrapper) ReflectionHelpers.getField(plugNPlay, "wrapper")).getTlv();
        assertTrue(cardData, cardData.contains("9F1E|3132333435363738"));
    }

    @Test
    public void dongleIdOfThePinPadThenItsKeyLoad() throws Exception {
        plugNPlay.getDongleId();
        bluetoothScanFinds("KT0011");
        PinPadPlayer pinPad = linkPinPad();
        waitFor(() -> dongleIds.contains(PinPadPlayer.SERIAL));
        Utilities.stopListening = true;
        List<String> commands = new ArrayList<>(pinPad.commands);
        // Clear and load the AIDs, then the public keys, one entry per acknowledgement; the serial
        // is asked for last.
        List<Integer> order = new ArrayList<>();
        // Index of the first occurrence of each step; indexOf gives -1 for a step never sent.
        for (String step : List.of("2309", "2308", "230A", "2306", "2305", "2307", "0001")) {
            order.add(commands.indexOf(step));
        }
        // The indices must already be ascending. A -1 could only sort to the front, and the next
        // check rules that out, so all seven steps were sent in this order.
        assertEquals(commands.toString(), order.stream().sorted().collect(java.util.stream.Collectors.toList()), order);
        assertTrue(order.get(0) >= 0);
        // One command per entry: 14 of the first kind and 24 of the second.
        assertEquals(14, Collections.frequency(commands, "2308"));
        assertEquals(24, Collections.frequency(commands, "2305"));
    }

    @Test
    public void dongleIdOfAnRp750xChosenFromTwoThenItsKeyLoad() throws Exception {
        Rp750xPlayer reader = new Rp750xPlayer();
        plugNPlay.getDongleId();
        bluetoothScanFinds("RP750x-0001", "RP750x-0002");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The chooser list is found by its id, or else by searching the dialog's view tree.
        ListView names = (ListView) dialog.findViewById(android.R.id.list) != null
                ? (ListView) dialog.findViewById(android.R.id.list) : findListView(dialog.getWindow().getDecorView());
        assertEquals(2, names.getCount());
        // Picking the second reader must close the dialog.
        shadowOf(names).performItemClick(1);
        assertTrue(!dialog.isShowing());

        // Plays until 24 commands starting with "FF810200" have been sent.
        reader.playUntil(() -> CommunicationManagerBase.sentCommands.stream().filter(c -> c.startsWith("FF810200")).count() == 24);
        assertEquals(List.of(Rp750xPlayer.SERIAL), dongleIds);
        List<String> sent = CommunicationManagerBase.sentCommands;
        // The first command must be sent before the second.
        assertTrue(sent.indexOf("FF810100000000") < sent.indexOf("FF810400000000"));
        assertTrue(sent.stream().anyMatch(c -> c.startsWith("FF810000")));
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree has none.
     */
    static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noDongleFoundAnswers5100() throws Exception {
        plugNPlay.getDongleId();
        bluetoothScanFinds();
        plugNPlay.getDongleId();
        waitFor(() -> !responses.isEmpty());
        // The first answer, from the two scans, is the 5100 error.
        JSONObject error = new JSONObject(responses.get(0)).getJSONArray("result").getJSONObject(0);
        assertEquals("5100", error.getString("responseCode"));
    }

    @Test
    public void requestsWithoutACardReadAreAnsweredFromTheServer() throws Exception {
        String url = PaymentServerProcess.url();
        plugNPlay.doTransaction("requestType=1002&amount=50&rrno=123456", "M1", "T1", 1002, 50, Environment.ANYOTHER, url);
        JSONObject refund = lastResult();
        assertEquals("0000", refund.getString("responseCode"));
        // The refund answer echoes the rrno from the input as rrefNo and the merchant as MID.
        assertEquals("123456", refund.getString("rrefNo"));
        assertEquals("M1", refund.getString("MID"));

        responses.clear();
        // Request type 1006 is answered with a merProfile array, not a result array.
        plugNPlay.doTransaction("requestType=1006", "M1", "T1", 1006, 0, Environment.ANYOTHER, url);
        waitFor(() -> !responses.isEmpty());
        assertEquals("Merchant M1", new JSONObject(responses.get(0)).getJSONArray("merProfile").getJSONObject(0).getString("merName"));
    }

    @Test
    public void missingInputOrAmountAnswers8002AndNoServerAnswer9999() throws Exception {
        // A null input, the literal merchant "null" and a blank terminal each give 8002.
        for (String[] input : new String[][] {{null, "M1", "T1"}, {"data", "null", "T1"}, {"data", "M1", " "}}) {
            plugNPlay.doTransaction(input[0], input[1], input[2], 1002, 10, Environment.ANYOTHER, "https://127.0.0.1:1/");
            assertEquals("8002", lastResult().getString("responseCode"));
        }
        responses.clear();
        // A sale with amount 0 gives 8002, as does an empty URL below.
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
    public void answersWithoutSomeFieldsOrNotInJsonStillReachTheApp() throws Exception {
        MposRequest request = MposRequest.getInstance();
        request.setEnvironment(Environment.ANYOTHER);
        request.setCustomUrl(PaymentServerProcess.url());
        // An approved sale with no imei, serial, PIN block, new token or print data.
        request.setTransactionState(1001);
        // The answer is fed straight to MposRequest after its state is set to 1001, with no reader
        // or server involved.
        request.onResponse("{\"result\":[{\"responseCode\":\"0000\",\"txnId\":\"TX9\",\"AuthCode\":\"A1\",\"MID\":\"M1\",\"TID\":\"T1\"}]}");
        assertEquals("Charge slip created", lastResult().getString("message"));

        responses.clear();
        request.setTransactionState(1001);
        // A body that is not JSON reaches the app unchanged.
        request.onResponse("Service Unavailable");
        assertEquals(List.of("Service Unavailable"), responses);
    }

    @Test
    public void unsupportedDongleIsShownAndAPinPadNeverStartedTearsDown() {
        plugNPlay.getDongleId();
        Wrapper wrapper = ReflectionHelpers.getField(plugNPlay, "wrapper");
        // With SDK value 9 set, pause must show an alert dialog.
        wrapper.setSdk(9);
        wrapper.pause();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Cleared so that the instance read below is the one built while JP was created or
        // destroyed.
        ReflectionHelpers.setStaticField(RalnoRo.class, "instance", null);
        new JP(activity, wrapper).destroy();
        // The PinPad SDK works with the host's context.
        assertEquals(activity, RalnoRo.getInstance(null).mContext);
    }

    @Test
    public void finalAmountGivesHundredths() {
        // One field gives hundredths: "100" becomes "10000". The other cases fix the results for
        // several fields, a field with a space, empty fields and a large amount.
        assertEquals("10000", CalculateAmount.finalAmount("100"));
        assertEquals("9500", CalculateAmount.finalAmount("100,10,5,1"));
        assertEquals("18500", CalculateAmount.finalAmount("200,10,5, 1"));
        assertEquals("9800", CalculateAmount.finalAmount("80,,18,"));
        assertEquals("1000000000", CalculateAmount.finalAmount("10000000"));
    }
}
