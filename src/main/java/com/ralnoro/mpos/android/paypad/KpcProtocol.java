package com.ralnoro.mpos.android.paypad;

/**
 * Frame address bytes for requests and responses sent over Bluetooth or USB.
 */

public class KpcProtocol {
    /**
     * 80 and 81 frame USB traffic, and 82 and 83 frame Bluetooth traffic. Requests use the even
     * value and responses the odd one. parseResponse branches on these.
     */
    public static final String BTREQUEST  = "82";
     public static final String BTRESPONSE  = "83";
    public static final String USBREQUEST  = "80";
    public static final String USBRESPONSE  = "81";

}
