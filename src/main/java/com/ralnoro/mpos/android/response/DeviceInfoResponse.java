/*
 * Parses a "|"-separated reply, converted with hexStringToString, whose fields in order are device
 * name, sgtin, firmware version and BSP version. The constructor then passes the sgtin to
 * setSerialNum, which builds a short serial number for two sgtin lengths and otherwise leaves it
 * null. Fields missing from the reply stay null.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.LogUtils;

public class DeviceInfoResponse implements IResponse {
    private String deviceName;
    private String serialNum;
    private String firmwareVersion;
    private String bspVersion;
    private String sgtin;

    public DeviceInfoResponse(String responseString) {
        String data = DataTypeConverter.hexStringToString(responseString);
        String delims = "\\|";
        String[] tokens = data.split(delims);
        // A reply made only of separators yields no tokens and leaves every field null; a field
        // that is missing stays null.
        if (tokens.length != 0) {
            deviceName = tokens[0];
            firmwareVersion = tokens.length > 2 ? tokens[2] : null;
            bspVersion = tokens.length > 3 ? tokens[3] : null;
            sgtin= tokens.length > 1 ? tokens[1] : null;
            // A null sgtin makes setSerialNum throw inside its try block; the catch logs it and
            // serialNum stays null.
            setSerialNum(sgtin);

        }

    }

    public String getBspVersion() {
        return bspVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getSgtin() {
        return sgtin;
    }

    public void setSerialNum(String sgtin) {

        try {
            // For 38 characters the serial is a three-character model, characters 22 to 24 and
            // everything from character 29, so 3 + 3 + 9 = 15 characters.
            if (sgtin.length() == 38) {
                String md = sgtin.substring(4, 18);
                String version = sgtin.substring(22, 25);
                String seri = sgtin.substring(29);
                String model = "K02";

                // The 14 characters at positions 4 to 17 choose the model prefix; any other value
                // keeps the default K02.
                if (md.equalsIgnoreCase("08908003800028")) {
                    model = "K02";
                } else if (md.equalsIgnoreCase("08908003800011")) {
                    model = "K01";
                } else if (md.equalsIgnoreCase("08908003800035")) {
                    model = "K03";
                }

                serialNum = model + version + seri;
            } else if (sgtin.length() == 31) {
                // For 31 characters the serial is "KT", the four characters before the last "("
                // and the last nine; with no "(" the index is -1, substring throws and the catch
                // below logs it.
                int md1 = sgtin.lastIndexOf("(");
                String ver = sgtin.substring(md1 - 4, md1);
                String sno = sgtin.substring(sgtin.length() - 9);
                serialNum = "KT" + ver + sno;
            }

        } catch (Exception e) {
            LogUtils.write("DeviceInfo", "failed to get Device info");
        }
    }

}
