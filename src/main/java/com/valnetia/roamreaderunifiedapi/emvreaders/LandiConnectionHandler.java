/*
 * Receives link-level events from the Landi communication layer for a LandiReader: errors close
 * the device, while progress, received data, send confirmations and timeouts are only logged.
 * Received bytes are parsed as an APDU reply just to log its data length or status word.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

final class LandiConnectionHandler implements CommunicationCallBack {

    private LandiReader reader = null;

    LandiConnectionHandler(LandiReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        LogUtils.write("LandiReader", "LandiReaderConnectionHandler::onError::" + ErrorCode.getEnum(errorCode) + "::message::" + errorMessage);
        // Any link error closes the device, passing the error text on as the reason.
        reader.startCloseDeviceTask(errorMessage);
    }

    @Override
    public final void onProgress(byte[] data) {
        LogUtils.write("LandiReader", "LandiReaderConnectionHandler::onProgress::" + LandiCommandHandler.bytesToHex(data));
    }

    @Override
    public final void onReceive(byte[] data) {
        LogUtils.write("LandiReader", "LandiReaderConnectionHandler::onReceive::");
        try {
            ApduResponse apduResponse = new ApduResponse(data);
            // A success reply logs the length of its data. Any other reply logs only its status word.
            if (apduResponse.isSuccess()) {
                String responseMessage = apduResponse.getDataHex();
                // The data is hex with two characters per byte, so halving gives the byte count:
                // 20 characters log as 10.
                LogUtils.write("LandiReader", "LandiReaderConnectionHandler::onReceive::length::" + responseMessage.length() / 2);
            } else {
                String responseMessage = apduResponse.getStatusWord();
                LogUtils.write("LandiReader", "LandiReaderConnectionHandler::onReceive::" + responseMessage);
            }
        } catch (Exception e) {
            // A reply that fails to parse is only logged; nothing is forwarded to the reader.
            LogUtils.write("LandiReader", e);
        }
    }

    @Override
    public final void onSendOK() {
        LogUtils.write("LandiReader", "LandiReaderConnectionHandler::onSendOK::");
    }

    @Override
    public final void onTimeout() {
        LogUtils.write("LandiReader", "LandiReaderConnectionHandler::onTimeout::");
    }
}
