/*
 * The reader's display commands. None of them returns a value, so each one reports its outcome
 * through the DeviceResponseHandler passed in.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;

/**
 * The reader's display.
 */
public interface DisplayControl {

    void clearDisplay(DeviceResponseHandler handler);

    void enableBackLight(boolean enable, DeviceResponseHandler handler);

    /**
     * Unlike enableBackLight, this also passes a level as a single byte.
     */
    void setBackLightControl(boolean enable, byte level, DeviceResponseHandler handler);

    void setDisplayMode(String mode, DeviceResponseHandler handler);

    void startScreensaver(DeviceResponseHandler handler);

    void stopScreensaver(DeviceResponseHandler handler);

    /** text is hex in the given charset. */
    void writeText(int x, int y, DisplayTextCharset charset, String text, DeviceResponseHandler handler);
}
