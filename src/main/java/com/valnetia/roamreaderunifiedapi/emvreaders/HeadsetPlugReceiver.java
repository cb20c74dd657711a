/*
 * Listens for headset-plug broadcasts and mirrors the plug state into the LandiReader's
 * isWaitingForCardSwipe flag, reopening the device on plug-in once the reader is initialized.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public final class HeadsetPlugReceiver extends BroadcastReceiver {

    private LandiReader reader;

    HeadsetPlugReceiver(LandiReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing state extra reads as -1, so an intent without it, like any value other
            // than 0 or 1, changes nothing.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    LogUtils.write("LandiReader", "Headset is unplugged");
                    reader.isWaitingForCardSwipe = false;
                    break;
                case 1:
                    LogUtils.write("LandiReader", "Headset is plugged");
                    reader.isWaitingForCardSwipe = true;
                    if (reader.isInitialized) reader.startOpenDeviceTask();
                    break;
            }
        }
    }
}
