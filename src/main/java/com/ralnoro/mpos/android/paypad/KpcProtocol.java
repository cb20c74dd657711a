/*
 * Holds the protocol's wire constants as hex strings, plus small enums that map codes to labels.
 * BtProtocolPacket joins address bytes and REQUEST_RESPONSE command IDs into frames, and
 * DeviceResponse compares incoming frames with them. Each constant must therefore keep its exact
 * hex width: two characters per address or response code, and four per command ID. OutputType
 * turns the one-byte response code into the category label that FailureResponseFactory puts on a
 * PayPadResponse.
 */
package com.ralnoro.mpos.android.paypad;

import java.util.HashMap;
import java.util.Map;

/**
 * Frame address bytes for requests and responses sent over Bluetooth or USB.
 */

public class KpcProtocol {
    /**
     * Each response address is one above its request address. BtProtocolPacket picks the BT or USB
     * pair from Utilities.usb_bt, and DeviceResponse accepts either pair.
     */
    public static final String BTREQUEST  = "82";
     public static final String BTRESPONSE  = "83";
    public static final String USBREQUEST  = "80";
    public static final String USBRESPONSE  = "81";

    public enum OutputType {
        FAILURE_RESPONSE("01","FailureResponse"),
        SUCCESS_RESPONSE("80","SuccessResponse"),
        REQUEST("00","Request"),
        EVENTS("81","Events");

        /**
         * Set from ordinal(), so reordering the constants changes every value in keyType.
         */
        int index;
        String code;
        private String label;
        /**
         * Filled once in the static block. outType maps "01", "80", "00" and "81" to
         * "FailureResponse", "SuccessResponse", "Request" and "Events", and keyType maps the same
         * codes to 0, 1, 2 and 3.
         */
        public static Map outType = new HashMap();
        public static Map keyType = new HashMap();

        static{


            // Enum constants are constructed before these static fields are assigned, so the
            // constructor cannot touch the maps; they are filled here once all constants exist.
            for (OutputType out:OutputType.values()) {
                outType.put(out.code,out.toString());
            }

            for (OutputType out:OutputType.values()) {
                keyType.put(out.code,out.index);
            }

        }
        /**
         * An unknown code makes get return null, and the cast to int then throws
         * NullPointerException; getOutput returns null instead.
         */
        public static int getKey(String value){
            return (int)keyType.get(value);
        }

        public static String getOutput(String value){

            return (String)outType.get(value);
        }


        OutputType(String code, String label) {
            this.code = code;
            this.label = label;
            this.index = ordinal();
        }
        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * Two-byte command IDs written as four hex characters. DeviceResponse compares several of them
     * with equalsIgnoreCase, so "21FF" also matches "21ff" there. LOAD_PUBLICKEYS and LOAD_AIDLIST
     * select the key-listener path.
     */
    public static class REQUEST_RESPONSE {

        public static final String INIT 										=   "0000";
        public static final String GET_DEVICEINFO 				        =   "0001";
        public static final String SET_DATETIME 					    =   "0002";
        public static final String GET_DATETIME 					    =   "0003";
        public static final String DEV_POWER_STATUS                     =   "0004";
        public static final String AUTOUPDATE_DATETIME 					=   "0006";
        public static final String FIRMWARE_UPDATE_MODE 				=   "0010";
        public static final String CHECK_FIRMWARE_UPDATE 				=   "0012";
        public static final String UPDATE_FIRMWARE                      =   "0011";
        public static final String SET_SGTIN                            =   "0040";
        public static final String KEY_INJECTION 								=   "0050";
        public static final String CSR_KEY_INJECTION 								=   "0051";
        public static final String RKI_PROCESSED 								=   "0052";
        public static final String CSR_CERT_INJECTION 								=   "0053";
        public static final String SET_BLUETOOTH_SETTING    =   "0030";
        public static final String GET_BLUETOOTH_SETTING    =   "0031";


        public static final String MSR_CAPTURE                          =   "2101";
        public static final String MSR_CANCEL                           =   "21FF";


        public static final String PIN_CAPTURE                          =   "2501";



