/*
 * Stand-in for the Landi RP150x audio-jack SDK (not the maker's code): the swipe reader on the
 * audio jack, played like the EMV readers by com.landicorp.emv.comm.api.CommunicationManagerBase.
 */
package com.landicorp.rp150x.comm.api;

import android.content.Context;

public class AudioJackManager extends com.landicorp.emv.comm.api.AudioJackManager {
    private static AudioJackManager instance;

    public static synchronized AudioJackManager getInstance_3(Context context) {
        if (instance == null) {
            instance = new AudioJackManager();
        }
        return instance;
    }
}
