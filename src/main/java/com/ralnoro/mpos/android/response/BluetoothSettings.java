/*
 * Converts a device reply with hexStringToString, splits the text at each "|", and keeps the
 * pieces as a Bluetooth name and MAC address when exactly two are present. Both fields are public
 * and have setters, so callers may also overwrite them later.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class BluetoothSettings implements IResponse {

    public String bluetoothName;
    public String macAddress;


    public BluetoothSettings(String responseString) {
        String data = DataTypeConverter.hexStringToString(responseString);
        String delims = "\\|";
        String[] tokens = data.split(delims);
        System.out.println("split data: "+tokens.length);
        for (int len = 0; len < tokens.length; len++) {
            System.out.println("BT Data is " + tokens[len]);
        }
        // Any other count, such as a reply without the address, leaves both fields null; split
        // drops trailing empty fields before they are counted.
        if (tokens.length==2) {
            bluetoothName = tokens[0];
            macAddress = tokens[1];
        }

    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getMacAddress() {
        return macAddress;}

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }





}
