/*
 * Declares the configuration operations on a card reader. Most take a DeviceResponseHandler and
 * return nothing, so their outcome arrives only through that handler. The exceptions are
 * activateDevice, which returns a boolean; setCommandTimeout and the three setExpected DOL
 * methods, which take no handler; and the two getters, which return the display and keypad
 * controls.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Set;

/**
 * The reader's settings, keys and lists; each answer comes to the DeviceResponseHandler.
 */
public interface ConfigurationManager {

    boolean activateDevice(Device device);

    void setCommandTimeout(int timeout);

    void getDeviceCapabilities(DeviceResponseHandler handler);

    void readVersion(DeviceResponseHandler handler);

    void retrieveKSN(DeviceResponseHandler handler);

    void generateBeep(DeviceResponseHandler handler);

    void resetDevice(DeviceResponseHandler handler);

    void sendRawcommand(String command, DeviceResponseHandler handler);

    void clearAIDSList(DeviceResponseHandler handler);

    void submitAIDList(Set aidList, DeviceResponseHandler handler);

    void clearPublicKeys(DeviceResponseHandler handler);

    void submitPublicKey(PublicKey publicKey, DeviceResponseHandler handler);

    void revokePublicKey(PublicKey publicKey, DeviceResponseHandler handler);

    /**
     * The key material and KSNs are passed as hex strings, together with the key index.
     */
    void loadSessionKey(int keyIndex, String pinKsnHex, String pinKeyHex, String dataKsnHex,
            String dataKeyHex, String macKeyHex, DeviceResponseHandler handler);

    void setAmountDOL(List parameters, DeviceResponseHandler handler);

    void setOnlineDOL(List parameters, DeviceResponseHandler handler);

    void setResponseDOL(List parameters, DeviceResponseHandler handler);

    /**
     * Unlike setAmountDOL, this takes no handler, so no outcome comes back through one.
     */
    void setExpectedAmountDOL(List parameters);

    void setExpectedOnlineDOL(List parameters);

    void setExpectedResponseDOL(List parameters);

    /**
     * This is one of three overloads; this one takes only the handler, while the others add
     * options, language codes and display bytes.
     */
    void setUserInterfaceOptions(DeviceResponseHandler handler);

    void setUserInterfaceOptions(int options, LanguageCode languageCode, byte displayText,
            byte customText, DeviceResponseHandler handler);

    void setUserInterfaceOptions(int options, LanguageCode languageCode, Boolean swapScreenAndAutoBoot,
            List<LanguageCode> languageCodes, byte language1, byte language2, byte language3,
            byte language4, DeviceResponseHandler handler);

    DisplayControl getDisplayControl();

    KeyPadControl getKeypadControl();
}
