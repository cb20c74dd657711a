/*
 * The reader models that RoamReaderUnifiedAPI.getDeviceManager switches on.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceType {
    RP750x,
    RP350x,
    RP100x,
    G4x
}
