/*
 * Drives the reader SDK end to end through RoamReaderUnifiedAPI. Each test connects a reader and
 * queues raw hex answers and progress codes in CommunicationManagerBase. It then calls the SDK and
 * checks the hex commands recorded in sentCommands and the parameter map read back through last().
 * Answers are consumed in queue order, so each test queues them before the call that reads them.
 * Work is posted to the main looper, so helpers idle it, or wait on the status list, before
 * asserting.
 */
package com.valnetia.roamreaderunifiedapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The reader SDK as a host app drives it through RoamReaderUnifiedAPI; the Landi stand-in plays
 * the reader with the answers each test queues.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSdkTest extends ReaderTestBase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called before every test. The fixed positions the tests read from sentCommands, such as
        // get(0), rely on counting from this test's first command.
        CommunicationManagerBase.reset();
    }


    /**
     * Idles the main looper first so pending sends have run, then returns the most recent recorded
     * command. With nothing sent, the get(-1) call throws an index error.
     */
    private static String lastSent() {
        shadowOf(Looper.getMainLooper()).idle();
        return CommunicationManagerBase.sentCommands.get(CommunicationManagerBase.sentCommands.size() - 1);
    }

    /**
     * Converts text to uppercase hex, two digits per byte of the default charset, for building
     * answers. For example, "OK" becomes "4F4B".
     */
    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes()) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Finds, activates and connects the RP750x over Bluetooth. */
    private DeviceManager connectRp750x() throws InterruptedException {
        // Registers a Bluetooth device for the search to find. The name check below reads the
        // first device found.
        CommunicationManagerBase.addDevice(new DeviceInfo("RP750x-0001", "00:11:22:33:44:55",
                CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH));
        DeviceManager manager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP750x);
        List<Device> found = new ArrayList<>();
        boolean[] complete = {false};
        // The listener fills found and flags completion. The asserts come after idle() so that
        // callbacks posted to the main looper have run.
        manager.searchDevices(app, new SearchListener() {
            @Override
            public void onDeviceDiscovered(Device device) {
                found.add(device);
            }

            @Override
            public void onDiscoveryComplete() {
                complete[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(complete[0]);
        assertEquals("RP750x-0001", found.get(0).getName());
        // The found device is activated before initialize(), which must return true. The
        // connection itself is awaited through the status list.
        manager.getConfigurationManager().activateDevice(found.get(0));
        assertTrue(manager.initialize(app, statusHandler));
        waitFor(() -> status.contains("connected"));
        assertTrue(manager.isReady());
        return manager;
    }

    @Test
    public void rp750xConnectsOverBluetoothAnswersItsSerialAndReleases() throws Exception {
        // Set up on the audio jack first, then over Bluetooth twice.
        DeviceManager jack = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP750x);
        // An audio-jack RP750x is activated and initialized first, then the Bluetooth connection
        // runs twice, so changing transport and reconnecting are both covered. status is cleared
        // before the second connection, so the later "disconnected" can only come from release().
        jack.getConfigurationManager().activateDevice(new Device(DeviceType.RP750x, CommunicationType.AudioJack, "RP750x", ""));
        jack.initialize(app, statusHandler);
        connectRp750x();
        status.clear();
        DeviceManager manager = connectRp750x();
        // The capabilities answer puts the serial's ASCII hex after 15 leading bytes. The serial
        // is expected back as InterfaceDeviceSerialNumber under ReadCapabilities.
        CommunicationManagerBase.queueAnswer("000102030405060708090A0B0C0D0E" + hex("RP750X123456") + "9000");
        manager.getConfigurationManager().getDeviceCapabilities(handler);
        assertEquals("FF00020000", lastSent());
        assertEquals("RP750X123456", last().get(Parameter.InterfaceDeviceSerialNumber));
        assertEquals(Command.ReadCapabilities, last().get(Parameter.Command));

        // release() must have added "disconnected" by the time it returns, while isReady() turning
        // false is waited for.
        manager.release();
        assertTrue(status.contains("disconnected"));
        waitFor(() -> !manager.isReady());
    }

    /**
     * Returns a new EnumMap on each call with the parameters the start tests send. A test can
     * therefore drop one, as emvCommandErrorsAreAnswered does with TransactionDate, without
     * affecting other calls.
     */
    private static Map<Parameter, Object> startTransaction() {
        Map<Parameter, Object> map = new EnumMap<>(Parameter.class);
        map.put(Parameter.Command, Command.EMVStartTransaction);
        map.put(Parameter.TransactionCurrencyCode, "0356");
        map.put(Parameter.TransactionType, "00");
        map.put(Parameter.TransactionDate, "261217");
        map.put(Parameter.TerminalCapabilities, "E0F8C8");
        map.put(Parameter.TerminalType, "22");
        map.put(Parameter.AdditionalTerminalCapabilities, "6000F0B001");
        map.put(Parameter.DefaultValueForDDOL, "9F3704");
        map.put(Parameter.AuthorizationResponseCodeList, "5931");
        map.put(Parameter.AmountAuthorizedNumeric, "000000010000");
        return map;
    }

    @Test
    public void emvSaleOnRp750x() throws Exception {
        DeviceManager manager = connectRp750x();
        ConfigurationManager config = manager.getConfigurationManager();
        TransactionManager transactions = manager.getTransactionnManager();
        // These lists name the parameters that the amount, online and response answers below are
        // read into.
        config.setExpectedAmountDOL(Arrays.asList(Parameter.PAN, Parameter.Track2EquivalentData));
        config.setExpectedOnlineDOL(Arrays.asList(Parameter.ApplicationCryptogram, Parameter.CryptogramInformationData));
        config.setExpectedResponseDOL(Collections.singletonList(Parameter.CryptogramInformationData));

        // The card holds two applications; the reader asks which one.
        for (int i = 0; i <= 0x10; i++) {
            // Queues progress codes C000 through C010, 17 in all, ahead of the answers. The check
            // further down needs only five named messages among them.
            CommunicationManagerBase.queueProgress(String.format("C0%02X", i));
        }
        CommunicationManagerBase.queueAnswer("0102" + "07A0000000031010" + "04" + hex("VISA") + "01"
                + "07A0000000041010" + "0A" + hex("MASTERCARD") + "02" + "9000");
        // Each EMV step here sends two commands and consumes two answers: the data answer and a
        // trailing 9000. That is why the select command sits at sentCommands index 2 and the
        // complete command at index 6.
        CommunicationManagerBase.queueAnswer("9000");
        transactions.sendCommand(startTransaction(), handler);
        String start = CommunicationManagerBase.sentCommands.get(0);
        // The amount 000000010000 set in startTransaction must appear in the start command.
        assertTrue(start, start.startsWith("FF811000") && start.contains("9F0206000000010000"));
        assertEquals("FF84000000", lastSent());
        assertEquals(ResponseType.LIST_OF_AIDS, last().get(Parameter.ResponseType));
        // Index 1 is the second application in the list. Its toString() carries the label after
        // the first comma.
        List aids = (List) last().get(Parameter.ListOfApplicationIdentifiers);
        assertEquals("A0000000041010", ((ApplicationIdentifier) aids.get(1)).getAID());
        assertEquals("MASTERCARD", aids.get(1).toString().split(",")[1]);
        assertTrue(progress.containsAll(Arrays.asList(ProgressMessage.PleaseInsertCard, ProgressMessage.CardInserted,
                ProgressMessage.PinEntrySuccessful, ProgressMessage.CardHolderPressedCancelKey,
                ProgressMessage.ErrorReadingContactlessCard)));

        // 0008 and 000E match the 8-byte PAN and the 14-byte track 2 that follow (16 and 28 hex
        // digits). Both values come back under the names set in the amount DOL.
        CommunicationManagerBase.queueAnswer("00" + "0008" + "4111111111111111" + "000E" + "4111111111111111D25122010000" + "9000");
        CommunicationManagerBase.queueAnswer("9000");
        Map<Parameter, Object> select = new EnumMap<>(Parameter.class);
        select.put(Parameter.Command, Command.EMVFinalApplicationSelection);
        select.put(Parameter.ApplicationIdentifier, "A0000000031010");
        transactions.sendCommand(select, handler);
        // The selected AID A0000000031010 is the first application from the list answer.
        assertEquals("FF8112000007A000000003101000", CommunicationManagerBase.sentCommands.get(2));
        assertEquals("4111111111111111", last().get(Parameter.PAN));
        assertEquals("4111111111111111D25122010000", last().get(Parameter.Track2EquivalentData));
        // The card number stays out of the system log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("4111111111111111")));

        // The online answer is expected as CONTACT_ONLINE_DOL and yields the cryptogram and the
        // cryptogram information data named in the online DOL.
        CommunicationManagerBase.queueAnswer("01" + "1122334455667788" + "80" + "9000");
        CommunicationManagerBase.queueAnswer("9000");
        Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
        data.put(Parameter.Command, Command.EMVTransactionData);
        // Each risk-management value is sent as "00". Only the answer is checked, not these values
        // on the wire.
        for (Parameter p : Arrays.asList(Parameter.TerminalFloorLimit, Parameter.ThresholdValue, Parameter.TargetPercentage,
                Parameter.Maximumtargetpercentage, Parameter.TerminalActionCodeDefault,
                Parameter.TerminalActionCodeDenial, Parameter.TerminalActionCodeOnline)) {
            data.put(p, "00");
        }
        transactions.sendCommand(data, handler);
        assertEquals(ResponseType.CONTACT_ONLINE_DOL, last().get(Parameter.ResponseType));
        assertEquals("1122334455667788", last().get(Parameter.ApplicationCryptogram));
        assertEquals("80", last().get(Parameter.CryptogramInformationData));

        CommunicationManagerBase.queueAnswer("00" + "40" + "9000");
        CommunicationManagerBase.queueAnswer("9000");
        Map<Parameter, Object> complete = new EnumMap<>(Parameter.class);
        complete.put(Parameter.Command, Command.EMVCompleteTransaction);
        // The completion answer's 40 is read back as CryptogramInformationData, the only entry in
        // the response DOL.
        complete.put(Parameter.ResultofOnlineProcess, "01");
        transactions.sendCommand(complete, handler);
        assertTrue(CommunicationManagerBase.sentCommands.get(6).startsWith("FF811500"));
        assertEquals("40", last().get(Parameter.CryptogramInformationData));

        // Stop uses a single queued 9000, and its command is checked as the last one sent.
        CommunicationManagerBase.queueAnswer("9000");
        Map<Parameter, Object> stop = new EnumMap<>(Parameter.class);
        stop.put(Parameter.Command, Command.EMVTransactionStop);
        transactions.sendCommand(stop, handler);
        assertEquals("FF811600000000", lastSent());
        assertEquals(ResponseCode.Success, last().get(Parameter.ResponseCode));
    }

    @Test
    public void emvCommandErrorsAreAnswered() throws Exception {
        DeviceManager manager = connectRp750x();
        // The timeout is in seconds. The third send below has no answer queued, and ReaderTimeout
        // appears after 4 + 1 = 5 seconds of idle time.
        manager.getConfigurationManager().setCommandTimeout(5);
        TransactionManager transactions = manager.getTransactionnManager();
        Map<Parameter, Object> start = startTransaction();
        // Without TransactionDate the call is refused before anything is sent: the error is
        // MISSING_MANDATORY_PARAMETERS and sentCommands stays empty.
        start.remove(Parameter.TransactionDate);
        transactions.sendCommand(start, handler);
        assertEquals(ErrorCode.MISSING_MANDATORY_PARAMETERS, last().get(Parameter.ErrorCode));
        assertTrue(CommunicationManagerBase.sentCommands.isEmpty());

        // The 6A81 answer is expected as an Error response carrying CardBlocked under
        // EMVStartTransaction.
        CommunicationManagerBase.queueAnswer("6A81");
        CommunicationManagerBase.queueAnswer("9000");
        transactions.sendCommand(startTransaction(), handler);
        assertEquals(ResponseCode.Error, last().get(Parameter.ResponseCode));
        assertEquals(ErrorCode.CardBlocked, last().get(Parameter.ErrorCode));
        assertEquals(Command.EMVStartTransaction, last().get(Parameter.Command));

        // After 4 seconds last() still holds the earlier CardBlocked response, so no new answer
        // has arrived yet. One more second reaches the 5-second timeout.
        transactions.sendCommand(startTransaction(), handler);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(ErrorCode.CardBlocked, last().get(Parameter.ErrorCode));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(ErrorCode.ReaderTimeout, last().get(Parameter.ErrorCode));
    }

    @Test
    public void magneticSwipeOnRp750x() throws Exception {
        TransactionManager transactions = connectRp750x().getTransactionnManager();
        // Each track is sent as 00 and a four-digit hex length, then one byte per character. Track
        // 1 bytes are the character minus 32 and track 2 bytes the character minus 48. For
        // example, '%' (37) becomes 05 and ';' (59) becomes 0B.
        String track1 = "%B4111111111111111^DOE/JOHN^25121010000000000?";
        String track2 = ";4111111111111111=25121010000000000?";
        StringBuilder answer = new StringBuilder("00").append(String.format("%04X", track1.length()));
        for (char c : track1.toCharArray()) answer.append(String.format("%02X", c - 32));
        answer.append("00").append(String.format("%04X", track2.length()));
        for (char c : track2.toCharArray()) answer.append(String.format("%02X", c - 48));
        CommunicationManagerBase.queueAnswer(answer + "9000");
        String ksn = "FFFF9876543210E00001";
        // The second answer carries the KSN as ASCII hex and the encrypted track A1B2C3D4. The
        // track is returned both as EncryptedTrack and in packed form.
        CommunicationManagerBase.queueAnswer("0200" + hex(ksn) + "00".repeat(21) + "000000" + "04" + "A1B2C3D4" + "9000");

        // One call consumes both queued answers. The swipe request is checked as the first command
        // sent.
        transactions.waitForMagneticCardSwipe(handler);
        assertEquals("FF03020003FFFF0000", CommunicationManagerBase.sentCommands.get(0));
        Map swipe = last();
        assertEquals(ResponseType.MAGNETIC_CARD_DATA, swipe.get(Parameter.ResponseType));
        assertEquals("4111111111111111", swipe.get(Parameter.PAN));
        assertEquals("DOE/JOHN", swipe.get(Parameter.CardHolderName));
        // The expiry 2512 is the first four digits after the second ^ in track 1.
        assertEquals("2512", swipe.get(Parameter.CardExpDate));
        assertEquals(ksn, swipe.get(Parameter.KSN));
        assertEquals("A1B2C3D4", swipe.get(Parameter.EncryptedTrack));
        assertEquals("$99$obLD1A==", swipe.get(Parameter.PackedEncryptedTrack));

        CommunicationManagerBase.queueAnswer("9000");
        // Stopping the wait sends its own command and uses the 9000 queued just before it.
        transactions.stopWaitingForMagneticCardSwipe();
        assertEquals("FF0B000000", lastSent());
    }

    @Test
    public void keysListsDolsAndReaderCommands() throws Exception {
        ConfigurationManager config = connectRp750x().getConfigurationManager();
        // The same key is submitted in the table and revoked afterwards.
        PublicKey key = new PublicKey("A000000003", "09", "C1D2", "03");
        // Each row holds the call, the exact command it must send, and the Command its answer is
        // tagged with. One 9000 is queued per row, before the call runs.
        Object[][] calls = {
                {(Runnable) () -> config.submitAIDList(Collections.singleton(
                        new ApplicationIdentifier("A000000003", "1010", "008C", "3031", "00", "01")), handler),
                        "FF810000000F" + "0107A0000000031010008C30310001" + "00", Command.SubmitAIDsList},
                {(Runnable) () -> config.clearAIDSList(handler), "FF810100000000", Command.ClearAIDsList},
                {(Runnable) () -> config.submitPublicKey(key, handler), "FF810200000C" + "A00000000309" + "0002C1D20103" + "00", Command.SubmitPublicKey},
                {(Runnable) () -> config.clearPublicKeys(handler), "FF810400000000", Command.ClearPublicKeys},
                {(Runnable) () -> config.setAmountDOL(Collections.singletonList(Parameter.PAN), handler), "FF8107000002" + "5A0A" + "00", Command.ConfigureAmountDOLData},
                {(Runnable) () -> config.setOnlineDOL(Collections.singletonList(Parameter.ApplicationCryptogram), handler), "FF8107010003" + "9F2608" + "00", Command.ConfigureOnlineDOLData},
                {(Runnable) () -> config.setResponseDOL(Collections.singletonList(Parameter.KSN), handler), "FF8107020002" + "C00A" + "00", Command.ConfigureResponseDOLData},
                {(Runnable) () -> config.generateBeep(handler), "FF0A000000", Command.GenerateBeep},
                {(Runnable) () -> config.resetDevice(handler), "FF00000000", Command.ResetDevice},
        };
        for (Object[] call : calls) {
            CommunicationManagerBase.queueAnswer("9000");
            ((Runnable) call[0]).run();
            assertEquals(call[1], lastSent());
            assertEquals(call[2], last().get(Parameter.Command));
            assertEquals(ResponseCode.Success, last().get(Parameter.ResponseCode));
        }

        CommunicationManagerBase.queueAnswer("9000");
        config.revokePublicKey(key, handler);
        // Revoking sends the same bytes as submitting the key, but the answer is tagged
        // RevokePulicKey.
        assertEquals("FF810200000C" + "A00000000309" + "0002C1D20103" + "00", lastSent());
        assertEquals(Command.RevokePulicKey, last().get(Parameter.Command));
        assertEquals(ResponseCode.Success, last().get(Parameter.ResponseCode));

        // The version answer is ASCII hex and comes back as text, while the KSN answer comes back
        // as the same hex string.
        CommunicationManagerBase.queueAnswer(hex("RP750x 1.2.3") + "9000");
        config.readVersion(handler);
        assertEquals("RP750x 1.2.3", last().get(Parameter.ReaderVersion));
        CommunicationManagerBase.queueAnswer("FFFF9876543210E00001" + "9000");
        config.retrieveKSN(handler);
        assertEquals("FFFF9876543210E00001", last().get(Parameter.KSN));
        CommunicationManagerBase.queueAnswer("ABCD" + "9000");
        // A raw command is sent unchanged. The answer's data bytes AB CD come back as a byte array
        // without the trailing 9000.
        config.sendRawcommand("FF01020304", handler);
        assertEquals("FF01020304", lastSent());
        assertTrue(Arrays.equals(new byte[] {(byte) 0xAB, (byte) 0xCD}, (byte[]) last().get(Parameter.RawResponse)));

        // A reader error is answered, under the command asked.
        Object[][] failing = {{(Runnable) () -> config.readVersion(handler), Command.ReadVersion},
                {(Runnable) () -> config.retrieveKSN(handler), Command.RetrieveKSN},
                {(Runnable) () -> config.getDeviceCapabilities(handler), Command.ReadCapabilities},
                {(Runnable) () -> config.revokePublicKey(key, handler), Command.RevokePulicKey}};
        for (Object[] call : failing) {
            // 6F00 is queued alone for each call. before + 1 checks that exactly one response
            // arrives, tagged with the requested command and Error.
            int before = responses.size();
            CommunicationManagerBase.queueAnswer("6F00");
            ((Runnable) call[0]).run();
            assertEquals(call[1], last().get(Parameter.Command));
            assertEquals(ResponseCode.Error, last().get(Parameter.ResponseCode));
            assertEquals(before + 1, responses.size());
        }
    }

    @Test
    public void rp750xDisplayAndPinKeypad() throws Exception {
        ConfigurationManager config = connectRp750x().getConfigurationManager();
        DisplayControl display = config.getDisplayControl();
        CommunicationManagerBase.queueAnswer("9000");
        // Each display call uses one queued 9000 and is checked by the exact command it sent.
        display.clearDisplay(handler);
        assertEquals("FF04000000", lastSent());
        CommunicationManagerBase.queueAnswer("9000");
        display.enableBackLight(true, handler);
        assertEquals("FF04000300", lastSent());
        CommunicationManagerBase.queueAnswer("9000");
        display.writeText(1, 2, DisplayTextCharset.EMVL1, hex("PAY"), handler);
        assertEquals("FF05000005" + "0102" + hex("PAY") + "00", lastSent());
        assertEquals(Command.DisplayText, last().get(Parameter.Command));

        // The PIN answer is split in order into a 16-digit encrypted PIN block, a 20-digit KSN and
        // a 16-digit MAC.
        CommunicationManagerBase.queueAnswer("1234567890ABCDEF" + "FFFF9876543210E00002" + "1E5D5117F763AA33" + "9000");
        config.getKeypadControl().promptPinTDESBlockWithEncryptedPAN(LanguageCode.ENGLISH, "00", "00010001",
                "4111111111111111", null, false, 60, handler);
        assertTrue(lastSent().startsWith("FF080008"));
        assertEquals("1234567890ABCDEF", last().get(Parameter.EncryptedIsoPinBlock));
        assertEquals("FFFF9876543210E00002", last().get(Parameter.KSN));
        assertEquals("1E5D5117F763AA33", last().get(Parameter.MACData));

        // The click frequency's answer is no PIN result.
        CommunicationManagerBase.queueAnswer("9000");
        // 100 and 50 are sent as the two-byte values 0064 and 0032. A plain Success shows this
        // answer is not read as a PIN result.
        config.getKeypadControl().setClickFrequency(100, 50, handler);
        assertEquals("FF080000" + "0064003200", lastSent());
        assertEquals(ResponseCode.Success, last().get(Parameter.ResponseCode));

        // Invalid parameters are answered under the command they were for.
        config.getKeypadControl().promptPinTDESBlockWithEncryptedPAN(LanguageCode.ENGLISH, "", "00010001",
                "4111111111111111", null, false, 60, handler);
        // No answer is queued: the empty second argument is rejected as InvalidParameters under
        // KeyPadControl.
        assertEquals(Command.KeyPadControl, last().get(Parameter.Command));
        assertEquals(ErrorCode.InvalidParameters, last().get(Parameter.ErrorCode));
        // A null argument is passed to both overloads, and both answers come under
        // ConfigureUserInterfaceOptions. The short form is expected as InvalidParameters, while
        // for the long form only the command is checked.
        config.setUserInterfaceOptions(0x0102, null, (byte) 1, (byte) 0, handler);
        assertEquals(Command.ConfigureUserInterfaceOptions, last().get(Parameter.Command));
        assertEquals(ErrorCode.InvalidParameters, last().get(Parameter.ErrorCode));
        config.setUserInterfaceOptions(0x0102, null, true, Collections.singletonList(LanguageCode.ENGLISH),
                (byte) 1, (byte) 0, (byte) 0, (byte) 0, handler);
        assertEquals(Command.ConfigureUserInterfaceOptions, last().get(Parameter.Command));
    }

    @Test
    public void rp350xOpensOnHeadsetPlugAndReadsACard() throws Exception {
        DeviceManager manager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP350x);
        // initialize() alone leaves the RP350x not ready; the headset-plug broadcast with state 1
        // is what brings the connection up.
        manager.initialize(app, statusHandler);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isReady());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor(() -> status.contains("connected"));

        // With PAN as the only amount DOL entry, the start answer is read as CONTACT_AMOUNT_DOL
        // holding that PAN.
        manager.getConfigurationManager().setExpectedAmountDOL(Collections.singletonList(Parameter.PAN));
        CommunicationManagerBase.queueAnswer("00" + "0008" + "5123456789012346" + "9000");
        CommunicationManagerBase.queueAnswer("9000");
        manager.getTransactionnManager().sendCommand(startTransaction(), handler);
        assertEquals(ResponseType.CONTACT_AMOUNT_DOL, last().get(Parameter.ResponseType));
        assertEquals("5123456789012346", last().get(Parameter.PAN));
        manager.release();
        waitFor(() -> status.contains("disconnected"));
    }
}
