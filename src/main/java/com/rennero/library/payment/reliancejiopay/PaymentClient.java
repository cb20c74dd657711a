/*
 * Process-wide wrapper around the PlugNPlay device library. getInstance keeps one PaymentClient
 * but rebinds its messenger, library instance and context on every call, so the latest caller's
 * callbacks win. connectToDevice asks for the dongle id and, unless retry is off, keeps asking
 * every 30 seconds for two minutes. JioController sets the connection flag from the returned id,
 * and that flag stops the retries.
 */
package com.rennero.library.payment.reliancejiopay;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import impl.PlugNPlay;

import pojo.Environment;

public class PaymentClient {

    public static final String TAG = "PaymentClient";
    /**
     * Static so the retry timer's onFinish can report through the most recently supplied
     * messenger.
     */
    private static JioMessenger jioMessenger;
    private static PaymentClient paymentClient;
    private PlugNPlay jioClient;
    private Context context;
    private boolean deviceConnectionStatus = false;
    private boolean isRetryEnabled = true;

    private PaymentClient() {

    }

    public static PaymentClient getInstance(JioMessenger jioMessenger, Context context) {
        if (paymentClient == null) {
            paymentClient = new PaymentClient();
        }
        PaymentClient.jioMessenger = jioMessenger;
        PlugNPlay plugNPlay = PlugNPlay.getInstance(jioMessenger, context);
        paymentClient.setJioClient(plugNPlay);
        paymentClient.context = context;
        return paymentClient;
    }

    private void setJioClient(PlugNPlay plugNPlay) {
        this.jioClient = plugNPlay;
    }


    public void performTransaction(String authToken, String mid, String tid, int requestCode, double amount) {
        // The app's settings may name the payment server; without that setting it is PROD.
        String serverUrl = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("serverUrl", null);
        // Reads the same preference file that JioController.getSharedPrefs opens.
        jioClient.doTransaction(authToken, mid, tid, requestCode, amount, serverUrl == null ? Environment.PROD : Environment.ANYOTHER, serverUrl);
    }

    public void connectToDevice() {
        connectWithRetry();
    }

    private void connectWithRetry() {
            initiateConnection();
        // With retry off, only one getDongleId is sent and no timeout reply is ever produced.
        if (isRetryEnabled) {
            startRetry();
        }
    }

    protected void startRetry() {
        // Runs 120000 ms in total with a 30000 ms interval. onTick runs at once and then about
        // every 30 seconds, calling getDongleId again until the flag reads true. After two minutes
        // onFinish sends an empty id, which JioController turns into a failed ATTACH_DEVICE reply.
        new CountDownTimer(1000 * 60 * 2, 1000 * 30) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (paymentClient.deviceConnected()) {
                    Log.d(TAG, "Connected to dongle");
                    cancel();
                    return;
                }
                Log.d(TAG, "Trying again to connect to dongle");
                initiateConnection();
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "Dongle is taking too long to connect. Please wait or retry");
                jioMessenger.onReturnDongleId("");
            }
        }.start();
    }

    private void initiateConnection() {
        jioClient.getDongleId();
    }

    public boolean deviceConnected() {
        return deviceConnectionStatus;
    }

    public void setDeviceConnectionStatus(boolean connectionStatus) {
        this.deviceConnectionStatus = connectionStatus;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        isRetryEnabled = retryEnabled;
    }
}
