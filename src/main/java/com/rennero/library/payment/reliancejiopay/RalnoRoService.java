/*
 * Android service that hosts the payment request handler. Binding returns a Messenger over
 * RalnoRoServiceHandler; starting puts the service in the foreground with an ongoing notification
 * and may open the device-linking screen. Both entry points call initializeHandler, so whichever
 * comes first makes the handler and messenger, and both share them afterwards.
 */
package com.rennero.library.payment.reliancejiopay;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.rennero.library.payment.reliancejiopay.linkdevice.LinkDeviceActivity;

public class RalnoRoService extends Service {

    public static final String TAG = "RalnoRoService";
    /**
     * Passed to startForeground, which requires a nonzero id.
     */
    public static int FOREGROUND_SERVICE_ID = 101;
    private RalnoRoServiceHandler serviceHandler;
    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Bound to the service");
        initializeHandler();
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "started service");
        initializeHandler();
        Notification notification = buildDrawerNotification();
        startForeground(FOREGROUND_SERVICE_ID, notification);

        // After a START_STICKY restart the intent can be null, hence this guard. A missing
        // CONNECTION_TYPE reads as an empty string and opens nothing.
        if (intent != null && intent.getExtras() != null) {
            String connectionType = intent.getExtras().getString(Constants.KEYS.CONNECTION_TYPE, "");
            showMerchantDetailsUI(connectionType);
        }

        return START_STICKY;
    }

    private void showMerchantDetailsUI(String connectionType) {
        if (Constants.KEYS.WALLET.equals(connectionType)) {
            Intent intentWallet = new Intent(RalnoRoService.this, LinkDeviceActivity.class);
            intentWallet.putExtra(Constants.KEYS.REQUEST_TYPE, Constants.WALLET_UPDATE);
            // NEW_TASK is required when a service, which has no task of its own, starts an
            // activity.
            intentWallet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentWallet);
        } else if (Constants.KEYS.DEVICE.equals(connectionType)) {
            Intent intentDevice = new Intent(RalnoRoService.this, LinkDeviceActivity.class);
            intentDevice.putExtra(Constants.KEYS.REQUEST_TYPE, Constants.DEVICE_UPDATE);
            intentDevice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentDevice);
        }
    }

    private void initializeHandler() {
        if (serviceHandler == null || messenger == null) {
            // connectorInstance is read only here. If LinkDeviceActivity has not set it yet,
            // JioController builds the device client on the application context for the life of
            // this handler.
            serviceHandler = new RalnoRoServiceHandler(this, getApplicationContext(), LinkDeviceActivity.connectorInstance);
            messenger = new Messenger(serviceHandler);
        }
    }

    private Notification buildDrawerNotification() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.payment_device);
        // setOngoing keeps the user from swiping the notification away while the service runs.
        return new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.jio_money))
                .setContentText(getString(R.string.payment_service_running))
                .setTicker(getString(R.string.payment_device))
                .setSmallIcon(R.drawable.payment_device)
                .setLargeIcon(icon)
                .setOngoing(true).build();
    }
}
