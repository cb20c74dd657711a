/*
 * Turns request codes into command objects, runs them against the shared PaymentClient and hands
 * results back to the service handler as Bundles. A JioMessenger wrapping this controller receives
 * the device library's callbacks. handleResponse passes the JSON to the single pending command,
 * and handleDeviceId records the dongle connection status and reports it as an ATTACH_DEVICE
 * reply. Only one command is pending at a time: a second performTransaction before a response
 * replaces the first, and that response is then parsed by the newer command.
 */
package com.rennero.library.payment.reliancejiopay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.rennero.library.payment.reliancejiopay.command.BarcodeCommand;
import com.rennero.library.payment.reliancejiopay.command.BaseCommand;
import com.rennero.library.payment.reliancejiopay.command.CreditCardCommand;
import com.rennero.library.payment.reliancejiopay.command.MapDeviceCommand;
import com.rennero.library.payment.reliancejiopay.command.MerchantProfileCommand;
import com.rennero.library.payment.reliancejiopay.command.NotifierCommand;
import com.rennero.library.payment.reliancejiopay.command.RefundCommand;

import java.util.Map;

public class JioController implements PaymentHandler {

    private final String TAG = "JioController";

    private final PaymentClient paymentClient;
    private final Context context;
    private final RalnoRoServiceHandler ralnoRoServiceHandler;
    /**
     * Set by performTransaction and cleared once its response is delivered; null means no request
     * is waiting.
     */
    private BaseCommand paymentCommand;


    public JioController(Context serviceApplication, RalnoRoServiceHandler ralnoRoServiceHandler, Context connectorInstance) {
        JioMessenger jioMessenger = new JioMessenger(this);
        // When a connector context is given, the device library is built on it; the application
        // context is still kept for strings and preferences.
        if (connectorInstance != null) {
            paymentClient = PaymentClient.getInstance(jioMessenger, connectorInstance);
        } else {
            paymentClient = PaymentClient.getInstance(jioMessenger, serviceApplication);
        }

        this.context = serviceApplication;
        this.ralnoRoServiceHandler = ralnoRoServiceHandler;
    }

    @Override
    public void handleResponse(String jsonInString) {
        Log.d(TAG, "handleResponse");
        // A response that arrives with no pending command is dropped without a reply.
        if (paymentCommand != null) {
            Bundle bundle = paymentCommand.handleResponse(jsonInString);
            ralnoRoServiceHandler.paymentResponse(bundle);
            // Cleared so a repeated callback cannot reach the same command twice.
            paymentCommand = null;
        }
    }

    @Override
    public void handleDeviceId(String deviceId) {
        // A null id only clears the connection flag and sends no reply. An empty id is the timeout
        // that PaymentClient.startRetry signals, and any other id counts as connected.
        if (deviceId == null) {
            paymentClient.setDeviceConnectionStatus(false);
        } else if (deviceId.equals(Constants.EMPTY_STRING)) {
            deviceConnectionEstablished(false);
        } else {
            deviceConnectionEstablished(true);
        }
    }

    /**
     * Besides setting the flag, sends the caller a Bundle with STATUS, a text message and
     * REQUEST_TYPE ATTACH_DEVICE. For the timeout case that is STATUS false with the
     * device_taking_too_long string.
     */
    private void deviceConnectionEstablished(boolean status) {
        paymentClient.setDeviceConnectionStatus(status);
        Bundle bundle = new Bundle();
        bundle.putBoolean(PaymentConstants.ResponseKeys.STATUS, status);
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE, getConnectionMessageFromConnectionStatus(status));
        bundle.putInt(PaymentConstants.ResponseKeys.REQUEST_TYPE, Constants.RequestCodes.ATTACH_DEVICE);
        ralnoRoServiceHandler.paymentResponse(bundle);
    }

    private String getConnectionMessageFromConnectionStatus(boolean status) {
        if (status)
            return context.getString(R.string.connection_success);
        else
            return context.getString(R.string.device_taking_too_long);
    }

    public void performTransaction(int requestType, Map<String, String> parameters) {
        Log.d(TAG, "performTransaction: ");
        paymentCommand = getCommandInstance(requestType);
        paymentCommand.execute(paymentClient, parameters);
    }

    @NonNull
    private BaseCommand getCommandInstance(int requestType) {
        BaseCommand paymentCommand;
        switch (requestType) {
            case Constants.RequestCodes.SEND_NOTIFICATION:
                paymentCommand = new NotifierCommand(getSharedPrefs());
                break;
            case Constants.RequestCodes.BARCODE:
                paymentCommand = new BarcodeCommand(getSharedPrefs());
                break;
            case Constants.RequestCodes.CREDIT_CARD:
                paymentCommand = new CreditCardCommand(getSharedPrefs());
                break;
            case Constants.RequestCodes.MAP_DEVICE:
                paymentCommand = new MapDeviceCommand(getSharedPrefs());
                break;
            case Constants.RequestCodes.REFUND_AMOUNT:
                paymentCommand = new RefundCommand(getSharedPrefs());
                break;
            case Constants.RequestCodes.MERCHANT_PROFILE:
            // Any code without its own case, ATTACH_DEVICE included, lands here, so an unknown
            // request silently becomes a merchant profile request.
            default:
                paymentCommand = new MerchantProfileCommand(getSharedPrefs());
                break;
        }
        return paymentCommand;
    }

    public SharedPreferences getSharedPrefs() {
        // The preference file is named by the app_name string. PaymentClient.performTransaction
        // reads serverUrl from the same file, so commands and the client share these settings.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public void connectToDevice() {
        paymentClient.connectToDevice();
    }

}
