package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Wrapper for the byte[] received from the card reader: the trailing two bytes are the
 * status word, anything before them is the response data.
 */
final class ApduResponse {

    private byte[] data = null;
    private String statusWord = null;
    private String dataHex = null;

    public ApduResponse(byte[] response) throws InvalidResponseException {
        // At least the two status word bytes are needed.
        if (response == null || response.length < 2) {
            LogUtils.write("LandiResponse", "");
            throw new InvalidResponseException("Invalid data");
        }
        byte[] sw = new byte[2];

        // With exactly two bytes, data and dataHex stay null. For example, {0x01, 0x90, 0x00}
        // gives data {0x01} and status word "9000".
        if (response.length > 2) {
            data = new byte[response.length - 2];
            System.arraycopy(response, 0, data, 0, response.length - 2);
            dataHex = LandiCommandHandler.bytesToHex(data);
        }
        sw[0] = response[response.length - 2];
        sw[1] = response[response.length - 1];
        statusWord = LandiCommandHandler.bytesToHex(sw);
    }

    public final String getStatusWord() {
        return statusWord;
    }

    public final byte[] getData() {
        return data;
    }

    public final String getDataHex() {
        return dataHex;
    }

    public final boolean isSuccess() {
        // Only the exact status word "9000" is success.
        return "9000".equals(statusWord);
    }
}
