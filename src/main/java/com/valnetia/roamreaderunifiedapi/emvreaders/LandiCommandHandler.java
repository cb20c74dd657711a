/*
 * Turns reader callbacks for one sent command into EnumMap responses keyed by Parameter and posts
 * them to the caller's DeviceResponseHandler through the LandiReader's UI-thread methods. Each
 * callback starts a map with the Command and a ResponseCode, then adds fields by command. EMV
 * commands go through reader.parseCommandResponse with the reader's three DOL lists, and keypad
 * replies are parsed according to the PIN type the keypad control set before sending. Failures
 * that look like a lost connection post the error and then start closing the device. The static
 * hex helpers convert between byte arrays and uppercase hex strings.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

class LandiCommandHandler implements ResponseListener {

    private LandiReader reader = null;
    private DeviceResponseHandler responseHandler = null;
    /**
     * Extra entries copied into every success response after Command and ResponseCode are set, so
     * a key present here replaces those values; null adds nothing.
     */
    private EnumMap extraParams = null;
    /**
     * The command this handler was created for, which can differ from the command a callback
     * reports; EncryptedDataStatus replies are relabelled with it. Null when built with the
     * two-argument constructor.
     */
    private Command command;

    /**
     * Handler with no originating command and no extra parameters, as the display and keypad
     * controls create it.
     */
    LandiCommandHandler(LandiReader reader, DeviceResponseHandler responseHandler) {
        this(reader, null, null, responseHandler);
    }

    LandiCommandHandler(LandiReader reader, Command command, EnumMap extraParams, DeviceResponseHandler responseHandler) {
        this.reader = reader;
        this.responseHandler = responseHandler;
        this.command = command;
        this.extraParams = extraParams;
    }

    /**
     * Renders each byte as two uppercase hex digits, masking with 0xFF so negative bytes come out
     * as 80 to FF; {0x0A, (byte) 0xFF} gives "0AFF". An empty array gives "", and a null array
     * throws inside the try, is logged and also yields "".
     */
    static String bytesToHex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (int j = 0; j < bytes.length; j++) {
                String str = Integer.toHexString(0xFF & bytes[j]);
                // Pads single digits: 0x0A gives "a", which becomes "0a" here and "0A" after
                // upper-casing.
                if (str.length() < 2) str = "0" + str;
                hex.append(str);
            }
            return hex.toString().toUpperCase();
        } catch (Exception e) {
            LogUtils.write("ByteUtil", e);
        }
        return "";
    }

    /**
     * Maps one hex digit in either case to 0 to 15; any other character gives -1, which hexToBytes
     * treats as invalid.
     */
    private static byte parseHexNibble(char c) {
        if ((c >= '0') && (c <= '9')) return (byte) (c - '0');
        if ((c >= 'a') && (c <= 'f')) return (byte) (10 + (c - 'a'));
        if ((c >= 'A') && (c <= 'F')) return (byte) (10 + (c - 'A'));
        return -1;
    }

    /**
     * Parses pairs of hex digits into bytes; returns null for null input, odd length or any
     * non-hex character, and an empty list for an empty string. "1aF0" gives [0x1A, (byte) 0xF0].
     */
    static List<Byte> hexToBytes(String str) {
        List<Byte> lst = null;
        if (null == str) {
            return lst;
        } else if (str.length() % 2 != 0) {
            return lst;
        }
        lst = new ArrayList(str.length() / 2);
        for (int i = 0; i < str.length() / 2; i++) {
            char char1 = str.charAt(i * 2);
            char char2 = str.charAt(i * 2 + 1);
            byte b1 = parseHexNibble(char1);
            byte b2 = parseHexNibble(char2);
            if (b1 < 0 || b2 < 0) {
                return null;
            }
            // High nibble shifted left four bits plus low nibble: 'F','0' gives (15 << 4) + 0 =
            // 240, which the cast stores as -16, the byte 0xF0.
            byte b3 = (byte) ((b1 << 4) + b2);
            lst.add(b3);
        }
        return lst;
    }

    /**
     * Builds an Error response carrying the error code and the reported command; the message and
     * the command then decide whether to close the device or which command-specific fields to add.
     */
    @Override
    public final void onFailure(Command command, ErrorCode errorCode, String message, byte[] response) {

        // Log response
        if (LogUtils.isEnabled())
            if (null != response && response.length > 0)
                LogUtils.write("LandiReader",
                        "LandiCommandHandler::onError::Command::" + command.toString() + "::message::" + message +
                                "::response::" + bytesToHex(response));
            else
                LogUtils.write("LandiReader",
                        "LandiCommandHandler::onError::Command::" + command.toString() + "::message::" + message);

        // Create response
        EnumMap response1 = new EnumMap(Parameter.class);
        response1.put(Parameter.ResponseCode, ResponseCode.Error);
        response1.put(Parameter.ErrorCode, errorCode);
        response1.put(Parameter.Command, command);

        // Check if reader is disconnected
        if (message.startsWith("Bluetooth channel disconnected") || message.startsWith("No device detected") || ErrorCode.CardReaderNotConnected == errorCode) {
            reader.postResponseOnUiThread(responseHandler, response1);
            reader.startCloseDeviceTask(message);
        } else {
            // Commands not listed here fall out of the switch and nothing is posted for them.
            switch (command) {
                case EncryptedDataStatus:
                    // Reports the command this handler was created for instead of
                    // EncryptedDataStatus.
                    response1.put(Parameter.Command, this.command);
                    reader.postResponseOnUiThread(responseHandler, response1);
                    return;
                case EMVStartTransaction:
                case EMVTransactionData:
                case EMVCompleteTransaction:
                case EMVFinalApplicationSelection:
                    // If parsing the failed reply throws, the exception is only logged and the
                    // error response is still posted, without parsed fields.
                    try {
                        response1.putAll(reader.parseCommandResponse(command, reader.amountDOL, reader.responseDOL, reader.onlineDOL, response));
                    } catch (Exception e) {
                        LogUtils.write("LandiReader", e);
                    }
                    reader.postEMVDataOnUiThread(command, response1, responseHandler);
                    return;
                case EMVTransactionStop:
                case KeyPadControl:
                case DisplayControl:
                case DisplayText:
                case GenerateBeep:
                case ClearAIDsList:
                case ClearPublicKeys:
                case SubmitAIDsList:
                case SubmitPublicKey:
                case RevokePulicKey:
                case ConfigureUserInterfaceOptions:
                case ConfigureAmountDOLData:
                case ConfigureResponseDOLData:
                case ConfigureOnlineDOLData:
                case ResetDevice:
                case LoadSessionKey:
                case ReadVersion:
                case RetrieveKSN:
                case ReadCapabilities:
                    reader.postResponseOnUiThread(responseHandler, response1);
                    return;
                case RawCommand:
                    // On failure the reply is stored as a hex string, whereas onResponse stores
                    // the byte array itself under the same key.
                    response1.put(Parameter.RawResponse, bytesToHex(response));
                    reader.postResponseOnUiThread(responseHandler, response1);
                    return;
                case WaitForMagneticCardSwipe:
                    response1.put(Parameter.ResponseType, ResponseType.MAGNETIC_CARD_DATA);
                    // A failed swipe is still read for card details and delivered through the EMV
                    // data path, together with the Error code.
                    response1.putAll(reader.readMagStripeCardDetails(response));
                    reader.postEMVDataOnUiThread(command, response1, responseHandler);
                    return;
            }
        }
    }

    /**
     * Forwards each progress message, with its text unchanged, to the response handler on the UI
     * thread.
     */
    @Override
    public final void onProgressMessage(Command command, ProgressMessage progressMessage, String message) {

        // Log response
        LogUtils.write("LandiReader",
                "LandiCommandHandler::onToast::Command::" + command.toString() + "::message::" + message);

        // Post response on UI thread
        reader.postProgressOnUiThread(responseHandler, progressMessage, message);
    }

    /**
     * Tells the caller a command has gone to the reader: EMV start and stop get insert or remove
     * card prompts, every other command a generic sent message. Nothing is posted when the
     * response handler is null.
     */
    @Override
    public final void onSent(Command command, String message) {

        // Log response
        LogUtils.write("LandiReader",
                "LandiCommandHandler::onCaseSent::Command::" + command.toString() + "::message::" + message);

        // Post response on UI thread
        if (null != responseHandler)
            switch (command) {
                case EMVStartTransaction:
                    reader.postProgressOnUiThread(responseHandler, ProgressMessage.PleaseInsertCard,
                            " Command " + command.toString() + " sent. Please Insert Card after beep. ");
                    break;
                case EMVTransactionStop:
                    reader.postProgressOnUiThread(responseHandler, ProgressMessage.PleaseRemoveCard,
                            " Command " + command.toString() + " sent. Please remove Card after beep. ");
                    break;
                default:
                    reader.postProgressOnUiThread(responseHandler, ProgressMessage.CommandSent,
                            " Command " + command.toString() + " sent. Waiting for response.");
                    break;
            }
    }


    /**
     * Builds a Success response for the command the reader answered and adds fields decoded from
     * its reply.
     */
    @Override
    public final void onResponse(Command command, byte[] response) {

        // Log response
        if (LogUtils.isEnabled())
            if (null != response && response.length > 0)
                LogUtils.write("LandiReader",
                        "LandiCommandHandler::onSuccess::Command::" + command.toString() + "::length::" + response.length);
            else
                LogUtils.write("LandiReader",
                        "LandiCommandHandler::onSuccess::Command::" + command.toString());

        // Create response
        EnumMap response1 = new EnumMap(Parameter.class);
        response1.put(Parameter.Command, command);
        response1.put(Parameter.ResponseCode, ResponseCode.Success);
        if (null != extraParams) {
            response1.putAll(extraParams);
            LogUtils.write("LandiReader", response1.keySet());
        }

        // Cases that return post their own response; RetrieveKSN and ReadCapabilities break to the
        // shared post at the end, and the default case returns with nothing posted.
        switch (command) {
            case EncryptedDataStatus:
                // The reply is labelled with this handler's original command; only when that was
                // WaitForMagneticCardSwipe is the map passed to processMagneticCardSwipeData
                // before posting.
                response1.put(Parameter.Command, this.command);
                response1.putAll(reader.readDataStatus(response));
                if (this.command == Command.WaitForMagneticCardSwipe)
                    reader.processMagneticCardSwipeData(response1);
                reader.postResponseOnUiThread(responseHandler, response1);
                return;
            case DisplayControl:
            case DisplayText:
            case GenerateBeep:
            case ClearAIDsList:
            case ClearPublicKeys:
            case SubmitAIDsList:
            case SubmitPublicKey:
            case RevokePulicKey:
            case ConfigureUserInterfaceOptions:
            case ConfigureAmountDOLData:
            case ConfigureResponseDOLData:
            case ConfigureOnlineDOLData:
            case ResetDevice:
            case EMVTransactionStop:
            case LoadSessionKey:
                reader.postResponseOnUiThread(responseHandler, response1);
                return;
            case ReadVersion:
                try {
                    // The version is decoded as UTF-8 text; if decoding throws, the exception is
                    // logged and the response goes out without ReaderVersion.
                    String readerVersion = new String(response, "UTF-8");
                    response1.put(Parameter.ReaderVersion, readerVersion);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.write("LandiReader", e);
                }
                reader.postResponseOnUiThread(responseHandler, response1);
                return;
            case RetrieveKSN:
                // The KSN is delivered as uppercase hex, so bytes {0x12, (byte) 0xAB} become
                // "12AB".
                response1.put(Parameter.KSN, bytesToHex(response));
                break;
            case EMVStartTransaction:
            case EMVTransactionData:
            case EMVCompleteTransaction:
            case EMVFinalApplicationSelection:
                response1.putAll(reader.parseCommandResponse(command, reader.amountDOL, reader.responseDOL, reader.onlineDOL, response));
                reader.postEMVDataOnUiThread(command, response1, responseHandler);
                return;
            case RawCommand:
                response1.put(Parameter.RawResponse, response);
                reader.postResponseOnUiThread(responseHandler, response1);
                return;
            case KeyPadControl:
                // The PIN type was set on the keypad control by the prompt method before sending.
                // TDES and master-session replies go as hex to their own parsers, and with no
                // control or no PIN type only the base response is posted.
                if (null != reader.getKeypadControl() && reader.getKeypadControl().getPinType() == KeyPadControl.PIN_TYPE.TDES_BLOCK_PIN)
                    response1.putAll(reader.parsePinTdesKeyPadResults(bytesToHex(response)));
                if (null != reader.getKeypadControl() && reader.getKeypadControl().getPinType() == KeyPadControl.PIN_TYPE.MASTER_SESSION_PIN)
                    response1.putAll(reader.parsePinMasterKeyPadResults(bytesToHex(response)));
                reader.postResponseOnUiThread(responseHandler, response1);
                return;
            case ReadCapabilities:
                response1.putAll(reader.parseReaderCapabilities(response));
                break;
            // A successful swipe first posts a SwipeDetected progress message, then the decoded
            // card details through the EMV data path.
            case WaitForMagneticCardSwipe:
                response1.put(Parameter.ResponseType, ResponseType.MAGNETIC_CARD_DATA);
                response1.putAll(reader.readMagStripeCardDetails(response));
                reader.postProgressOnUiThread(responseHandler, ProgressMessage.SwipeDetected, "Card swipe detected. Sending encrypted data status command...");
                reader.postEMVDataOnUiThread(command, response1, responseHandler);
                return;
            default:
                return;
        }

        reader.postResponseOnUiThread(responseHandler, response1);
    }

    /**
     * Every timed-out command yields the same Error response with ErrorCode.ReaderTimeout; no
     * device close is started here.
     */
    @Override
    public final void onTimeout(Command command, String message) {

        // Log response
        LogUtils.write("LandiReader", "LandiCommandHandler::onCaseTimeout::Command::" + command.toString() + "::message::" + message);

        // Create response
        EnumMap map = new EnumMap(Parameter.class);
        map.put(Parameter.Command, command);
        map.put(Parameter.ResponseCode, ResponseCode.Error);
        map.put(Parameter.ErrorCode, ErrorCode.ReaderTimeout);

        reader.postResponseOnUiThread(responseHandler, map);
    }
}
