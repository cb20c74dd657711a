/*
 * Sends PIN-entry and key-click settings to the RP750X keypad as hex KeyPadControl commands over
 * the communication manager. Each PIN prompt packs the language code, KSN, key check value, a
 * zero-filled block, track data, a flag byte and a four-digit timeout into one value, then
 * prefixes its byte length and appends 00. Before sending, each method records a PIN type on this
 * control. LandiCommandHandler reads that type when the reply arrives to choose a PIN parser, or
 * none.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;

final class RP750XKeyPadControl extends KeyPadControl {

    private RP750XDeviceManager deviceManager;
    private CommunicationManagerBase communicationManager;

    public RP750XKeyPadControl(RP750XDeviceManager deviceManager, CommunicationManagerBase communicationManager) {
        this.deviceManager = deviceManager;
        this.communicationManager = communicationManager;
    }

    /**
     * Master-session PIN prompt under FF080009; the inputs are inserted as given.
     */
    @Override
    public final void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode code, String masterSessionPinKSN,
                                                                String masterSessionKCVPIN, String trackData, boolean flag, int timeout,
                                                                DeviceResponseHandler responseHandler) {
        // Create command
        StringBuilder command = new StringBuilder();

        // Add command prefix
        command.append("FF080009");

        // Add command data
        String sessionCommand = String.format("%s%s%s000000000000000000000000000000000000%s%02X%04X",
                code.getISO689CodeInHex(),
                masterSessionPinKSN,
                masterSessionKCVPIN,
                trackData,
                flag ? 0x01 : 0x00,
                timeout);

        // Append length of value, value and trailing 00
        command.append(String.format("%02X%s00", sessionCommand.length()/2, sessionCommand));

        // Create command handler
        LandiCommandHandler handler = new LandiCommandHandler(deviceManager, responseHandler);

        // Set PIN type
        this.setPinType(KeyPadControl.PIN_TYPE.MASTER_SESSION_PIN);

        // Create command sender
        LandiCommandSender sender = new LandiCommandSender(Command.KeyPadControl,
                command.toString(), deviceManager.mTimeout);

        // Send the command
        deviceManager.getActivatedDeviceIdentifier();
        sender.send(communicationManager, handler);

    }

    /**
     * TDES-block PIN prompt under FF080008, with an optional maximum PIN length field.
     */
    @Override
    public final void promptPinTDESBlockWithEncryptedPAN(LanguageCode code, String masterSessionPinKSN, String masterSessionKCVPIN, String trackData, String maxPINLength, boolean flag, int timeout, DeviceResponseHandler responseHandler) {

        // Validate inputs
        if ((timeout > 0xFFFF) || TextUtils.isEmpty(masterSessionPinKSN) || TextUtils.isEmpty(masterSessionPinKSN) || TextUtils.isEmpty(masterSessionKCVPIN) || TextUtils.isEmpty(trackData)) {

            // Prepare response
            EnumMap response = new EnumMap(Parameter.class);
            response.put(Parameter.Command, Command.KeyPadControl);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
            deviceManager.postResponseOnUiThread(responseHandler, response);
            return;
        }

        // Create command
        StringBuilder command = new StringBuilder("FF080008");

        String sessionCommand;

        // A non-empty maxPINLength is written as its byte count and then its hex value, so "0C"
        // gives 010C; otherwise 0000 takes that place.
        if (!TextUtils.isEmpty(maxPINLength)) {
            // Create command data
            sessionCommand = String.format("%s%s%s000000000000000000000000000000000000%s%02X%04X%02X%s",
                    code.getISO689CodeInHex(),
                    masterSessionPinKSN,
                    masterSessionKCVPIN,
                    trackData,
                    flag ? 0x01 : 0x00,
                    timeout,
                    maxPINLength.length() / 2,
                    maxPINLength);
        } else {
            // Create command data
            sessionCommand = String.format("%s%s%s000000000000000000000000000000000000%s%02X%04X0000",
                    code.getISO689CodeInHex(),
                    masterSessionPinKSN,
                    masterSessionKCVPIN,
                    trackData,
                    flag ? 0x01 : 0x00,
                    timeout);
        }

        // Same framing as the master-session prompt: byte length, value, trailing 00.
        command.append(String.format("%02X%s00", sessionCommand.length() / 2, sessionCommand));

        // Create command handler
        LandiCommandHandler handler = new LandiCommandHandler(deviceManager, responseHandler);

        // Set PIN type
        this.setPinType(KeyPadControl.PIN_TYPE.TDES_BLOCK_PIN);

        // Create command sender
        LandiCommandSender sender = new LandiCommandSender(Command.KeyPadControl,
                command.toString(), deviceManager.mTimeout);

        // Send the command
        deviceManager.getActivatedDeviceIdentifier();
        sender.send(communicationManager, handler);
    }

    /**
     * Press and release delays are each written as four hex digits followed by 00: 100 and 50 give
     * FF0800000064003200.
     */
    @Override
    public final void setClickFrequency(int paramPressDelay, int paramReleaseDelay, DeviceResponseHandler paramDeviceResponseHandler) {

        // Format parameters
        StringBuilder command = new StringBuilder();
        command.append(String.format("%04X%04X00", paramPressDelay, paramReleaseDelay));

        // Create command handler
        LandiCommandHandler handler = new LandiCommandHandler(deviceManager, paramDeviceResponseHandler);

        // No PIN is prompted, so the answer is not parsed as one
        this.setPinType(null);

        // Create command sender
        LandiCommandSender sender = new LandiCommandSender(Command.KeyPadControl,
                "FF080000" + command.toString(), deviceManager.mTimeout);

        // Send the command
        deviceManager.getActivatedDeviceIdentifier();
        sender.send(communicationManager, handler);
    }
}
