package com.ralnoro.mpos.android;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.ralnoro.mpos.android.contract.IBleConnection;
import com.ralnoro.mpos.android.contract.IPaypadListener;
import com.ralnoro.mpos.android.paypad.BtProtocolPacket;
import com.ralnoro.mpos.android.paypad.DeviceResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.LogUtils;
import com.ralnoro.mpos.android.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Most state is static, so the static writeBluetoothSocket and the worker thread in onHandleIntent
 * share it. The worker blocks in listenBluetoothSocket until Utilities.stopListening becomes true
 * or the socket fails.
 */
public class BluetoothService extends IntentService {
    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Seconds field (0 to 59) of the last non-empty read; -1 means no receive is in progress.
     */
    public static int currentSecond = -1;
    public static int lastSecond = 0;
    public static boolean isFirstCalled = true;
    public static IBleConnection response;
    public static IPaypadListener iPaypadListener;
    public static boolean btState;
    static BluetoothSocket socket = null;
    static BtProtocolPacket protocolPacket = BtProtocolPacket.getInstance();
    private static OutputStream outputStream = null;
    private static boolean isPartialPacket = false;
    private static byte[] lengthBytes = new byte[2];
    private static int expectedLength;
    private static ByteArrayBuffer receiveBuffer;
    private static BluetoothService bluetoothService;
    CountDownTimer timer;
    public boolean isWrite;
    private final BroadcastReceiver connectionReceiver = new BtStateHandler(
            this);
    private BluetoothAdapter bluetoothAdapter = null;
    private InputStream inputStream = null;
    private boolean hasPendingHeader = false;
    private byte[] readBuffer = null;
    private byte[] pendingBytes = null;
    private DeviceResponse deviceResponse;
    // Remote Bluetooth device
    BluetoothDevice remoteDevice;

