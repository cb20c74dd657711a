/*
 * Holds one reader found by a search, the value that SearchListener.onDeviceDiscovered receives.
 * The model and the link kind are fixed at construction. The name and the identifier can be
 * replaced through setters after the object exists, so code holding a Device may see them change.
 */
package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

/**
 * A reader found by a search: its type, how it is reached, its name and its identifier (the
 * Bluetooth address, or the audio jack).
 */
public class Device {
    /**
     * Final, so a Device stays tied to the model and link it was found with.
     */
    private final DeviceType type;
    private final CommunicationType connectionType;
    private String name;
    private String identifier;

    public Device(DeviceType type, CommunicationType connectionType, String name, String identifier) {
        this.type = type;
        this.connectionType = connectionType;
        this.name = name;
        this.identifier = identifier;
    }

    public DeviceType getType() {
        return type;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        // Null fields print as "null", e.g. Device{RP350x, AudioJack, null, null}.
        return "Device{" + type + ", " + connectionType + ", " + name + ", " + identifier + "}";
    }
}
