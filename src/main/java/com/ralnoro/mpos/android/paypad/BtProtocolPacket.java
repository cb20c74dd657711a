/*
 * Builds outgoing frames as hex strings and sends them to the device over Bluetooth or USB serial.
 * sendRequestParams and sendResponseParams each lay out the address byte, a two-byte length, the
 * command ID, the payload and a CRC32 checksum. They then pass the string to
 * createBtProtocolPacket, which converts it to bytes and picks the transport from
 * Utilities.usb_bt. setConfigListner should run before any send, because every send re-registers
 * the stored listener with DeviceResponse, which parses the replies. The listener field is static,
 * so all instances share it.
 */
package com.ralnoro.mpos.android.paypad;

import com.ralnoro.android.usbserial.util.SerialInputOutputManager;
import com.ralnoro.mpos.android.BluetoothService;
import com.ralnoro.mpos.android.BluetoothServiceStart;
import com.ralnoro.mpos.android.contract.IPaypadListener;
import com.ralnoro.mpos.android.utils.Crc32;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.Utilities;

public class BtProtocolPacket {
    private static BtProtocolPacket instance;

    private String packetHex;
    private static IPaypadListener paypadListener;
    public boolean usbConnected=false;

    public BtProtocolPacket(){

    }

    public static BtProtocolPacket getInstance(){
        if(instance == null)
            instance = new BtProtocolPacket();
        return instance;
    }

    private String protocolFlag = "80";

    private SerialInputOutputManager serialManager;

    public void createBtProtocolPacket(String dataHex){
        try {

            // Done before each write so that DeviceResponse reports the reply to the listener last
            // given to setConfigListner, even if another one was registered on it since.
            DeviceResponse.getInstance().registerCallbackResponse(paypadListener);
            // send packet over bluetooth or USB serial
            if (Utilities.usb_bt) {
                BluetoothService.writeBluetoothSocket(DataTypeConverter.hexStringToByteArray(dataHex));
            } else {
                // One manager reads the port, on a thread of its own, for as long as it is open;
                // each send only writes.
                if (serialManager == null || serialManager.getPort() != Utilities.dPort) {
                    // The port is compared by reference, so only a change of the Utilities.dPort
                    // object creates a new manager and reader thread.
                    serialManager = new SerialInputOutputManager(Utilities.dPort);
                    new Thread(serialManager).start();
                }
                serialManager.writeAsync(DataTypeConverter.hexStringToByteArray(dataHex));
            }
        }catch(Exception e){
            // Any exception from conversion or writing is only printed, and callers get no sign
            // that a send failed.
            e.printStackTrace();
        }
    }

    /**
     * The length counts the bytes after the length field up to the checksum, with each hex string
     * halved. ID "0003" with an empty payload gives 2, and with payload "0102" it gives 4.
     */
    public void sendRequestParams(String commandMessageId, String messageInJopayBinary){
        int requestMessageLength = 0;
        if (messageInJopayBinary.length() == 0){
            requestMessageLength = (commandMessageId.length())/2;
        }else{
            requestMessageLength = (commandMessageId.length())/2 + (messageInJopayBinary.length())/2;
        }

        byte[] array = new byte[2];
        // Big-endian over two bytes, keeping only the low 16 bits, so lengths above 65535 wrap.
        array[0] = (byte) (requestMessageLength >> 8);
        array[1] = (byte) (requestMessageLength);

        if( Utilities.usb_bt) {
            packetHex = KpcProtocol.BTREQUEST;
        }else{
            packetHex = KpcProtocol.USBREQUEST;
        }

        packetHex += DataTypeConverter.byteArrayToHexString(array);
        packetHex += commandMessageId;
        packetHex += messageInJopayBinary;
        // The CRC32 covers the whole frame built so far, address byte included. DeviceResponse
        // recomputes it over the same span and reads the last 8 hex characters as the checksum.
        String checkSum = new Crc32().getcrc32Checksum(packetHex);

        packetHex += checkSum;

        createBtProtocolPacket(packetHex);
    }

    public void sendResponseParams(String responseMessageReferenceId, String responseInJopayBinary){
        int responseMessageLength = 0;
        // AUTOUPDATE_DATETIME counts one extra byte for protocolFlag, even with an empty payload:
        // a 14-byte payload gives 14 + 2 + 1 = 17.
        if (responseInJopayBinary.length() == 0 && !responseMessageReferenceId.equalsIgnoreCase(KpcProtocol.REQUEST_RESPONSE.AUTOUPDATE_DATETIME)){
            responseMessageLength = (responseMessageReferenceId.length())/2;
        }else if(responseMessageReferenceId.equalsIgnoreCase(KpcProtocol.REQUEST_RESPONSE.AUTOUPDATE_DATETIME) ){
            responseMessageLength = ((responseInJopayBinary.length())/2 +
                    (responseMessageReferenceId.length())/2 + 1);
        }
        else{
            responseMessageLength = (responseInJopayBinary.length())/2 + (responseMessageReferenceId.length())/2;
        }

        byte[] array = new byte[2];
        array[0] = (byte) (responseMessageLength >> 8);
        array[1] = (byte) (responseMessageLength);

        if( Utilities.usb_bt) {
            packetHex = KpcProtocol.BTRESPONSE;
        }else{
            packetHex = KpcProtocol.USBRESPONSE;
        }

        packetHex += DataTypeConverter.byteArrayToHexString(array);
        packetHex += responseMessageReferenceId;
        if(responseMessageReferenceId.equalsIgnoreCase(KpcProtocol.REQUEST_RESPONSE.AUTOUPDATE_DATETIME)) {
            packetHex += protocolFlag;
        }
        packetHex += responseInJopayBinary;
        String checkSum = new Crc32().getcrc32Checksum(packetHex);

        packetHex += checkSum;

        createBtProtocolPacket(packetHex);
    }

    /**
     * register callback to get bluetooth response
     *
     * @param listner
     */
    public void setConfigListner(IPaypadListener listner) {
        // The same listener goes to BluetoothService, BluetoothServiceStart, DeviceResponse and the static field reused
        // on every send.
        BluetoothService.iPaypadListener = listner;
        BluetoothServiceStart.iPaypadListener = listner;
        DeviceResponse.getInstance().registerCallbackResponse(listner);
        paypadListener = listner;
    }
}
