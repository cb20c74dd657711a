/*
 * Parses an MSR reply given as hex into track 2 data, a KSN and a masked PAN. When the second
 * header byte is non-zero, the reply is cut from the end into track 2, a 20-hex-character KSN and
 * a 20-hex-character PAN part. Tracks 1 and 3 are filled only by setters.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class MsrResponse implements IResponse {
    private String track1;
    private String track2;
    private String track3;
    private String maskedPanData;
    private String ksn;
    private int dataLength;

    public MsrResponse(String responseString) {
        // Each of the three header bytes must be valid hex, or the constructor throws
        // NumberFormatException.
        long l1 = Long.parseLong(responseString.substring(0,2).trim(),16);
        String panDatalen = responseString.substring(2, 4);
        dataLength = (int) Long.parseLong(panDatalen.trim(), 16) * 2;
        String maskedDataLen = responseString.substring(4, 6);
        long l2 = Long.parseLong(maskedDataLen.trim(),16);

        // A zero second header byte leaves track2, ksn and maskedPanData null.
        if (dataLength != 0) {
            // track2 keeps everything before the last 40 hex characters, header bytes included.
            track2 = responseString.substring(0, responseString.length() - 40);
            ksn = responseString.substring(responseString.length() - 40, responseString.length() - 20);
            String maskpanDataformat = responseString.substring(track2.length() + 20);
            setMaskedPanData(DataTypeConverter.hexStringToString(maskpanDataformat));
        }
    }

    public String getKsn() {
        return ksn;
    }

    public String getMaskedPanData() {
        return maskedPanData;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * Inserts nine asterisks after the first six characters, so "1234567890" gives
     * "123456*********7890"; input under six characters throws, and each call adds asterisks to
     * whatever it is given.
     */
    public void setMaskedPanData(String maskedPanData) {
        this.maskedPanData = maskedPanData.substring(0,6)+"*********"+maskedPanData.substring(6);
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }


}
