/*
 * Test screen that drives the payment service through Android Messengers. It starts, stops and
 * binds to the service, and sends requests as Messages whose what is a RequestCodes value.
 * Amounts, scan data or reference numbers go in the data Bundle, and the activity's own Messenger
 * goes in replyTo. Replies come back to ActivityHandler as message 101 and are shown as toasts and
 * logged. Requests are sent only while bound; binding is asynchronous, so actions tapped before
 * onServiceConnected are dropped.
 */
package com.rennero.library.payment.reliancejiopay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rennero.library.payment.reliancejiopay.linkdevice.LinkDeviceActivity;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {

    private Messenger mBoundServiceMessenger;
    /**
     * Passed as replyTo on every request; the service handler stores it and sends later replies
     * through it.
     */
    private Messenger activityHandler = new Messenger(new ActivityHandler(this));
    private boolean mServiceConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * The explicit action and package identify the service. Started this way with no extras,
     * onStartCommand goes foreground but opens no linking screen, because there is no
     * CONNECTION_TYPE.
     */
    public void startPayService(View view) {
        Intent intent = new Intent();
        intent.setAction("com.rennero.library.payment.reliancejiopay.RalnoRoService");
        intent.setPackage("com.rennero.library.payment.reliancejiopay");
        startService(intent);
    }

    public void sendData(View view) {
        EditText barcodeData = (EditText) findViewById(R.id.barcodeData);
        EditText amountBarcode = (EditText) findViewById(R.id.barcodeAmount);
        Bundle bundle = new Bundle();
        bundle.putString(RalnoRoServiceHandler.SCAN_DATA, barcodeData.getText().toString());
        bundle.putString(RalnoRoServiceHandler.AMOUNT, amountBarcode.getText().toString());
        makeTransaction(Constants.RequestCodes.BARCODE, bundle);
    }

    private void makeTransaction(int requestCode, Bundle bundle) {
        if (mServiceConnected) {
            try {
                // The what of 101 given here is replaced on the next line by the request code,
                // which is the value the service switches on.
                Message msg = Message.obtain(null, 101, 0, 0);
                msg.what = requestCode;
                // When no bundle is set, the service's getData yields an empty Bundle, so for
                // example the amount defaults to "0.0" there.
                if (bundle != null)
                    msg.setData(bundle);
                msg.replyTo = activityHandler;
                mBoundServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPayService(View view) {
        // Unbinding first matters: a service still bound with BIND_AUTO_CREATE keeps running after
        // stopService, so skipping this would leave it alive.
        if (mServiceConnected) {
            unbindService(mServiceConnection);
            mServiceConnected = false;
        }

        Intent intent = new Intent();
        intent.setAction("com.rennero.library.payment.reliancejiopay.RalnoRoService");
        intent.setPackage("com.rennero.library.payment.reliancejiopay");
        stopService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding so the destroyed activity does not leak its ServiceConnection.
        if (mServiceConnected) {
            unbindService(mServiceConnection);
            mServiceConnected = false;
        }
    }

    public void attachService(View view) {
        Intent startIntent = new Intent();
        startIntent.setAction("com.rennero.library.payment.reliancejiopay.RalnoRoService");
        startIntent.setPackage("com.rennero.library.payment.reliancejiopay");
        // BIND_AUTO_CREATE creates the service if needed; its onBind sets up the handler whose
        // binder arrives in onServiceConnected.
        bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // When the service process dies, the messenger is dropped so makeTransaction stops
            // sending until a new bind succeeds.
            mBoundServiceMessenger = null;
            mServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBoundServiceMessenger = new Messenger(service);
            mServiceConnected = true;
        }
    };

    public void setupDevice(View view) {
        makeTransaction(Constants.RequestCodes.MAP_DEVICE, null);
    }

    public void updateToken(View view) {
        Intent intentDevice = new Intent(MainActivity.this, LinkDeviceActivity.class);
        // Goes straight to LinkDeviceActivity with TOKEN_UPDATE; the service is not involved.
        intentDevice.putExtra(Constants.KEYS.REQUEST_TYPE, Constants.TOKEN_UPDATE);
        startActivity(intentDevice);

    }

    public void updateMerchantDetails(View view) {
        makeTransaction(Constants.RequestCodes.MERCHANT_PROFILE, null);
    }

    public void makeCardTransaction(View view) {
        EditText amountNumber = (EditText) findViewById(R.id.barcodeAmount);
        Bundle bundle = new Bundle();
        bundle.putString(RalnoRoServiceHandler.AMOUNT, amountNumber.getText().toString());
        makeTransaction(Constants.RequestCodes.CREDIT_CARD, bundle);
    }

    /**
     * ATTACH_DEVICE starts the dongle connection in the service. Success or timeout comes back
     * later as a 101 reply with STATUS and RESPONSE_MESSAGE.
     */
    public void attachDevice(View view) {
        Bundle bundle = new Bundle();
        makeTransaction(Constants.RequestCodes.ATTACH_DEVICE, bundle);
    }

    public void refundTransaction(View view) {
        EditText refundNumber= (EditText)findViewById(R.id.refund_no);

        EditText amountNumber = (EditText) findViewById(R.id.barcodeAmount);
        Bundle bundle = new Bundle();
        bundle.putString(RalnoRoServiceHandler.AMOUNT, amountNumber.getText().toString());
        // The service moves this value into the refund map under "rrno".
        bundle.putString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER,refundNumber.getText().toString());
        makeTransaction(Constants.RequestCodes.REFUND_AMOUNT, bundle);

    }


    /**
     * Static, with a weak reference, so queued replies do not keep a finished activity in memory.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<MainActivity> activity;

        public ActivityHandler(MainActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // A reply that comes after the activity is gone is dropped.
                    if (activity.get() == null) {
                        break;
                    }
                    Bundle bundle = msg.getData();
                    // String concatenation turns missing entries into the text null. A
                    // connection-timeout reply, which carries only STATUS and RESPONSE_MESSAGE,
                    // shows as false, then null, the message and null again.
                    activity.get().showMessage(bundle.getBoolean(PaymentConstants.ResponseKeys.STATUS) + bundle.getString(PaymentConstants.ResponseKeys.RESPONSE_CODE) + bundle.getString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE) + bundle.getString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER));
                    activity.get().showMessage(bundle.getString(PaymentConstants.ResponseKeys.ORIGINAL_PAYLOAD));
                    Log.d("TAG", "Code: " + bundle.getString(PaymentConstants.ResponseKeys.RESPONSE_CODE));
                    Log.d("TAG", "Message: " + bundle.getString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE));
                    Log.d("TAG", "Reference Number: " + bundle.getString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER));
                    Log.d("TAG", "Original Payload: " + bundle.getString(PaymentConstants.ResponseKeys.ORIGINAL_PAYLOAD));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void showMessage(String message) {
        // A reply may carry no ORIGINAL_PAYLOAD, and a null message is skipped.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
