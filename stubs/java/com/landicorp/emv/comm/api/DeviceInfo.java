/*
 * Stand-in for the Landi reader communication SDK (not the maker's code): a reader found by a
 * search.
 */
package com.landicorp.emv.comm.api;

public class DeviceInfo {
    private final String name;
    private final String identifier;
    private final CommunicationManagerBase.DeviceCommunicationChannel devChannel;

    public DeviceInfo(String name, String identifier, CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.name = name;
        this.identifier = identifier;
        this.devChannel = devChannel;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }
}
