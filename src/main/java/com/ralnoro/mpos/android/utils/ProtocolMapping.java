/*
 * Builds four static lookup tables once, at class load. They link each RequestType to an
 * AppPrototcol code and that code to its KpcProtocol wire ID, in both directions. Most entries go
 * through map, which fills all four tables together so they agree. The hand-added entries near the
 * end appear in only some tables, so lookups for them in the others return null. The tables are
 * public and mutable; unboxing a null Integer from an unmapped key throws NullPointerException.
 */
package com.ralnoro.mpos.android.utils;

import com.ralnoro.mpos.android.RequestType;
import com.ralnoro.mpos.android.paypad.AppPrototcol;
import com.ralnoro.mpos.android.paypad.KpcProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps between the app's RequestType, the AppPrototcol codes and the wire command IDs of
 * KpcProtocol.REQUEST_RESPONSE.
 */
public class ProtocolMapping {

    /**
     * Request type to code, for building outgoing requests.
     */
    public static final Map<RequestType, Integer> RequestToMap = new HashMap<RequestType, Integer>();
    /**
     * Code to wire command ID.
     */
    public static final Map<Integer, String> MapToKpc = new HashMap<Integer, String>();
    /**
     * Wire command ID back to code, for incoming frames.
     */
    public static final Map<String, Integer> kpcToMap = new HashMap<String, Integer>();
    /**
     * Wire command ID to the request type reported to the listener.
     */
    public static final Map<String, RequestType> kpcToRequest = new HashMap<String, RequestType>();

