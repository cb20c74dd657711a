/*
 * Robolectric tests that drive the PinPad SDK through RalnoRo, BluetoothService, DeviceDiscovery
 * and BluetoothServiceStart as a host app would, while the test itself plays the PinPad. It reads
 * each frame the SDK writes on the Bluetooth socket or USB connection, and it writes the PinPad's
 * answers or requests into the stream the SDK reads. Each test first clears the RalnoRo singleton
 * and static flags, so it starts from a new SDK wired to the shared listener. Every listener
 * callback, whether a response or a PinPad request, lands in one blocking queue, which next()
 * drains with a timeout. Where the SDK posts delayed work, such as waking the PinPad or timing
 * out, the test advances the main looper's clock explicitly.
 */
package com.ralnoro.mpos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralnoro.mpos.android.PinPadPlayer.frame;
import static com.ralnoro.mpos.android.PinPadPlayer.hex;
import static com.ralnoro.mpos.android.PinPadPlayer.readFrame;
import static com.ralnoro.mpos.android.PinPadPlayer.reply;
import static com.ralnoro.mpos.android.PinPadPlayer.withCrc;
import static com.ralnoro.mpos.android.PinPadPlayer.withoutMarker;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.ralnoro.mpos.android.contract.IBleConnection;
import com.ralnoro.mpos.android.contract.IPaypadListener;
import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.paypad.PayPadResponse;
import com.ralnoro.mpos.android.paypad.PaypadRequest;
import com.ralnoro.mpos.android.request.AIDParameters;
import com.ralnoro.mpos.android.request.CheckFirmwareRequest;
import com.ralnoro.mpos.android.request.DevPowerManagement;
import com.ralnoro.mpos.android.request.GenericDataRequest;
import com.ralnoro.mpos.android.request.KeyInjectorRequest;
import com.ralnoro.mpos.android.request.LoadAIDList;
import com.ralnoro.mpos.android.request.PinRequest;
import com.ralnoro.mpos.android.response.Acknowledge;
import com.ralnoro.mpos.android.response.DeviceInfoResponse;
import com.ralnoro.mpos.android.response.FailureResponse;
import com.ralnoro.mpos.android.response.GenericDataResponse;
import com.ralnoro.mpos.android.response.KeyInjectorResponse;
import com.ralnoro.mpos.android.response.PinResponse;
import com.ralnoro.mpos.android.utils.Utilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The PinPad SDK as a host app drives it; the test plays the PinPad on the Bluetooth socket's and
 * the USB connection's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPadSdkTest {

    /**
     * Address put in the "MAC" extra when BluetoothService is started; the discovery test also
     * uses it as the address of the bonded PinPad.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Holds both kinds of listener callback in arrival order; being a blocking queue, it lets the
     * test thread wait in next() until the SDK adds an item.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    /**
     * Handed to initialize in setUp. Responses and PinPad-initiated requests share one queue, so
     * the type a test asks next() for also checks which of the two the SDK made of a frame.
     */
    private final IPaypadListener listener = new IPaypadListener() {
        @Override
        public void processResponse(PayPadResponse payPadResponse) {
            received.add(payPadResponse);
        }

        @Override
        public void processRequest(IRequest payPadRequest) {
            received.add(payPadRequest);
        }
    };
    private Application app;
    private RalnoRo ralnoRo;
    private InputStream fromPhone;
    private OutputStream toPhone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // These static flags outlive a test: the USB test switches usb_bt off, and devStatus
        // becomes "1" when the PinPad reports that it sleeps. Both are reset before the SDK is
        // built.
        Utilities.usb_bt = true;
        DevPowerManagement.devStatus = "0";
        // Clearing the singleton field first makes getInstance build a new RalnoRo tied to this
        // test's listener, instead of returning one from an earlier test.
        ReflectionHelpers.setStaticField(RalnoRo.class, "instance", null);
        ralnoRo = RalnoRo.getInstance(app);
        ralnoRo.initialize(listener);
    }

    @After
    public void tearDown() throws Exception {
        // Raises the static stopListening flag and pauses 50 ms, so background work that checks
        // the flag can see it before the next test's setUp runs.
        Utilities.stopListening = true;
        Thread.sleep(50);
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // Waits up to 10 s. A timeout gives null and fails with the message, and an item of the
        // other callback kind fails the cast.
        Object item = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached the listener", item);
        return type.cast(item);
    }

    /** Starts BluetoothService with the PinPad's MAC, as a host app does, and waits for the link. */
    private BluetoothSocket connectBluetooth(IBleConnection connection) throws Exception {
        // Cleared first so the wait below sees this test's connection, not a socket or state left
        // by an earlier test.
        BluetoothService.socket = null;
        BluetoothService.btState = false;
        BluetoothService.getInstance().registerCallbackResponse(connection);
        Intent intent = new Intent(app, BluetoothService.class).putExtra("MAC", MAC);
        // startCommand(0, 1) passes no flags and start id 1, as for a first startService.
        Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 10 ms for up to 10 s, because btState turns true only after the service's
        // connect work is done.
        while (!BluetoothService.btState && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("socket not connected", BluetoothService.btState);
        BluetoothSocket socket = BluetoothService.socket;
        // Named from the PinPad's side: fromPhone yields the bytes the SDK wrote to the socket,
        // and toPhone feeds the bytes the SDK will read.
        fromPhone = shadowOf(socket).getOutputStreamSink();
        toPhone = shadowOf(socket).getInputStreamFeeder();
        return socket;
    }

    private void connectBluetooth() throws Exception {
        // For tests that don't watch connection state changes.
        connectBluetooth(null);
    }

    @Test
    public void bluetoothConnectionReportsConnectedAfterWakingThePinPad() throws Exception {
        BlockingQueue<String> states = new LinkedBlockingQueue<>();
        // The callback's code and text are joined into one string, so each state change is a
        // single queue item.
        connectBluetooth((code, output) -> states.add(code + " " + output));
        assertTrue(ralnoRo.isPayPadConnected());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Runs the main-looper work due within the next second before the wake frame and the state
        // report are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Frame layout as these asserts show it: marker 82, a two-byte length counting the command
        // id plus data bytes, command 0004 and one data byte 31, hence length 0003; withCrc
        // completes the expected frame.
        assertEquals(withCrc("82000300043" + "1"), readFrame(fromPhone));
        assertEquals("true Connected", states.poll(5, TimeUnit.SECONDS));

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Disconnection is reported through the same callback, with code false.
        assertEquals("false Disconnected", states.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void requestIsFramedAndItsAnswerParsed() throws Exception {
        connectBluetooth();
        // GET_DEVICEINFO takes no request object, so its frame carries only command 0001 and has
        // length 0002.
        ralnoRo.procesRequest(RequestType.GET_DEVICEINFO, null);
        assertEquals(withCrc("8200020001"), readFrame(fromPhone));

        // Status byte 80 comes before the answer's text. Its |-separated fields map in order to
        // name, SGTIN and firmware version, as the asserts here and in the USB test show.
        toPhone.write(reply("0001", "80" + hex("KTPAD|SG123|1.2|3.4")));
        PayPadResponse response = next(PayPadResponse.class);
        assertEquals(RequestType.GET_DEVICEINFO, response.getRequestType());
        assertEquals("SuccessResponse", response.getCategory());
        DeviceInfoResponse info = (DeviceInfoResponse) response.getResponseObj();
        assertEquals("KTPAD", info.getDeviceName());
        assertEquals("1.2", info.getFirmwareVersion());
        // An answer of a kind that has no parsed form carries none, not the one before it.
        toPhone.write(reply("4002", "80" + hex("X")));
        assertNull(next(PayPadResponse.class).getResponseObj());

        // A request of the PinPad's that can't be read (of no known kind) fails, whatever the answer
        // before it was.
        toPhone.write(withoutMarker(frame("82", "7777", hex("F"))));
        assertEquals("FailureResponse", next(PayPadResponse.class).getCategory());

        // The PinPad's own failure code, and a frame whose CRC does not match (99).
        toPhone.write(reply("0001", "01" + hex("05")));
        // Status 01 in place of 80 marks a failure; its data, the hex of "05", becomes failure
        // code 5.
        response = next(PayPadResponse.class);
        assertEquals("FailureResponse", response.getCategory());
        assertEquals(5, ((FailureResponse) response.getResponseObj()).getFailureCode());

        byte[] bad = reply("0001", "80" + hex("KTPAD|SG123|1.2|3.4"));
        // Changing one bit of the last byte makes the frame fail its CRC check while its length
        // stays right.
        bad[bad.length - 1] ^= 1;
        toPhone.write(bad);
        response = next(PayPadResponse.class);
        assertEquals("FailureResponse", response.getCategory());
        assertEquals(99, ((FailureResponse) response.getResponseObj()).getFailureCode());
        // Its command id can't be trusted.
        assertNull(response.getRequestType());

        // An answer cut at the start of a minute is reported once the PinPad is silent, and a stray
        // fragment at the end of a minute does not spoil the next answer.
        TimeZone zone = TimeZone.getDefault();
        try {
            atSecond(0);
            byte[] good = reply("0001", "80" + hex("KTPAD|SG123|1.2|3.4"));
            // Only the first 12 bytes of a valid answer are sent, then nothing more; the SDK must
            // give up on them by itself and report code 99.
            toPhone.write(Arrays.copyOf(good, 12));
            response = next(PayPadResponse.class);
            assertEquals(99, ((FailureResponse) response.getResponseObj()).getFailureCode());
            atSecond(58);
            // A five-byte fragment arrives at second 58. The 2.5 s pause carries the clock past
            // the minute's end (58.3 + 2.5 = 60.8), after which the full answer must still parse
            // on its own.
            toPhone.write(Arrays.copyOf(good, 5));
            Thread.sleep(2500);
            toPhone.write(good);
            assertEquals("SuccessResponse", next(PayPadResponse.class).getCategory());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Makes the clock's seconds field read the given second now. */
    private static void atSecond(int second) {
        // The offset puts local time second*1000 + 300 ms into the current minute. With
        // currentTimeMillis % 60000 = 42000 and second 0, (0 + 60300 - 42000) % 60000 = 18300, and
        // 42.0 s + 18.3 s is 0.3 s into the next minute. The 60300 term keeps the sum positive for
        // every remainder.
        TimeZone.setDefault(new SimpleTimeZone((int) ((second * 1000 + 60_300 - System.currentTimeMillis() % 60_000) % 60_000), "S" + second));
    }

    @Test
    public void requestsThePinPadStartsReachTheListenerAndAreAnswered() throws Exception {
        connectBluetooth();
        // Frames passed through withoutMarker arrive as requests the PinPad starts, so they reach
        // processRequest rather than processResponse.
        toPhone.write(withoutMarker(frame("82", "0012", hex("F|KT|2.0"))));
        PaypadRequest request = next(PaypadRequest.class);
        assertEquals(RequestType.CHECK_FIRMWARE_UPDATE, request.getRequestType());
        // Data "F|KT|2.0" is split on |: the second field is read as the device type (checked
        // below) and the third as the version.
        assertEquals("2.0", ((CheckFirmwareRequest) request.getRequestObj()).getVersion());

        toPhone.write(withoutMarker(frame("82", "0050", hex("KEYDATA"))));
        request = next(PaypadRequest.class);
        assertEquals(RequestType.KEY_INJECTION, request.getRequestType());
        // For command 0050 the whole data text becomes the firmware data, with no splitting.
        assertEquals("KEYDATA", ((KeyInjectorRequest) request.getRequestObj()).getFirmwareData());
        // A firmware check without its version, then a request with no parsed form.
        toPhone.write(withoutMarker(frame("82", "0012", hex("F|KT"))));
        // With only two fields the device type is still read, so a missing version does not stop
        // parsing.
        assertEquals("KT", ((CheckFirmwareRequest) next(PaypadRequest.class).getRequestObj()).getDeviceType());
        toPhone.write(withoutMarker(frame("82", "4002", hex("X"))));
        assertNull(next(PaypadRequest.class).getRequestObj());
        KeyInjectorResponse answer = new KeyInjectorResponse();
        answer.setBlockNum("01");
        answer.setRemoteKey("AABB");
        // The host app answers the PinPad's key injection request through procesResponse.
        ralnoRo.procesResponse(RequestType.KEY_INJECTION, answer);
        // Answers go out with marker 83; length 0006 counts command 0050 plus the four bytes 01,
        // 00, AA and BB.
        assertEquals(withCrc("83000600500100AABB"), readFrame(fromPhone));

        // A 0006 request with empty data is answered by the SDK without the host calling
        // procesResponse.
        toPhone.write(withoutMarker(frame("82", "0006", "")));
        String dateTime = readFrame(fromPhone);
        // Only the fixed start and the total length of 48 hex characters are checked, because the
        // rest of the answer is not fixed by the test.
        assertTrue(dateTime, dateTime.startsWith("83001100068032303"));
        assertEquals(48, dateTime.length());
    }

    @Test
    public void readAllAndPinCaptureBringTheCardData() throws Exception {
        connectBluetooth();
        GenericDataRequest read = new GenericDataRequest();
        // Amount "10000" goes out as "10000.00". The data "30|10000.00" is 11 bytes, so the length
        // is 000D = 2 + 11.
        read.setTimeOut("30");
        read.setAmount("10000");
        ralnoRo.procesRequest(RequestType.READ_ALL, read);
        assertEquals(withCrc("82000D2E01" + hex("30|10000.00")), readFrame(fromPhone));

        String ksn = "FFFF9876543210E00001";
        // The byte after status 80 selects the kind of card data: 01 here is read as msr, and 04,
        // 03 and 05 below as icc, fingerprint and fallback.
        toPhone.write(reply("2E01", "80" + "01" + "AABBCC" + ksn + hex("4111111111") + PinPadPlayer.SERIAL_TAIL));
        GenericDataResponse msr = (GenericDataResponse) next(PayPadResponse.class).getResponseObj();
        assertEquals("msr", msr.getType());
        assertEquals("AABBCC", msr.getMsrTrackData());
        assertEquals(ksn, msr.getMsrKsn());
        assertEquals("411111*********1111", msr.getMsrPan());
        assertEquals("KT0011000000059", msr.getSerialNumber());

        // Long lengths ("81 NN") on a two-byte and a one-byte tag.
        String issuer = "AB".repeat(144), script = "CD".repeat(130);
        // TLV data: 9F4B has length 81 90, the long form whose next byte, 0x90 = 144, gives the
        // value's byte count and matches the 144 repetitions of AB. Tag 71 has 81 82, for 130
        // bytes of CD.
        toPhone.write(reply("2E01", "80" + "04" + "5A084111111111111111" + "9F4B8190" + issuer + "9F2701809F100201A0"
                + "718182" + script + "8A023030" + PinPadPlayer.SERIAL_TAIL));
        GenericDataResponse icc = (GenericDataResponse) next(PayPadResponse.class).getResponseObj();
        assertEquals("icc", icc.getType());
        assertEquals("4111111111111111", icc.getKeyTagValue().get("5A"));
        assertEquals(issuer, icc.getKeyTagValue().get("9F4B"));
        assertEquals("80", icc.getKeyTagValue().get("9F27"));
        assertEquals(script, icc.getKeyTagValue().get("71"));
        assertEquals("3030", icc.getKeyTagValue().get("8A"));

        // The mobile number, the fingerprint data AABBCCDD and the nine-byte KSN follow one
        // another with no separators.
        toPhone.write(reply("2E01", "80" + "03" + hex("10") + hex("9876543210") + "AABBCCDD" + "112233445566778899" + PinPadPlayer.SERIAL_TAIL));
        GenericDataResponse fpr = (GenericDataResponse) next(PayPadResponse.class).getResponseObj();
        assertEquals("9876543210", fpr.getMobileAadharNum());
        assertEquals("AABBCCDD", fpr.getFprData());
        assertEquals("112233445566778899", fpr.getFprksn());

        toPhone.write(reply("2E01", "80" + "05" + "DDEE" + ksn + hex("5123456789") + PinPadPlayer.SERIAL_TAIL));
        assertEquals("fallback", ((GenericDataResponse) next(PayPadResponse.class).getResponseObj()).getType());

        PinRequest pin = new PinRequest();
        pin.setPinFormart("0");
        pin.setLast4DegitPan("1111");
        ralnoRo.procesRequest(RequestType.PIN_CAPTURE, pin);
        // The PIN format and the last four PAN digits travel as "0|1111", 6 bytes, so the length
        // is 0008.
        assertEquals(withCrc("8200082501" + hex("0|1111")), readFrame(fromPhone));
        // The answer is an 8-byte PIN block followed by the 10-byte KSN.
        toPhone.write(reply("2501", "80" + "1234567890ABCDEF" + ksn));
        PayPadResponse response = next(PayPadResponse.class);
        assertEquals(RequestType.PIN_CAPTURE, response.getRequestType());
        assertEquals("1234567890ABCDEF", ((PinResponse) response.getResponseObj()).getPinBlock());
        assertEquals(ksn, ((PinResponse) response.getResponseObj()).getPinKsn());
    }

    /**
     * Every entry shares the same fixed parameters, so entries differ only by RID.
     */
    private static LoadAIDList aids(String... rids) {
        ArrayList<AIDParameters> list = new ArrayList<>();
        for (String rid : rids) {
            list.add(new AIDParameters(rid, "1010", "008C", "008C", "01", "00"));
        }
        LoadAIDList load = new LoadAIDList();
        load.setList(list);
        return load;
    }

    private static String aidEntry(String rid) {
        // Expected wire form of one entry: values already in hex go out raw, joined by the hex of
        // |. A 5-byte RID gives 13 value bytes and 5 separators, 18 bytes in all, so an entry
        // frame has length 0014.
        String bar = hex("|");
        return rid + bar + "1010" + bar + "008C" + bar + "008C" + bar + "01" + bar + "00";
    }

    @Test
    public void aidLoadSendsOneEntryPerSuccessThenFinished() throws Exception {
        connectBluetooth();
        ralnoRo.procesRequest(RequestType.LOAD_AIDLIST, aids("A000000003", "A000000004"));
        // Entries go out last first, here A000000004 before A000000003, and each is sent only
        // after the PinPad acknowledges the one before it with 80.
        assertEquals(withCrc("8200142308" + aidEntry("A000000004")), readFrame(fromPhone));
        toPhone.write(reply("2308", "80"));
        assertEquals(withCrc("8200142308" + aidEntry("A000000003")), readFrame(fromPhone));
        toPhone.write(reply("2308", "80"));
        // After the last entry the SDK sends 230A with no data, and the acknowledgement of that
        // frame reaches the listener as an Acknowledge.
        assertEquals(withCrc("820002230A"), readFrame(fromPhone));
        toPhone.write(reply("230A", "80"));
        PayPadResponse finished = next(PayPadResponse.class);
        assertEquals(RequestType.LOAD_AIDLIST, finished.getRequestType());
        assertTrue(finished.getResponseObj() instanceof Acknowledge);
    }

    @Test
    public void aidLoadWakesASleepingPinPadAndTimesOutWithoutReply() throws Exception {
        connectBluetooth();
        // The PinPad says it sleeps; the request is not handed to the listener.
        toPhone.write(withoutMarker(frame("82", "0004", hex("1"))));
        long end = System.currentTimeMillis() + 5000;
        while (!"1".equals(DevPowerManagement.devStatus) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ralnoRo.procesRequest(RequestType.LOAD_AIDLIST, aids("A000000003"));
        // With the PinPad asleep, the SDK first sends the wake frame and holds the AID entry until
        // a second of main-looper time has passed.
        assertEquals(withCrc("82000300043" + "1"), readFrame(fromPhone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(withCrc("8200142308" + aidEntry("A000000003")), readFrame(fromPhone));

        // When the entry gets no reply, a further 1.5 s of looper time produces a LOAD_AIDLIST
        // failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        PayPadResponse timeout = next(PayPadResponse.class);
        assertEquals("FailureResponse", timeout.getCategory());
        assertEquals(RequestType.LOAD_AIDLIST, timeout.getRequestType());
        // A non-blocking poll: at this point nothing else has been queued after the timeout.
        assertNull(received.poll());

        // Two requests while it wakes each go out with their own data.
        toPhone.write(withoutMarker(frame("82", "0004", hex("1"))));
        end = System.currentTimeMillis() + 5000;
        while (!"1".equals(DevPowerManagement.devStatus) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        GenericDataRequest read = new GenericDataRequest();
        read.setTimeOut("30");
        read.setAmount("10000");
        ralnoRo.procesRequest(RequestType.READ_ALL, read);
        assertEquals(withCrc("82000300043" + "1"), readFrame(fromPhone));
        PinRequest pin = new PinRequest();
        pin.setPinFormart("0");
        pin.setLast4DegitPan("1111");
        ralnoRo.procesRequest(RequestType.PIN_CAPTURE, pin);
        // PIN_CAPTURE goes out at once, ahead of the READ_ALL that is still waiting out the wake
        // delay.
        assertEquals(withCrc("8200082501" + hex("0|1111")), readFrame(fromPhone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the wait, READ_ALL is sent with its own timeout and amount, not with the PIN
        // request's data.
        assertEquals(withCrc("82000D2E01" + hex("30|10000.00")), readFrame(fromPhone));
    }

    private static UsbDevice pinPadOnUsb() {
        // A CDC device: a communication interface with an interrupt IN endpoint, and a data
        // interface with bulk IN 0x81 and bulk OUT 0x02. As the USB standard defines, the high bit
        // of an endpoint address marks IN.
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[] {new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new Parcelable[] {control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 1250, 0x1411, 2, 0, 0, "Maker", "PinPad", "1.0",
                new UsbConfiguration[] {configuration}, "SN1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    @Test
    public void usbPinPadIsOpenedAfterPermissionAndAnswersOverTheSerialPort() throws Exception {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = pinPadOnUsb();
        // Attached without permission, so initializeUSB must leave the device unopened and the SDK
        // in Bluetooth mode.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);

        ralnoRo.initializeUSB(app);
        assertEquals("", ralnoRo.getUsbDevices());
        assertTrue(Utilities.usb_bt);

        // Granting permission and then broadcasting the permission result with the device makes
        // the SDK open it and leave Bluetooth mode (usb_bt false).
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.kanha.jio.usbTest.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RalnoRo3850", ralnoRo.getUsbDevices());
        assertEquals(false, Utilities.usb_bt);
        assertTrue(ralnoRo.isPayPadConnected());

        // The port's connection is read by reflection to reach the shadow's data streams.
        UsbDeviceConnection connection = ReflectionHelpers.getField(RalnoRo.mPort, "connection");
        ralnoRo.procesRequest(RequestType.GET_DEVICEINFO, null);
        // Over USB, requests carry marker 80 instead of 82, and incoming frames use 81.
        assertEquals(withCrc("8000020001"), readFrame(shadowOf(connection).getOutgoingDataStream()));
        Thread.sleep(100);
        shadowOf(connection).writeIncomingData(withoutMarker(frame("81", "0001", "80" + hex("KTPAD|SG123|1.2|3.4"))));
        DeviceInfoResponse info = (DeviceInfoResponse) next(PayPadResponse.class).getResponseObj();
        assertEquals("KTPAD", info.getDeviceName());

        // An answer to the PinPad gets no reply; the request after it still goes out and is read.
        KeyInjectorResponse answer = new KeyInjectorResponse();
        answer.setBlockNum("01");
        answer.setRemoteKey("AABB");
        ralnoRo.procesResponse(RequestType.KEY_INJECTION, answer);
        // Over USB, answers to the PinPad use marker 81.
        assertEquals(withCrc("81000600500100AABB"), readFrame(shadowOf(connection).getOutgoingDataStream()));
        ralnoRo.procesRequest(RequestType.GET_DEVICEINFO, null);
        Thread.sleep(200);
        // The next request is only checked for having been written; its bytes are then read off so
        // the stream is empty for what follows.
        assertTrue(shadowOf(connection).getOutgoingDataStream().available() > 0);
        readFrame(shadowOf(connection).getOutgoingDataStream());
        // A two-field answer still fills in the SGTIN.
        shadowOf(connection).writeIncomingData(withoutMarker(frame("81", "0001", "80" + hex("KTPAD|SG123"))));
        info = (DeviceInfoResponse) next(PayPadResponse.class).getResponseObj();
        assertEquals("SG123", info.getSgtin());
        ralnoRo.stopReceiver();
        // Restores the static mode flag, which was changed when the device was opened.
        Utilities.usb_bt = true;
    }

    @Test
    public void discoveryListsBondedPinPadsAndTheClientEngineHandsFramesOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice pinPad = adapter.getRemoteDevice(MAC);
        shadowOf(pinPad).setName("KT0011");
        // The PinPad need not be the first bonded device.
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        // The LinkedHashSet fixes the iteration order with the headset first, so discovery has to
        // look past a device that is not a PinPad.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(headset, pinPad)));
        BlockingQueue<Boolean> complete = new LinkedBlockingQueue<>();
        DeviceDiscovery.startDongleDiscovery(app, () -> complete.add(true));
        // A non-blocking poll: with a PinPad among the bonded devices, the completion callback has
        // already run by the time startDongleDiscovery returns.
        assertEquals(Boolean.TRUE, complete.poll());
        // Only the PinPad is mapped, to Device.JP. Copying dongleMap into a HashMap makes the
        // equality check independent of dongleMap's own map type.
        assertEquals(Collections.singletonMap(pinPad, Device.JP), new HashMap<>(DeviceDiscovery.dongleMap));

        // A second discovery, with no PinPad bonded now, scans and reports the one in range.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        DeviceDiscovery.startDongleDiscovery(app, () -> complete.add(true));
        // With nothing bonded, the found-device and discovery-finished broadcasts play the scan's
        // result, and the callback runs once the main looper has handled them.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pinPad));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, complete.poll());
        assertEquals(Collections.singletonMap(pinPad, Device.JP), new HashMap<>(DeviceDiscovery.dongleMap));

        BluetoothServiceStart engine = BluetoothServiceStart.getInstance(app);
        engine.connect(pinPad, true);
        long end = System.currentTimeMillis() + 10_000;
        while (engine.getState() != BluetoothServiceStart.STATE_CONNECTED && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(BluetoothServiceStart.STATE_CONNECTED, engine.getState());
        // The connected socket is taken from the engine's connectedThread by reflection, so the
        // test can write into what that thread reads.
        BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "connectedThread"), "socket");
        assertTrue(socket.isConnected());
        // Frames read by this engine reach the listener registered with RalnoRo in setUp.
        shadowOf(socket).getInputStreamFeeder().write(reply("0001", "80" + hex("KTPAD|SG123|1.2|3.4")));
        assertEquals("KTPAD", ((DeviceInfoResponse) next(PayPadResponse.class).getResponseObj()).getDeviceName());
        // A frame that comes in pieces of two bytes and of one.
        byte[] pieces = reply("0001", "80" + hex("KTPAD|SG123|1.2|3.4"));
        // Each pair is an offset and a length: 2 bytes, then 4, then 1, then the rest. The 100 ms
        // between writes keeps the pieces apart, and the engine must join them into one frame.
        for (int[] piece : new int[][] {{0, 2}, {2, 4}, {6, 1}, {7, pieces.length - 7}}) {
            shadowOf(socket).getInputStreamFeeder().write(pieces, piece[0], piece[1]);
            Thread.sleep(100);
        }
        assertEquals("KTPAD", ((DeviceInfoResponse) next(PayPadResponse.class).getResponseObj()).getDeviceName());
        engine.stop();
    }
}
