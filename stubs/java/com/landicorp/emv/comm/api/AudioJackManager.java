/*
 * Stand-in for the Landi reader communication SDK (not the maker's code): the reader on the audio
 * jack, played like the others by CommunicationManagerBase.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;

public class AudioJackManager extends CommunicationManagerBase {
    private static AudioJackManager instance;

    protected AudioJackManager() {
    }

    public static synchronized AudioJackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioJackManager();
        }
        return instance;
    }

    public void closeAudioResource() {
        closeDevice();
    }
}
