package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

/**
 * Hears the answer to a reader command, keyed by Parameter, and its progress on the way.
 */
public interface DeviceResponseHandler {

    void onResponse(Map data);

    void onProgress(ProgressMessage message, String details);
}
