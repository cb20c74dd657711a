/*
 * Runs two swipe readers end to end through RoamReaderUnifiedAPI: each test gets a DeviceManager,
 * initializes it with the base class's status handler, waits for "connected", then sends
 * transaction and configuration requests and checks the Map responses the base class gathers.
 * SwiperController and CommunicationManagerBase keep static state that each test resets first.
 * Swipes, decode errors and raw answers are queued on them before the request that consumes them,
 * so queueing must come before the call. Most checks read last(), which idles the main looper
 * before taking the newest response.
 */
package com.valnetia.roamreaderunifiedapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bbpos.swiper.SwiperController;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The swipe readers through RoamReaderUnifiedAPI: the BBPOS stand-in plays the G4x, the Landi
 * RP150x stand-in the RP100x.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeReaderTest extends ReaderTestBase {

    /**
     * Robolectric's application, used both as the context for initialize and to send the
     * broadcasts the readers react to.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears queued swipes, answers and recorded commands left by an earlier test.
        SwiperController.reset();
        CommunicationManagerBase.reset();
    }


    @Test
    public void g4xSwipesReadsItsKsnAndVersionAndIsInterruptedByACall() throws Exception {
        DeviceManager manager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.G4x);
        manager.initialize(app, statusHandler);
        // Runs anything initialize posted, so the check below sees every status event it produced.
        shadowOf(Looper.getMainLooper()).idle();
        // Not connected while no swiper is here.
        assertFalse(status.contains("connected"));
        // A connection appears only after the device is plugged, and it arrives asynchronously,
        // hence the wait.
        SwiperController.plugDevice();
        waitFor(() -> status.contains("connected"));
        assertTrue(manager.isReady());
        TransactionManager transactions = manager.getTransactionnManager();

        HashMap<String, String> swipe = new HashMap<>();
        swipe.put("formatID", "38");
        swipe.put("encTrack", "A1B2C3D4");
        swipe.put("partialTrack", "411111");
        swipe.put("ksn", "FFFF9876543210E00003");
        swipe.put("maskedPAN", "411111XXXXXX1111");
        swipe.put("cardholderName", "DOE/JOHN");
        swipe.put("expiryDate", "2512");
        // Queued before the request so that this swipe is the one the request returns.
        SwiperController.queueSwipe(swipe);
        transactions.waitForMagneticCardSwipe(handler);
        Map card = last();
        assertEquals(ResponseCode.Success, card.get(Parameter.ResponseCode));
        assertEquals("411111XXXXXX1111", card.get(Parameter.PAN));
        assertEquals("DOE/JOHN", card.get(Parameter.CardHolderName));
        assertEquals("2512", card.get(Parameter.CardExpDate));
        assertEquals("FFFF9876543210E00003", card.get(Parameter.KSN));
        // The packed track puts a '$' before formatID, encTrack and partialTrack: "38",
        // "A1B2C3D4", "411111" become "$38$A1B2C3D4$411111".
        assertEquals("$38$A1B2C3D4$411111", card.get(Parameter.PackedEncryptedTrack));
        // No log line may contain the cardholder name.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("DOE/JOHN")));
        assertTrue(progress.contains(ProgressMessage.WaitingforCardSwipe));
        assertTrue(progress.contains(ProgressMessage.SwipeDetected));

        SwiperController.queueDecodeError(SwiperController.DecodeResult.DECODE_CRC_ERROR);
        transactions.waitForMagneticCardSwipe(handler);
        assertEquals(ErrorCode.G4X_DECODE_CRC_ERROR, last().get(Parameter.ErrorCode));

        // This request is left waiting with nothing queued; the incoming-call broadcast below ends
        // it with ReaderInterrupted.
        transactions.waitForMagneticCardSwipe(handler);
        app.sendBroadcast(new Intent("com.bbpos.swiper.INCOMING_CALL"));
        assertEquals(ErrorCode.ReaderInterrupted, last().get(Parameter.ErrorCode));

        // A KSN request hears a decode error that comes while it waits.
        manager.getConfigurationManager().retrieveKSN(handler);
        // With the manager's cardSwipeHandler cleared, only the pending KSN request can take the
        // error the swiper's listener reports next.
        ReflectionHelpers.setField(manager, "cardSwipeHandler", null);
        SwiperController.SwiperStateChangedListener swiper = ReflectionHelpers.getField(SwiperController.getInstance(), "listener");
        // Index the first response after the error will take, so the checks below read that
        // response and not a later one.
        int before = responses.size();
        swiper.onDecodeError(SwiperController.DecodeResult.DECODE_COMM_ERROR);
        assertEquals(ErrorCode.G4X_DECODE_COMM_ERROR, responses.get(before).get(Parameter.ErrorCode));
        assertEquals(Command.RetrieveKSN, responses.get(before).get(Parameter.Command));
        shadowOf(Looper.getMainLooper()).idle();

        // The next retrieveKSN reports this value.
        SwiperController.setKsn("FFFF9876543210E00004");
        manager.getConfigurationManager().retrieveKSN(handler);
        assertEquals(Command.RetrieveKSN, last().get(Parameter.Command));
        assertEquals("FFFF9876543210E00004", last().get(Parameter.KSN));
        // Once the KSN is answered, a swipe's error goes to the swipe.
        SwiperController.queueDecodeError(SwiperController.DecodeResult.DECODE_CRC_ERROR);
        transactions.waitForMagneticCardSwipe(handler);
        assertEquals(Command.WaitForMagneticCardSwipe, last().get(Parameter.Command));

        SwiperController.setFirmwareVersion("G4x 5.1");
        manager.getConfigurationManager().readVersion(handler);
        // readVersion answers asynchronously, so the test waits until the newest response is the
        // ReadVersion one before reading it.
        waitFor(() -> Command.ReadVersion == responses.get(responses.size() - 1).get(Parameter.Command));
        // The firmware string set above appears in ReaderVersion after "Firmware Version : ".
        assertEquals("Firmware Version : G4x 5.1 API Version: stand-in", last().get(Parameter.ReaderVersion));
        // Release is reported through the status handler as "disconnected".
        manager.release();
        assertTrue(status.contains("disconnected"));
    }

    @Test
    public void rp100xOpensOnHeadsetPlugAndReadsASwipe() throws Exception {
        DeviceManager manager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP100x);
        manager.initialize(app, statusHandler);
        // This reader is opened by a headset-plug broadcast with state 1, not by plugDevice.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor(() -> status.contains("connected"));

        String track2 = ";5123456789012346=26011010000000000?";
        // Answer layout: "000000", "00", the track length as four hex digits (36 characters give
        // "0024"), then each character minus 48 as two hex digits, so '5' gives "05", ';' "0B",
        // '=' "0D" and '?' "0F".
        StringBuilder answer = new StringBuilder("000000").append("00").append(String.format("%04X", track2.length()));
        for (char c : track2.toCharArray()) answer.append(String.format("%02X", c - 48));
        CommunicationManagerBase.queueAnswer(answer + "9000");
        StringBuilder ksn = new StringBuilder();
        // Each KSN character as its two-digit hex code: 'F' (70) gives "46" and '0' gives "30", so
        // the 20 characters give 40 digits.
        for (char c : "FFFF9876543210E00005".toCharArray()) ksn.append(String.format("%02X", (int) c));
        // Second queued answer; the checks below expect the KSN decoded back from these digits and
        // "ABCD" as the encrypted track.
        CommunicationManagerBase.queueAnswer("0200" + ksn + "00".repeat(21) + "000000" + "02" + "ABCD" + "9000");
        manager.getTransactionnManager().waitForMagneticCardSwipe(handler);
        // The first command sent to the reader for the swipe request.
        assertEquals("FF0302000300000000", CommunicationManagerBase.sentCommands.get(0));
        // The PAN is the digits between ';' and '=', and the expiry date is the first four digits
        // after '='.
        assertEquals("5123456789012346", last().get(Parameter.PAN));
        assertEquals("2601", last().get(Parameter.CardExpDate));
        assertEquals("FFFF9876543210E00005", last().get(Parameter.KSN));
        assertEquals("ABCD", last().get(Parameter.EncryptedTrack));

        Map<Parameter, Object> start = new EnumMap<>(Parameter.class);
        start.put(Parameter.Command, Command.EMVStartTransaction);
        manager.getTransactionnManager().sendCommand(start, handler);
        // On this reader an EMV start and a public key submission are both answered with
        // NOT_SUPPORTED_BY_READER.
        assertEquals(ErrorCode.NOT_SUPPORTED_BY_READER, last().get(Parameter.ErrorCode));
        manager.getConfigurationManager().submitPublicKey(null, handler);
        assertEquals(ErrorCode.NOT_SUPPORTED_BY_READER, last().get(Parameter.ErrorCode));
        manager.release();
    }
}
