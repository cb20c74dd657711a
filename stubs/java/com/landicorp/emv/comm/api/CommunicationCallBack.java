/*
 * Stand-in for the Landi reader communication SDK (not the maker's code): the callback of an
 * exchange with the reader.
 */
package com.landicorp.emv.comm.api;

public interface CommunicationCallBack {
    void onError(int errorCode, String errorMessage);

    void onProgress(byte[] data);

    void onReceive(byte[] data);

    void onSendOK();

    void onTimeout();
}
