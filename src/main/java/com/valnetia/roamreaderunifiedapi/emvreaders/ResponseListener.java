/*
 * Callback contract through which a sender reports each stage of one command: the sent hex,
 * progress messages, then a response, failure or timeout.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * Receives the results of commands sent to the card reader.
 */
interface ResponseListener {

    /**
     * The sender passes null returnedData when there is no reply data.
     */
    void onFailure(Command command, ErrorCode errorCode, String errorMessage, byte[] returnedData);

    void onSent(Command command, String data);

    void onProgressMessage(Command command, ProgressMessage progressMessage, String hexValue);

    void onResponse(Command command, byte[] data);

    void onTimeout(Command command, String errorMessage);

}
