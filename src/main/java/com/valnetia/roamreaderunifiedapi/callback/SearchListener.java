/*
 * Callbacks for a search: each reader found, then completion.
 */
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.Device;

public interface SearchListener {

    void onDeviceDiscovered(Device device);

    void onDiscoveryComplete();
}