    public BluetoothService() {
        super("BluetoothService");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * @param bytes byte array
     * @return int value
     * @brief to convert a byte array to int in little-endian format
     */
    private static int bytesToIntLE(byte[] bytes) {
        // The first byte is least significant, and negative bytes map to 128 to 255: {0x34, 0x12}
        // gives 0x1234 = 4660.
        int iValue = 0;
        int shift = 0;
        for (int i = 0; i < bytes.length; i++) {
            iValue += (bytes[i] < 0 ? (256 + bytes[i]) : bytes[i]) << (8 * shift++);
        }
        return iValue;

    }

    /**
     * @brief To listen to an incoming socket
     */
    private void listenBluetoothSocket() {
        // The initial capacity is 150000 bytes, and ByteArrayBuffer grows if a frame exceeds it.
        receiveBuffer = new ByteArrayBuffer(150000);
        try {
            while (!Utilities.stopListening) {

                // Polls available() rather than blocking. An empty read produces a zero-length
                // array, so the loop keeps spinning and the else branch applies the idle timeout.
                inputStream = BluetoothService.socket.getInputStream();
                readBuffer = new byte[inputStream.available()];
                inputStream.read(readBuffer);

                // handle the data received on the socket
                if (readBuffer.length > 0) {
                    currentSecond = Calendar.getInstance().get(Calendar.SECOND);
                    LogUtils.write(
                            "PosBluetoothService",
                            " Data recieved is :: "
                                    + DataTypeConverter
                                    .byteArrayToHexString(readBuffer));

                    // extract the received payload length and validate
                    if (!isPartialPacket) {
                        // Bytes held back from an earlier short read are placed in front, so that
                        // the header is parsed from the start of the frame.
                        if (hasPendingHeader) {
                            readBuffer = ByteBuffer
                                    .allocate(pendingBytes.length
                                            + readBuffer.length)
                                    .put(pendingBytes).put(readBuffer).array();
                        }
                        hasPendingHeader = false;
                        // The header needs more than 8 bytes. Bytes 1 and 2 hold the length high
                        // byte first, so 0x01 0x2C gives 300.
                        if (readBuffer.length > 8) {
                            lengthBytes[1] = readBuffer[1];
                            lengthBytes[0] = readBuffer[2];
                            expectedLength = bytesToIntLE(lengthBytes);
                            receiveBuffer.append(readBuffer, 0,
                                    readBuffer.length);
                            isPartialPacket = true;
                        } else {
                            hasPendingHeader = true;
                            pendingBytes = readBuffer;
                        }
                    } else {
                        LogUtils.write("PosBluetoothService",
                                "Second packet Recived  :");
                        receiveBuffer.append(readBuffer, 0, readBuffer.length);
                    }
                    // A frame is complete when the buffered total equals the declared length plus
                    // 7 bytes of framing, for example 307 bytes for length 300.
                    if (expectedLength == receiveBuffer.length() - 7) {
                        deviceResponse
                                .registerCallbackResponse(iPaypadListener);
                        deviceResponse.parseResponse(receiveBuffer);
                        receiveBuffer.clear();
                        receiveBuffer = new ByteArrayBuffer(150000);
                        isPartialPacket = false;
                        currentSecond = -1;
                    }
                } else {

                    // If more than one second (measured by the seconds field, counted across the
                    // minute) has passed since the last data, whatever is buffered goes to
                    // parseTimeElapsedData and the receive state is reset.
                    int sec = Calendar.getInstance().get(Calendar.SECOND);
                    int elapsedSeconds = (sec - currentSecond + 60) % 60;
                    if (currentSecond != -1) {

                        if (elapsedSeconds > 1) {
                            LogUtils.write("PosBluetoothService",
                                    currentSecond + "///" + sec);
                            LogUtils.write("PosBluetoothService", "Stopped");
                            currentSecond = -1;

                            if (receiveBuffer.length() != 0) {
                                deviceResponse
                                        .registerCallbackResponse(iPaypadListener);
                                deviceResponse.parseTimeElapsedData(receiveBuffer);
                            }

                            receiveBuffer.clear();
                            receiveBuffer = new ByteArrayBuffer(150000);
                            isPartialPacket = false;
                            hasPendingHeader = false;

                        }

                    }

                }
            }
        } catch (IOException e) {
            // On a read failure the partial-frame flag is cleared, the stream and socket are
            // closed, and the listener gets "Error".
            LogUtils.write("PosBluetoothService",
                    "IOException in listenBluetoothSocket :" + e);
            isPartialPacket = false;
            try {
                inputStream.close();
                BluetoothService.socket.close();
            } catch (IOException e1) {
            }
            btState = false;
            if (response != null)
                response.processBleconnection(btState, "Error");
        }

    }

    /**
     * An instance made with new here is outside the Android service lifecycle, so onCreate does
     * not run for it.
     */
    public static BluetoothService getInstance() {

        if (bluetoothService == null) {

            bluetoothService = new BluetoothService();

        }
        return bluetoothService;
    }

    /**
     * Big-endian four bytes, so 1 gives {0, 0, 0, 1}.
     */
    public static final byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >>> 16),
                (byte) (value >>> 8), (byte) value};
    }

    /**
     * @param data
     * @brief To write to Bluetooth Socket
     */
    public static void writeBluetoothSocket(byte[] data) {

        // Nothing is written while btState is false. A new write discards any half-received
        // response so that the reply starts a fresh frame.
        if (btState) {
            try {
                isPartialPacket = false;
                receiveBuffer = new ByteArrayBuffer(150000);
                if (data != null) {

                    outputStream = BluetoothService.socket.getOutputStream();

                    outputStream.write(data);
                }
            } catch (IOException e) {
                LogUtils.write("PosBluetoothService", "PinPad Socket lost:"
                        + e);

                // After a failed write, later writes are skipped until a connection sets btState
                // again.
                btState = false;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Not a bound service; it runs only through intents.
        return null;
    }

    @Override
    public void onCreate() {
        // Must be set before onHandleIntent runs, since the receive loop passes frames to
        // deviceResponse.
        deviceResponse = DeviceResponse.getInstance();

        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listen loop runs only while stopListening is false, so setting it to true ends that
        // loop.
        Utilities.stopListening = true;
        isWrite = true;
        try {
            // The receiver is registered only when a MAC address was supplied; unregistering a
            // receiver that was never registered throws, so the call is wrapped.
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new BtCloseTimer(30L, 30L).start();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LogUtils.write("PosBluetoothService",
                "Receive Pinpad request to establish connection");

        String strAddress = "";

        // Gets the MAC address from the intent
        if (intent != null) {
            strAddress = intent.getStringExtra(
                    "MAC");

        }

        // A missing or empty "MAC" extra skips connecting and leaves btState false.
        if (strAddress != null && !strAddress.equals("")) {
            try {
                remoteDevice = bluetoothAdapter.getRemoteDevice(strAddress);
                socket = remoteDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // A single unregisterReceiver call removes every filter registered here for
                // connectionReceiver.
                registerReceiver(connectionReceiver,
                        new IntentFilter(
                                BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
                registerReceiver(
                        connectionReceiver,
                        new IntentFilter(
                                BluetoothDevice.ACTION_ACL_CONNECTED));
                registerReceiver(
                        connectionReceiver,
                        new IntentFilter(
                                BluetoothDevice.ACTION_ACL_DISCONNECTED));
                registerReceiver(
                        connectionReceiver,
                        new IntentFilter(
                                BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                registerReceiver(
                        connectionReceiver,
                        new IntentFilter(
                                BluetoothDevice.ACTION_PAIRING_REQUEST));
                registerReceiver(
                        connectionReceiver,
                        new IntentFilter(
                                "android.bluetooth.device.action.PAIRING_CANCEL"));
            } catch (IOException e) {
                LogUtils.write("PosBluetoothService", "IOException :" + e);

                btState = false;
                if (response != null)
                    response.processBleconnection(btState, "Error");
                return;
            }

            // A running discovery slows an RFCOMM connect, so it is cancelled first.
            bluetoothAdapter.cancelDiscovery();
            try {
                LogUtils.write("Connect", "Connected");
                socket.connect();
                btState = true;
            } catch (IOException connectException) {
                try {
                    LogUtils.write("IOException: ",
                            connectException.getMessage());
                    socket.close();
                    btState = false;
                    if (response != null)
                        response.processBleconnection(btState, "Error");
                } catch (IOException closeException) {
                    LogUtils.write(
                            "PosBluetoothService",
                            "unable to close() socket during connection failure"
                                    + closeException);
                    btState = false;
                    if (response != null)
                        response.processBleconnection(btState, "Error");
                }
            }

            if (btState) {
                LogUtils.write("PosBluetoothService", "Bt status " + btState);
                // This must be cleared before listening, or the receive loop would exit at once.
                Utilities.stopListening = false;
                listenBluetoothSocket();
            }
        } else {
            LogUtils.write("PosBluetoothService", "BT MAC address is null");
            btState = false;
        }

    }

    public void registerCallbackResponse(IBleConnection response) {
        // Stored statically, so the callback applies to every instance.
        BluetoothService.response = response;
    }

}
