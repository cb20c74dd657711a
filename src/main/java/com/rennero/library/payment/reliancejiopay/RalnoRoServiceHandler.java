/*
 * Receives request Messages from bound clients on the service side and turns each RequestCodes
 * value and its Bundle into a string map for JioController. Every result goes back as message 101
 * to the replyTo of the most recent request. The controller calls paymentResponse both for command
 * results and for dongle connection status, so both reach the same caller.
 */
package com.rennero.library.payment.reliancejiopay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RalnoRoServiceHandler extends Handler {

    public static final String ORIGINATED_TRANSACTION_ID = "originatedTransactionId";
    public static final String SCAN_DATA = "scanData";
    public static final String AMOUNT = "amount";
    private static final String DESTINATION = "destination";
    /**
     * Weak so the handler does not keep the service object alive.
     */
    private final WeakReference<RalnoRoService> jioService;
    private String amountInString;
    private String originatedTransactionId;
    private JioController jioController;
    private Messenger activityMessenger;


    public RalnoRoServiceHandler(RalnoRoService service, Context serviceApplicationInstance, Context connectorInstance) {
        jioService = new WeakReference<>(service);
        jioController = new JioController(serviceApplicationInstance, this, connectorInstance);
    }

    @Override
    public void handleMessage(Message msg) {
        // Overwritten on every message, even one with an unknown code, so replies go to whoever
        // sent last.
        activityMessenger = msg.replyTo;
        Bundle bundle = msg.getData();
        Map<String, String> hash = new HashMap<>();
        // Absent values become "0.0" and "", so the maps get strings rather than null.
        // MainActivity never sends ORIGINATED_TRANSACTION_ID, so requests from that screen carry
        // "".
        amountInString = bundle.getString(AMOUNT, "0.0");
        originatedTransactionId = bundle.getString(ORIGINATED_TRANSACTION_ID, "");


        switch (msg.what) {
            case Constants.RequestCodes.CREDIT_CARD:
                hash.put(Constants.KEYS.AMOUNT, amountInString);
                hash.put(ORIGINATED_TRANSACTION_ID, originatedTransactionId);
                jioController.performTransaction(msg.what, hash);
                break;
            case Constants.RequestCodes.SEND_NOTIFICATION:
                hash.put(DESTINATION, bundle.getString(DESTINATION, ""));
                hash.put(Constants.KEYS.REFERNCE_NO_KEY_FOR_NOTIFICATION, bundle.getString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER, ""));
                jioController.performTransaction(msg.what, hash);
                break;
            // For example, scan data X with amount 12.50 becomes the map amount=12.50,
            // originatedTransactionId empty, scanData=X.
            case Constants.RequestCodes.BARCODE:
                hash.put(ORIGINATED_TRANSACTION_ID, originatedTransactionId);
                hash.put(Constants.KEYS.AMOUNT, amountInString);
                hash.put(SCAN_DATA, bundle.getString(SCAN_DATA, ""));
                jioController.performTransaction(msg.what, hash);
                break;
            // Map device and merchant profile run with an empty map.
            case Constants.RequestCodes.MAP_DEVICE:
                jioController.performTransaction(msg.what, hash);
                break;
            case Constants.RequestCodes.MERCHANT_PROFILE:
                jioController.performTransaction(msg.what, hash);
                break;
            case Constants.RequestCodes.ATTACH_DEVICE:
                // ATTACH_DEVICE skips the command path; its result comes back through
                // handleDeviceId rather than handleResponse.
                jioController.connectToDevice();
                break;
            case Constants.RequestCodes.REFUND_AMOUNT:
                hash.put(Constants.KEYS.AMOUNT, amountInString);
                // The incoming REFERENCE_NUMBER is stored as "rrno" here, while notifications
                // store it as "rrn".
                hash.put(Constants.KEYS.REFERNCE_NO_KEY, bundle.getString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER, ""));
                jioController.performTransaction(msg.what, hash);
                break;


        }
        super.handleMessage(msg);
    }

    public void paymentResponse(Bundle bundle) {
        replyToCaller(bundle);
    }

    private void replyToCaller(Bundle bundle) {
        // 101 is the what that MainActivity's ActivityHandler listens for.
        Message makeMessage = Message.obtain(null, 101);
        makeMessage.setData(bundle);
        try {
            // A RemoteException means the caller's process is gone; the reply is printed and
            // dropped.
            activityMessenger.send(makeMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
