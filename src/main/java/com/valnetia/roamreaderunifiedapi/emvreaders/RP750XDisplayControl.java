/*
 * Drives the RP750X display by building hex command strings, wrapping each in a LandiCommandSender
 * with the device manager's timeout and sending it over the communication manager, with a
 * LandiCommandHandler posting the reply back. Clearing, backlight on or off, display mode and text
 * writing send commands to the reader. Backlight level and screensaver requests are answered
 * straight away with a NOT_SUPPORTED_BY_READER error and never reach the reader.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;

final class RP750XDisplayControl implements DisplayControl {
    private RP750XDeviceManager deviceManager;
    private CommunicationManagerBase communicationManager;

    public RP750XDisplayControl(RP750XDeviceManager deviceManager, CommunicationManagerBase communicationManager) {
        this.deviceManager = deviceManager;
        this.communicationManager = communicationManager;
    }

    /**
     * Sends the fixed clear command FF04000000 as a DisplayControl command.
     */
    @Override
    public final void clearDisplay(DeviceResponseHandler responseHandler) {

        // Create command handler
        LandiCommandHandler handler = new LandiCommandHandler(deviceManager, responseHandler);

        // Create command sender
        LandiCommandSender sender = new LandiCommandSender(Command.DisplayControl,
                "FF04000000", deviceManager.mTimeout);

        // Send the command
        deviceManager.getActivatedDeviceIdentifier();
        sender.send(communicationManager, handler);
    }


    @Override
    public final void enableBackLight(boolean enable, DeviceResponseHandler responseHandler) {

        // Create listener
        LandiCommandHandler handler = new LandiCommandHandler(deviceManager, responseHandler);

        // Create command
        String command = "FF0400";
        // Backlight on ends in 0300 and off in 0200, giving FF04000300 or FF04000200.
        if (enable) command += "0300";
        else command += "0200";

        // Create command sender
        LandiCommandSender sender = new LandiCommandSender(Command.DisplayControl,
                command, deviceManager.mTimeout);

        // Send the command
        deviceManager.getActivatedDeviceIdentifier();
        sender.send(communicationManager, handler);
    }

    /**
     * Backlight level control is answered with an error, so the enable flag and the level are
     * ignored.
     */
    @Override
    public final void setBackLightControl(boolean enable, byte level, DeviceResponseHandler responseHandler) {

        // Prepare response
        EnumMap response = new EnumMap(Parameter.class);
        response.put(Parameter.Command, Command.DisplayControl);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);

        // Post response on UI thread
        deviceManager.postResponseOnUiThread(responseHandler, response);
    }

    @Override
    public final void setDisplayMode(String command, DeviceResponseHandler responseHandler) {

        // Create command handler
        LandiCommandHandler handler = new LandiCommandHandler(deviceManager, responseHandler);

        // Create command
        String command1 = String.format("FF040012%s0100", command);

        // Create command sender
        LandiCommandSender sender = new LandiCommandSender(Command.DisplayControl,
                command1, deviceManager.mTimeout);

        // Send the command
        deviceManager.getActivatedDeviceIdentifier();
        sender.send(communicationManager, handler);
    }

    /**
     * Answered with NOT_SUPPORTED_BY_READER, the same as stopScreensaver.
     */
    @Override
    public final void startScreensaver(DeviceResponseHandler responseHandler) {


        // Prepare response
        EnumMap response = new EnumMap(Parameter.class);
        response.put(Parameter.Command, Command.DisplayControl);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);

        // Post response on UI thread
        deviceManager.postResponseOnUiThread(responseHandler, response);
    }

    @Override
    public final void stopScreensaver(DeviceResponseHandler responseHandler) {


        // Prepare response
        EnumMap response = new EnumMap(Parameter.class);
        response.put(Parameter.Command, Command.DisplayControl);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);

        // Post response on UI thread
        deviceManager.postResponseOnUiThread(responseHandler, response);
    }

    /**
     * Writes text at x, y. The text is expected as hex digits, because its length byte counts two
     * characters per byte.
     */
    @Override
    public final void writeText(int x, int y, DisplayTextCharset charset, String text, DeviceResponseHandler responseHandler) {

        // Create command handler
        LandiCommandHandler handler = new LandiCommandHandler(deviceManager, responseHandler);

        // Create command
        StringBuilder command1 = new StringBuilder("FF0500");
        // Only EMVL1 (00) and EMVL2 (01) add a charset byte; any other charset adds nothing here.
        if (charset == DisplayTextCharset.EMVL1) {
            command1.append("00");
        } else if (charset == DisplayTextCharset.EMVL2) {
            command1.append("01");
        }

        // Add tag length
        command1.append(String.format("%02X", 2 + (text.length() / 2)));

        // Add X, Y coordinates
        command1.append(String.format("%02X%02X", x, y));

        // Add text
        command1.append(text);

        // Add string ending
        command1.append("00");

        // Create command sender
        LandiCommandSender sender = new LandiCommandSender(Command.DisplayText,
                command1.toString(), deviceManager.mTimeout);

        // Send the command
        deviceManager.getActivatedDeviceIdentifier();
        sender.send(communicationManager, handler);
    }
}
