/*
 * Robolectric tests of the payment service app. RalnoRoService is started and its binder served,
 * and LinkDeviceActivity and MainActivity are built and driven by clicking buttons found by their
 * text. PaymentServerProcess answers the app's server requests, and Rp750xPlayer answers the
 * reader once a Bluetooth scan reports it. setUp puts known server, token and merchant values into
 * the app's preferences and clears static singletons and flags, so tests do not depend on each
 * other's order. The service is also driven directly through Messengers: a request carries a what
 * code and a Bundle, and each reply comes back with what 101.
 */
package com.rennero.library.payment.reliancejiopay;

import static impl.PlugNPlayTest.bluetoothScanFinds;
import static impl.PlugNPlayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.rennero.library.payment.reliancejiopay.command.CreditCardCommand;
import com.rennero.library.payment.reliancejiopay.command.MapDeviceCommand;
import com.rennero.library.payment.reliancejiopay.linkdevice.LinkDeviceActivity;

import impl.PaymentServerProcess;
import impl.PlugNPlay;
import impl.Rp750xPlayer;
import galritro.RI;
import mpos.transaction.MposRequest;
import wrapper.DongleDiscovery;
import wrapper.Wrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The payment service app as Android hosts it: activities from the manifest, the service started
 * and bound, the payment server stand-in answering and the reader stand-in playing the dongle.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAppTest {

    private Application app;
    /**
     * Preferences named after the app's name, which setUp fills with the server URL, token,
     * merchant id and terminal id the app reads.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        // Called here only for its effect, before any test runs; setUp calls it again to get the
        // URL itself.
        PaymentServerProcess.url();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the service or an activity
        // reads them. clear drops keys such as deviceId and merName left by another test.
        prefs.edit().clear().putString("serverUrl", PaymentServerProcess.url()).putString("token", PaymentServerProcess.TOKEN)
                .putString("mid", "M1").putString("tid", "T1").commit();
        // Static singletons and flags are cleared so each test builds its client, plug-and-play
        // and request objects afresh instead of reusing another test's.
        ReflectionHelpers.setStaticField(PaymentClient.class, "paymentClient", null);
        ReflectionHelpers.setStaticField(PlugNPlay.class, "instance", null);
        ReflectionHelpers.setStaticField(MposRequest.class, "instance", null);
        // requestType is reset because a launch without the request-type extra must not inherit
        // the previous launch's value.
        ReflectionHelpers.setStaticField(LinkDeviceActivity.class, "requestType", "");
        LinkDeviceActivity.connectorInstance = null;
        RI.setInProgress(false);
        Wrapper.paymentFlag = false;
        Wrapper.dongleFlag = false;
        DongleDiscovery.discoveryComplete = false;
        CommunicationManagerBase.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the service as Android does for startService, and serves its binder to bindService. */
    private ServiceController<RalnoRoService> startService(Intent intent) {
        // startCommand(0, 1) is a first start with no flags.
        ServiceController<RalnoRoService> service = Robolectric.buildService(RalnoRoService.class, intent).create().startCommand(0, 1);
        // Registering the binder from onBind makes later bindService calls from the activities
        // connect to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RalnoRoService.class),
                service.get().onBind(intent));
        return service;
    }

    private static Button button(View view, String text) {
        // Searches depth-first in child order for a Button whose text equals the label exactly.
        // The first match wins, and null comes back when none matches, in which case click fails
        // with a NullPointerException.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        button(activity.getWindow().getDecorView(), text).performClick();
        // Idling the main looper runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        // Reads the text from the toast's custom view through toast_text. Before any toast is
        // shown, getLatestToast is null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.rennero.sellquick.atslibrary.R.id.toast_text)).getText().toString();
    }

    /** Waits for the dongle discovery to listen, then lets the phone's scan find the RP750x. */
    private void rp750xFound() throws Exception {
        // Waits until a receiver for ACTION_FOUND is registered, so the found device is not
        // broadcast before discovery listens.
        waitFor(() -> !shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
        bluetoothScanFinds("RP750x-0001");
    }

    @Test
    public void linkDeviceScreenChecksSavesAndConfiguresMerchantAndDevice() throws Exception {
        // Started with the DEVICE connection type, the service opens LinkDeviceActivity, which is
        // checked as the next started activity.
        startService(new Intent(app, RalnoRoService.class).putExtra(Constants.KEYS.CONNECTION_TYPE, Constants.KEYS.DEVICE));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkDeviceActivity.class.getName(), opened.getComponent().getClassName());
        LinkDeviceActivity activity = Robolectric.buildActivity(LinkDeviceActivity.class, opened).setup().get();
        EditText mid = (EditText) activity.findViewById(R.id.merchant_id);
        EditText deviceId = (EditText) activity.findViewById(R.id.device_id);
        // The fields start from the saved preferences.
        assertEquals("M1", mid.getText().toString());

        click(activity, "Clear");
        assertEquals("", mid.getText().toString());
        click(activity, "Configure");
        // Configure with empty fields sets an error on each empty field's layout.
        assertEquals("Merchant ID cannot be empty", ((TextInputLayout) activity.findViewById(R.id.merchant_id_layout)).getError().toString());
        assertEquals("Device ID cannot be empty", ((TextInputLayout) activity.findViewById(R.id.device_id_layout)).getError().toString());

        mid.setText("M7");
        ((EditText) activity.findViewById(R.id.terminal_id)).setText("T7");
        ((EditText) activity.findViewById(R.id.activation_token)).setText(PaymentServerProcess.TOKEN);
        deviceId.setText(Rp750xPlayer.SERIAL);
        // Typing into the merchant field clears its error before any further click.
        assertNull(((TextInputLayout) activity.findViewById(R.id.merchant_id_layout)).getError());
        click(activity, "Configure");
        assertEquals("M7", prefs.getString("mid", null));
        assertEquals(Rp750xPlayer.SERIAL, prefs.getString("deviceId", null));

        rp750xFound();
        // The reader answers until LinkDeviceActivity finishes itself; the success toast is then
        // checked.
        new Rp750xPlayer().playUntil(activity::isFinishing);
        assertEquals("Payment Configured Successfully", toastText());
        // The merchant profile answer was saved.
        assertEquals("Merchant M7", prefs.getString("merName", null));
    }

    @Test
    public void linkDeviceScreenShowsAFailedAnswerAndHonoursItsRequestTypes() throws Exception {
        // No server listens on port 1 of the loopback address, so the configure request fails and
        // the screen shows the timed-out toast.
        prefs.edit().putString("serverUrl", "https://127.0.0.1:1/webaxn/plugin?plugin=ipru&").commit();
        startService(new Intent(app, RalnoRoService.class));
        LinkDeviceActivity activity = Robolectric.buildActivity(LinkDeviceActivity.class,
                new Intent(app, LinkDeviceActivity.class).putExtra(Constants.KEYS.REQUEST_TYPE, Constants.TOKEN_UPDATE)).setup().get();
        ((EditText) activity.findViewById(R.id.activation_token)).setText("FEDCBA9876543210");
        ((EditText) activity.findViewById(R.id.merchant_id)).setText("M9");
        click(activity, "Configure");
        // Under TOKEN_UPDATE only the token is saved: the typed M9 leaves the saved merchant id at
        // M1.
        assertEquals("FEDCBA9876543210", prefs.getString("token", null));
        assertEquals("M1", prefs.getString("mid", null));
        waitFor(() -> ShadowToast.getLatestToast() != null && "TIMED OUT. Please try again later.".equals(toastText()));
        // A failed answer leaves the screen open.
        assertFalse(activity.isFinishing());

        click(activity, "Clear");
        assertEquals("", ((EditText) activity.findViewById(R.id.activation_token)).getText().toString());
        // Clear under TOKEN_UPDATE empties the token but leaves the merchant id.
        assertEquals("M9", ((EditText) activity.findViewById(R.id.merchant_id)).getText().toString());

        LinkDeviceActivity wallet = Robolectric.buildActivity(LinkDeviceActivity.class,
                new Intent(app, LinkDeviceActivity.class).putExtra(Constants.KEYS.REQUEST_TYPE, Constants.WALLET_UPDATE)).setup().get();
        // WALLET_UPDATE hides the device id field.
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.device_id_layout).getVisibility());
        // A launch without the extra is unspecified, whatever the launch before it was.
        LinkDeviceActivity plain = Robolectric.buildActivity(LinkDeviceActivity.class).setup().get();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.device_id_layout).getVisibility());

        // Leaving the screen unbinds; coming back binds again, so leaving again unbinds once more.
        ActivityController<LinkDeviceActivity> screen = Robolectric.buildActivity(LinkDeviceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceConnection connection = ReflectionHelpers.getField(screen.get(), "mServiceConnection");
        // Pausing and stopping unbinds, and restarting through resume binds the same connection
        // object again, as the shadow's list of bound connections shows.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
        screen.pause().stop();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(connection));

        // The stop_service menu item stops RalnoRoService.
        wallet.onOptionsItemSelected(new RoboMenuItem(R.id.stop_service));
        assertEquals(RalnoRoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** A client of the service: sends a what-code with its data, keeps the replies. */
    private static final class Client {
        final List<Message> replies = new ArrayList<>();
        /**
         * Replies arrive on the main looper. Message.obtain(msg) keeps a copy, because the looper
         * recycles the delivered message after handleMessage returns.
         */
        final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        final Messenger service;

        Client(Messenger service) {
            this.service = service;
        }

        Bundle send(int what, Bundle data) throws Exception {
            // The count is taken before sending, so the wait ends at this call's reply even though
            // earlier replies are kept.
            int before = replies.size();
            Message message = Message.obtain(null, what);
            message.setData(data);
            message.replyTo = replyTo;
            service.send(message);
            waitFor(() -> replies.size() > before);
            // Every reply from the service carries what 101, whatever code the request had.
            assertEquals(101, replies.get(before).what);
            return replies.get(before).getData();
        }
    }

    private static Bundle data(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments are key, value pairs; an odd count fails with ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void serviceAnswersEachWhatCode() throws Exception {
        // A client may bind before the service is started.
        assertNotNull(Robolectric.buildService(RalnoRoService.class).create().get().onBind(new Intent()));
        ServiceController<RalnoRoService> service = startService(new Intent(app, RalnoRoService.class));
        Client client = new Client(new Messenger(service.get().onBind(new Intent())));

        // What codes used here: 1001 merchant profile, 1003 notification, 1004 barcode payment,
        // 1005 device mapping and 1007 refund. The 1002 card sale and the 1006 device attachment
        // follow, with the reader.
        Bundle merchant = client.send(1001, new Bundle());
        assertTrue(merchant.getBoolean("STATUS"));
        assertEquals("Merchant profile of M1", merchant.getString("RESPONSE_MESSAGE"));

        Bundle notification = client.send(1003, data("destination", "9876543210", "REFERENCE_NUMBER", "42"));
        assertEquals("Notification sent to 9876543210", notification.getString("RESPONSE_MESSAGE"));

        Bundle barcode = client.send(1004, data("amount", "25.00", "scanData", "upi://pay"));
        assertTrue(barcode.getBoolean("STATUS"));
        assertEquals("Payment of 25.00 received", barcode.getString("RESPONSE_MESSAGE"));
        assertTrue(barcode.getString("TRANSACTION_ID").startsWith("TX"));

        Bundle map = client.send(1005, new Bundle());
        assertTrue(map.getBoolean("STATUS"));

        Bundle refund = client.send(1007, data("amount", "5.00", "REFERENCE_NUMBER", "778899"));
        assertTrue(refund.getBoolean("STATUS"));
        assertEquals("778899", refund.getString("REFERENCE_NUMBER"));
        assertTrue(refund.getString("ORIGINAL_PAYLOAD").contains("Refund of 5.00 processed"));

        // The card sale and the device attachment read the dongle.
        Rp750xPlayer reader = new Rp750xPlayer();
        int before = client.replies.size();
        // The sale is sent by hand instead of through Client.send, because it brings two replies
        // and the reader has to be played in between.
        Message sale = Message.obtain(null, 1002);
        sale.setData(data("amount", "10.00", "originatedTransactionId", "ORD-1"));
        sale.replyTo = client.replyTo;
        client.service.send(sale);
        rp750xFound();
        // Connecting to the reader is reported first, then the sale.
        reader.playUntil(() -> client.replies.size() > before + 1);
        // The first reply carries REQUEST_TYPE 1006, the connection report; the second is the
        // sale, with response code 0000.
        assertEquals(1006, client.replies.get(before).getData().getInt("REQUEST_TYPE"));
        Bundle card = client.replies.get(before + 1).getData();
        assertTrue(card.getString("ORIGINAL_PAYLOAD"), card.getBoolean("STATUS"));
        assertEquals("0000", card.getString("RESPONSE_CODE"));
        // The sale's answer stays out of the system log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(card.getString("ORIGINAL_PAYLOAD"))));

        Bundle attach = client.send(1006, new Bundle());
        assertTrue(attach.getBoolean("STATUS"));
        assertEquals(app.getString(R.string.connection_success), attach.getString("RESPONSE_MESSAGE"));
        // One reply to the attach request, none at the retry timer's later ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(before + 3, client.replies.size());
    }

    @Test
    public void commandDataIsEncryptedWithTheSavedTokenAndTheNewTokenIsSaved() throws Exception {
        ServiceController<RalnoRoService> service = startService(new Intent(app, RalnoRoService.class));
        Client client = new Client(new Messenger(service.get().onBind(new Intent())));
        // The server reads the reference number only from data that the saved token decrypts.
        Bundle refund = client.send(1007, data("amount", "5.00", "REFERENCE_NUMBER", "112233"));
        // The reference number comes back only if the server decrypted the data with the token
        // saved in setUp.
        assertEquals("112233", refund.getString("REFERENCE_NUMBER"));
        String token = PaymentServerProcess.TOKEN;
        // The new token the app saved is the old one with its first character moved to the end.
        assertEquals(token.substring(1) + token.charAt(0), prefs.getString("token", null));

        // A new token that does not decrypt keeps the saved one; answers without a result say so.
        String saved = prefs.getString("token", null);
        // A newToken that does not decrypt leaves the saved token unchanged.
        new CreditCardCommand(prefs).handleResponse("{\"result\":[],\"newToken\":\"bm90IGEgdG9rZW4=\"}");
        assertEquals(saved, prefs.getString("token", null));
        // An answer with only a response code, or one whose result array is empty, gives STATUS
        // false.
        assertFalse(new CreditCardCommand(prefs).handleResponse("{\"responseCode\":\"5106\"}").getBoolean("STATUS"));
        assertFalse(new MapDeviceCommand(prefs).handleResponse("{\"result\":[]}").getBoolean("STATUS"));
    }

    @Test
    public void testConsoleSendsEachButtonsMessageAndShowsTheReply() throws Exception {
        startService(new Intent(app, RalnoRoService.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, "Start Service");
        // Start Service starts the service by its action name.
        assertEquals("com.rennero.library.payment.reliancejiopay.RalnoRoService", shadowOf(app).getNextStartedService().getAction());
        click(activity, "Bind Service");

        ((EditText) activity.findViewById(R.id.barcodeData)).setText("upi://pay");
        ((EditText) activity.findViewById(R.id.barcodeAmount)).setText("12.00");
        ((EditText) activity.findViewById(R.id.refund_no)).setText("445566");
        // Each reply shows two toasts: status, code, message and reference number; then the
        // original payload.
        String[][] buttons = {{"Merchant Profile", "true0000Merchant profile of M1", ""},
                {"Barcode Payment", null, "Payment of 12.00 received"},
                {"Refund", null, "\"rrefNo\":\"445566\""},
                {"Map Device", "trueRPSL_MAS_BUS_SUCCESS_001Device KT0011000000059 mapped to M1", ""}};
        // Toasts are reset for each button, and the wait ends at the second toast. A null entry
        // skips the first-toast check, and an empty string matches any payload.
        for (String[] button : buttons) {
            ShadowToast.reset();
            click(activity, button[0]);
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            if (button[1] != null) {
                assertTrue(button[0], ShadowToast.showedToast(button[1]));
            }
            assertTrue(button[0] + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(button[2]));
        }

        click(activity, "Update Token");
        // Update Token opens LinkDeviceActivity with the TOKEN_UPDATE request type.
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkDeviceActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(Constants.TOKEN_UPDATE, update.getStringExtra(Constants.KEYS.REQUEST_TYPE));

        // The attach reply has no payload: its status toast shows, and the console goes on.
        click(activity, "Attach Device");
        rp750xFound();
        // The attach reply's code and reference number are null, so its status toast reads "true",
        // "null", the success text and "null" run together.
        new Rp750xPlayer().playUntil(() -> ShadowToast.showedToast("truenull" + app.getString(R.string.connection_success) + "null"));

        click(activity, "Stop Service");
        // Stop Service stops the service by the same action.
        assertEquals("com.rennero.library.payment.reliancejiopay.RalnoRoService", shadowOf(app).getNextStoppedService().getAction());
    }
}
