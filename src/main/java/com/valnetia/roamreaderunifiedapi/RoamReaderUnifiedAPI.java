/*
 * Static entry point that turns a DeviceType into the DeviceManager for that reader model. Each
 * supported type returns the getInstance result of its manager class, so there is nothing to
 * construct here.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.emvreaders.RP350XDeviceManager;
import com.valnetia.roamreaderunifiedapi.emvreaders.RP750XDeviceManager;
import com.valnetia.roamreaderunifiedapi.magstripereaders.G2XDeviceManager;
import com.valnetia.roamreaderunifiedapi.magstripereaders.RP100xDeviceManager;

/**
 * The entry to the reader SDK: the manager of each kind of reader.
 */
public class RoamReaderUnifiedAPI {

    public static DeviceManager getDeviceManager(DeviceType type) {
        // A null type throws NullPointerException at this switch, and any constant without a case
        // falls to the null default.
        switch (type) {
            case RP750x:
                return RP750XDeviceManager.getInstance();
            case RP350x:
                return RP350XDeviceManager.getInstance();
            case RP100x:
                return RP100xDeviceManager.getInstance();
            case G4x:
                return G2XDeviceManager.getInstance();
            default:
                return null;
        }
    }
}