    static {
        // A key put again later replaces the earlier value, which the FINISHED entries below rely
        // on.
        map(RequestType.INIT, AppPrototcol.INIT, KpcProtocol.REQUEST_RESPONSE.INIT);
        map(RequestType.GET_DEVICEINFO, AppPrototcol.GET_DEVICEINFO, KpcProtocol.REQUEST_RESPONSE.GET_DEVICEINFO);
        map(RequestType.SET_DATETIME, AppPrototcol.SET_DATETIME, KpcProtocol.REQUEST_RESPONSE.SET_DATETIME);
        map(RequestType.GET_DATETIME, AppPrototcol.GET_DATETIME, KpcProtocol.REQUEST_RESPONSE.GET_DATETIME);
        map(RequestType.SET_SGTIN, AppPrototcol.SET_SGTIN, KpcProtocol.REQUEST_RESPONSE.SET_SGTIN);
        map(RequestType.SET_BLUETOOTH_SETTING, AppPrototcol.SET_BLUETOOTH_SETTING, KpcProtocol.REQUEST_RESPONSE.SET_BLUETOOTH_SETTING);
        map(RequestType.GET_BLUETOOTH_SETTING, AppPrototcol.GET_BLUETOOTH_SETTING, KpcProtocol.REQUEST_RESPONSE.GET_BLUETOOTH_SETTING);
        map(RequestType.FPR_CAPTURE, AppPrototcol.FPR_CAPTURE, KpcProtocol.REQUEST_RESPONSE.FPR_CAPTURE);
        map(RequestType.FPR_IMAGE_CAPTURE, AppPrototcol.FPR_IMAGE_CAPTURE, KpcProtocol.REQUEST_RESPONSE.FPR_IMAGE_CAPTURE);
        // Names differ across the three sides; here FPR_STATE pairs with FPRCAPTURE_STATUS.
        map(RequestType.FPR_STATE, AppPrototcol.FPRCAPTURE_STATUS, KpcProtocol.REQUEST_RESPONSE.FPRCAPTURE_STATUS);
        map(RequestType.FPR_PARAMS, AppPrototcol.FPRCAPTURE_PROPERTIES, KpcProtocol.REQUEST_RESPONSE.FPRCAPTURE_PROPERTIES);
        map(RequestType.MSR_CAPTURE, AppPrototcol.MSR_CAPTURE, KpcProtocol.REQUEST_RESPONSE.MSR_CAPTURE);
        map(RequestType.PIN_CAPTURE, AppPrototcol.PIN_CAPTURE, KpcProtocol.REQUEST_RESPONSE.PIN_CAPTURE);
        map(RequestType.NFC_READ_REQUEST, AppPrototcol.NFC_READ_DATA, KpcProtocol.REQUEST_RESPONSE.NFC_READ_DATA);
        map(RequestType.NFC_KEYSTORE_REQUEST, AppPrototcol.NFC_KEYSTORE, KpcProtocol.REQUEST_RESPONSE.NFC_KEYSTORE);
        map(RequestType.NFC_WRITE_DATA, AppPrototcol.NFC_WRITE_DATA, KpcProtocol.REQUEST_RESPONSE.NFC_WRITE_DATA);
        map(RequestType.NFC_DEFAULT_SETTINGS, AppPrototcol.NFC_DEFAULT_SETTINGS, KpcProtocol.REQUEST_RESPONSE.NFC_DEFAULT_SETTINGS);
        // READ_ALL pairs with PERIPHERAL_CAPTURE.
        map(RequestType.READ_ALL, AppPrototcol.PERIPHERAL_CAPTURE, KpcProtocol.REQUEST_RESPONSE.PERIPHERAL_CAPTURE);
        map(RequestType.TRANSACTION_RESPONSE, AppPrototcol.TRANSACTION_RESPONSE, KpcProtocol.REQUEST_RESPONSE.TRANSACTION_RESPONSE);
        map(RequestType.ICC_DL_DATA, AppPrototcol.ICC_DL_DATA, KpcProtocol.REQUEST_RESPONSE.ICC_DL_DATA);
        map(RequestType.ICC_RC_DATA, AppPrototcol.ICC_RC_DATA, KpcProtocol.REQUEST_RESPONSE.ICC_RC_DATA);
        map(RequestType.MSR_CANCEL, AppPrototcol.MSR_CANCEL, KpcProtocol.REQUEST_RESPONSE.MSR_CANCEL);
        map(RequestType.FPR_CANCEL, AppPrototcol.FPR_CANCEL, KpcProtocol.REQUEST_RESPONSE.FPR_CANCEL);
        map(RequestType.NFC_CANCEL, AppPrototcol.NFC_CANCEL, KpcProtocol.REQUEST_RESPONSE.NFC_CANCEL);
        map(RequestType.CANCEL_ALL, AppPrototcol.CANCEL_ALL, KpcProtocol.REQUEST_RESPONSE.CANCEL_ALL);
        map(RequestType.ICC_CANCEL, AppPrototcol.ICC_CANCEL, KpcProtocol.REQUEST_RESPONSE.ICC_CANCEL);
        map(RequestType.DATE_TIME_REQUEST, AppPrototcol.DATE_TIME, KpcProtocol.REQUEST_RESPONSE.DATE_TIME);
        map(RequestType.UPDATE_FIRMWARE, AppPrototcol.UPDATE_FIRMWARE, KpcProtocol.REQUEST_RESPONSE.UPDATE_FIRMWARE);
        map(RequestType.KEY_INJECTION, AppPrototcol.KEY_INJECTION, KpcProtocol.REQUEST_RESPONSE.KEY_INJECTION);
        map(RequestType.CHECK_FIRMWARE_UPDATE, AppPrototcol.CHECK_FIRMWARE_UPDATE, KpcProtocol.REQUEST_RESPONSE.CHECK_FIRMWARE_UPDATE);
        map(RequestType.FIRMWARE_UPDATE_MODE, AppPrototcol.FIRMWARE_UPDATE_MODE, KpcProtocol.REQUEST_RESPONSE.FIRMWARE_UPDATE_MODE);
        map(RequestType.CSR_KEY_INJECTION, AppPrototcol.CSR_KEY_INJECTION, KpcProtocol.REQUEST_RESPONSE.CSR_KEY_INJECTION);
        map(RequestType.RKI_PROCESSED, AppPrototcol.RKI_PROCESSED, KpcProtocol.REQUEST_RESPONSE.RKI_PROCESSED);
        map(RequestType.CSR_CERT_INJECTION, AppPrototcol.CSR_CERT_INJECTION, KpcProtocol.REQUEST_RESPONSE.CSR_CERT_INJECTION);
        map(RequestType.DEV_POWER_STATUS, AppPrototcol.DEV_POWER_STATUS, KpcProtocol.REQUEST_RESPONSE.DEV_POWER_STATUS);
        map(RequestType.EMV_STOP_TRANSACTION, AppPrototcol.EMV_STOP_TRANSACTION, KpcProtocol.REQUEST_RESPONSE.EMV_STOP_TRANSACTION);
        // The wire ID's name is plural, EMV_ISSUERSCRIPTS, unlike the other two.
        map(RequestType.EMV_ISSUERSCRIPT, AppPrototcol.EMV_ISSUERSCRIPT, KpcProtocol.REQUEST_RESPONSE.EMV_ISSUERSCRIPTS);
        map(RequestType.CLEAR_PUBLICKEYS, AppPrototcol.CLEAR_PUBLICKEYS, KpcProtocol.REQUEST_RESPONSE.CLEAR_PUBLICKEYS);
        map(RequestType.LOAD_PUBLICKEYS, AppPrototcol.LOAD_PUBLICKEYS, KpcProtocol.REQUEST_RESPONSE.LOAD_PUBLICKEYS);
        map(RequestType.CLEAR_AIDLIST, AppPrototcol.CLEAR_AIDLIST, KpcProtocol.REQUEST_RESPONSE.CLEAR_AIDLIST);
        map(RequestType.LOAD_AIDLIST, AppPrototcol.LOAD_AIDLIST, KpcProtocol.REQUEST_RESPONSE.LOAD_AIDLIST);
        // The acknowledgement of the FINISHED request is the end of the whole load, so it is
        // reported to the listener as the LOAD request that the app made.
        map(RequestType.FINISHED_PUBLICKEYS, AppPrototcol.FINISHED_PUBLICKEYS, KpcProtocol.REQUEST_RESPONSE.FINISHED_PUBLICKEYS);
        // This overwrites the entry map just made. The FINISHED_PUBLICKEYS wire ID now gives
        // LOAD_PUBLICKEYS from kpcToRequest, while kpcToMap still gives the FINISHED_PUBLICKEYS
        // code.
        kpcToRequest.put(KpcProtocol.REQUEST_RESPONSE.FINISHED_PUBLICKEYS, RequestType.LOAD_PUBLICKEYS);
        map(RequestType.FINISHED_AIDLIST, AppPrototcol.FINISHED_AIDLIST, KpcProtocol.REQUEST_RESPONSE.FINISHED_AIDLIST);
        // Same overwrite for the AID list: its FINISHED wire ID gives LOAD_AIDLIST from
        // kpcToRequest.
        kpcToRequest.put(KpcProtocol.REQUEST_RESPONSE.FINISHED_AIDLIST, RequestType.LOAD_AIDLIST);
        // EMV_FALLBACK has no wire ID; the device's date/time request is answered with code 10.
        RequestToMap.put(RequestType.EMV_FALLBACK, AppPrototcol.EMV_FALLBACK);
        // AUTOUPDATE_DATETIME has no RequestType, so it is only in the code and wire-ID tables;
        // kpcToRequest returns null for it.
        MapToKpc.put(AppPrototcol.AUTOUPDATE_DATETIME, KpcProtocol.REQUEST_RESPONSE.AUTOUPDATE_DATETIME);
        kpcToMap.put(KpcProtocol.REQUEST_RESPONSE.AUTOUPDATE_DATETIME, AppPrototcol.AUTOUPDATE_DATETIME);
    }

    /**
     * If two calls share a code or a wire ID, the later call wins in MapToKpc or kpcToMap.
     */
    private static void map(RequestType type, int code, String kpc) {
        RequestToMap.put(type, code);
        MapToKpc.put(code, kpc);
        kpcToMap.put(kpc, code);
        kpcToRequest.put(kpc, type);
    }
}
