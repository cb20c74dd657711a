package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

import java.util.List;

/**
 * A card reader: finding it, connecting to it and reaching its configuration and transactions.
 */
public interface DeviceManager {

    ConfigurationManager getConfigurationManager();

    TransactionManager getTransactionnManager();

    /** Connects to the reader; the handler hears of connection and disconnection. */
    boolean initialize(Context context, DeviceStatusHandler deviceStatusHandler);

    boolean release();

    void searchDevices(Context context, SearchListener searchListener);

    void cancelSearch();

    List getAvailableDevices();

    DeviceStatus getStatus();

    DeviceType getType();

    boolean isReady();

    void registerDeviceStatusHandler(DeviceStatusHandler deviceStatusHandler);
}
