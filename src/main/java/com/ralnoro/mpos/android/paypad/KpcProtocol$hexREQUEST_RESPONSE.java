package com.ralnoro.mpos.android.paypad;

/**
 * Integer tags that differ from the wire IDs. For example, FPR_CAPTURE is 0x1001 here but "2401"
 * in KpcProtocol$REQUEST_RESPONSE.
 */
public class KpcProtocol$hexREQUEST_RESPONSE {

    public static final int MRS_DATA                                =   0x2001;
    public static final int PIN_DATA                           =   0x3001;

    public static final int FPRCAPTURE_STATUS                    =   0x1002;
    public static final int FPRCAPTURE_PROPERTIES                =   0x1003;
    public static final int FPR_CAPTURE                          =   0x1001;
    public static final int FPR_CANCEL                           =   0x1004;

    public static final String FAILURERESPONSE = "01";

    public KpcProtocol$hexREQUEST_RESPONSE(KpcProtocol protocol) {}
}