        public static final String FPR_CAPTURE                          =   "2401";
        public static final String FPRCAPTURE_STATUS                    =   "2406";
        public static final String FPRCAPTURE_PROPERTIES                =   "2407";
        public static final String FPR_CANCEL                           =   "24FF";
        public static final String FPR_IMAGE_CAPTURE                    =   "2402";


        public static final String ICC_DL_DATA                          =   "2301";
        public static final String ICC_RC_DATA                          =   "2302";
        public static final String ICC_CANCEL                           =   "23FF";


        public static final String NFC_READ_DATA                        =   "2201";
        public static final String NFC_WRITE_DATA                       =   "2202";

        public static final String NFC_KEYSTORE                         =   "2203";
        public static final String NFC_DEFAULT_SETTINGS                 =   "2204";
        public static final String NFC_CANCEL                           =   "22FF";



        public static final String DATE_TIME 					        =   "4002";

        public static final String LOAD_PUBLICKEYS 					    =   "2305";//emv
        public static final String CLEAR_PUBLICKEYS					    =   "2306";
        public static final String FINISHED_PUBLICKEYS					=   "2307";
        public static final String LOAD_AIDLIST 					  =   "2308";
        public static final String CLEAR_AIDLIST 					  =   "2309";
        public static final String FINISHED_AIDLIST 					  =   "230A";

        public static final String PERIPHERAL_CAPTURE                           =   "2E01";
        public static final String CANCEL_ALL                           =   "2EFF";
        public static final String TRANSACTION_RESPONSE                        =   "2E02";

        public static final String EMV_ISSUERSCRIPTS                           =   "2303";
        public static final String EMV_STOP_TRANSACTION                           =   "2304";


        /**
         * This is a one-byte response code, not a command ID, and DeviceResponse sends any frame
         * carrying it down the failure path.
         */
        public static final String FAILURERESPONSE = "01";
    }

    /**
     * Labels the four frame address bytes, and the constructor ignores code. getKey and getOutput look
     * up response codes, because both maps are filled from OutputType.
     */
    public enum RequestResponse {
        VIHARI_USB_REQUEST("80","UsbRequest"),
        VIHARI_USB_RESPONSE("81","UsbResponse"),
        VIHARI_BT_REQUEST("82","BtRequest"),
        VIHARI_BT_RESPONSE("83","BtResponse");

        private String label;
        /**
         * These are separate map objects from OutputType's, so a change to one pair is not seen in
         * the other.
         */
        public static Map outType = new HashMap();
        public static Map keyType = new HashMap();

        static{

            for (OutputType out:OutputType.values()) {
                outType.put(out.code,out.toString());
            }

            for (OutputType out:OutputType.values()) {
                keyType.put(out.code,out.index);
            }

        }

        /**
         * As in OutputType, an unknown code makes the cast to int throw.
         */
        public static int getKey(String value){
            return (int)keyType.get(value);
        }

        public static String getOutput(String value){

            return (String)outType.get(value);
        }


        RequestResponse(String code, String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * Each label equals its constant name, so toString and name() agree until a label is changed.
     */
    public enum category {
        REQUEST("REQUEST"),
        RESPONSE("RESPONSE"),
        ERROR("ERROR"),
        ACKNOWLEDGEMENT("ACKNOWLEDGEMENT"),
        CARDEVENT("CARDEVENT"),
        PINEVENT("PINEVENT"),
        FPREVENT("FPREVENT");

        private String label;
        category(String label) {
            this.label = label;
        }


        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * Integer tags that differ from the wire IDs. For example, FPR_CAPTURE is 0x1001 here but "2401"
     * in REQUEST_RESPONSE.
     */
    public static class hexREQUEST_RESPONSE {

        /**
         * These are ints rather than hex strings, so comparing one with a REQUEST_RESPONSE ID
         * needs a conversion.
         */
        public static final int MRS_DATA                                =   0x2001;
        public static final int PIN_DATA                           =   0x3001;

        public static final int FPRCAPTURE_STATUS                    =   0x1002;
        public static final int FPRCAPTURE_PROPERTIES                =   0x1003;
        public static final int FPR_CAPTURE                          =   0x1001;
        public static final int FPR_CANCEL                           =   0x1004;

        public static final String FAILURERESPONSE = "01";
    }
}
