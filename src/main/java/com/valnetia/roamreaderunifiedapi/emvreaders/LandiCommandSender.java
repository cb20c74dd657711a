/*
 * Sends one reader command, given as hex text, through a CommunicationManagerBase and turns the
 * manager's callbacks into ResponseListener calls. send must run first: it stores the listener
 * that every later callback uses, and it converts the hex to bytes before handing them to
 * exchangeData with this object as the callback. ApduResponse splits each reply into data and
 * status word, and progress bytes are mapped to ProgressMessage values.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.List;

/**
 * Sends a single command to a Landi reader and forwards its callbacks to a ResponseListener.
 */
final class LandiCommandSender extends ReaderPlaceholder implements CommunicationCallBack {

    private Command command;
    private String requestData;
    /**
     * The constructor always replaces this default.
     */
    private int timeoutMillis = 20000;
    private ResponseListener listener;

    /**
     * Converts seconds to milliseconds, so 30 becomes 30000; values above about 2,147,483 seconds
     * overflow int.
     */
    LandiCommandSender(Command expectedCommand, String expectedData, int timeoutSeconds) {
        command = expectedCommand;
        requestData = expectedData;
        timeoutMillis = timeoutSeconds * 1000;
    }

    final void send(CommunicationManagerBase target, ResponseListener next) {
        // With no request data nothing is sent and the listener is never called.
        if (requestData == null) {
            return;
        }
        if (!target.isConnected()) {
            // Connectivity error.
            next.onFailure(command, ErrorCode.CardReaderNotConnected, "", null);
            return;
        }
        String hex = requestData;
        // The listener sees the hex with its spaces, before they are stripped for sending.
        next.onSent(command, hex);
        List list = LandiCommandHandler.hexToBytes(hex.replaceAll(" ", ""));
        if (target != null) {
            // Stored before exchangeData so that callbacks, including any that arrive during that
            // call, have a listener to report to.
            listener = next;
            int result = target.exchangeData(list, timeoutMillis, this);
            // A non-zero result is reported only as DeviceBusy progress, not as a failure, so the
            // listener gets no onFailure for it.
            if (result != 0) {
                // Device busy
                listener.onProgressMessage(command, ProgressMessage.DeviceBusy, null);
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Two senders are equal when they carry the same command, whatever their request data,
        // timeout or listener.
        boolean equal;
        if (this == obj) {
            equal = true;
        } else if (obj == null) {
            equal = false;
        } else if (getClass() != obj.getClass()) {
            equal = false;
        } else {
            equal = command == ((LandiCommandSender) obj).command;
        }
        return equal;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        // The manager's int error code is mapped through ErrorCode.getEnum.
        listener.onFailure(command, ErrorCode.getEnum(errorCode), errorMessage, null);
    }

    @Override
    public final void onProgress(byte[] data) {
        String progressValue = LandiCommandHandler.bytesToHex(data);
        LogUtils.write("LandiCommand", "onProgress: " + progressValue);
        ResponseListener currentListener = listener;
        Command currentCommand = command;
        ProgressMessage message = ProgressMessage.Unknown;
        // The hex of the progress bytes is compared case-insensitively with c000 through c010. Any
        // other value stays Unknown, and the raw hex is forwarded in both cases.
        if (progressValue.equalsIgnoreCase("c000")) {
            message = ProgressMessage.CardInserted;
        } else if (progressValue.equalsIgnoreCase("c001")) {
            message = ProgressMessage.ApplicationSelectionStarted;
        } else if (progressValue.equalsIgnoreCase("c002")) {
            message = ProgressMessage.ApplicationSelectionCompleted;
        } else if (progressValue.equalsIgnoreCase("c003")) {
            message = ProgressMessage.FirstPinEntryPrompt;
        } else if (progressValue.equalsIgnoreCase("c004")) {
            message = ProgressMessage.RetrytPinEntryPrompt;
        } else if (progressValue.equalsIgnoreCase("c005")) {
            message = ProgressMessage.LasttPinEntryPrompt;
        } else if (progressValue.equalsIgnoreCase("c006")) {
            message = ProgressMessage.PinEntryInProgress;
        } else if (progressValue.equalsIgnoreCase("c007")) {
            message = ProgressMessage.PinEntrySuccessful;
        } else if (progressValue.equalsIgnoreCase("c008")) {
            message = ProgressMessage.PinEntryFailed;
        } else if (progressValue.equalsIgnoreCase("c009")) {
            message = ProgressMessage.PleaseRemoveCard;
        } else if (progressValue.equalsIgnoreCase("c00a")) {
            message = ProgressMessage.ICCErrorSwipeCard;
        } else if (progressValue.equalsIgnoreCase("c00b")) {
            message = ProgressMessage.SwipeErrorReswipeMagStripe;
        } else if (progressValue.equalsIgnoreCase("c00c")) {
            message = ProgressMessage.PleaseInsertCard;
        } else if (progressValue.equalsIgnoreCase("c00d")) {
            message = ProgressMessage.ContactlessTransactionRevertedToContact;
        } else if (progressValue.equalsIgnoreCase("c00e")) {
            message = ProgressMessage.MultipleContactlessCardsDetected;
        } else if (progressValue.equalsIgnoreCase("c00f")) {
            message = ProgressMessage.CardHolderPressedCancelKey;
        } else if (progressValue.equalsIgnoreCase("c010")) {
            message = ProgressMessage.ErrorReadingContactlessCard;
        }
        LogUtils.write("getEnum", "getEnum::message::" + progressValue + "::returnMessage::" + message.toString());
        currentListener.onProgressMessage(
                currentCommand,
                message,
                progressValue
        );
    }

    @Override
    public final void onReceive(byte[] data) {
        try {
            // Throws InvalidResponseException for null or fewer than two bytes, which the catch
            // below turns into InvalidCommandResponse with no data.
            ApduResponse response = new ApduResponse(data);
            if (response.isSuccess()) {
                // The data is null when the reply held only the status word.
                listener.onResponse(command, response.getData());
            } else {
                // Any status word other than 9000 is a failure. It is mapped to an ErrorCode and
                // also placed in the message, and any data before it is passed along.
                listener.onFailure(
                        command,
                        ErrorCode.getEnum(response.getStatusWord()),
                        "Error Message: " + response.getStatusWord(),
                        response.getData()
                );
            }
        } catch (Exception ex) {
            LogUtils.write("LandiCommand", ex);
            listener.onFailure(command, ErrorCode.InvalidCommandResponse, "received empty response", null);
        }
    }

    @Override
    public final void onSendOK() {
        LogUtils.write("LandiCommand", "Send OK");
    }

    @Override
    public final void onTimeout() {
        listener.onTimeout(command, "Timeout exceeded");
    }

    @Override
    public final String toString() {
        return command.toString();
    }
}
