package wrapper;

/**
 * List Of Supported Messages.
 * <p>
 * REPLIED_FAILED - Read Card Failed<br>
 * REPLIED_SUCCESS - Read Card Success<br>
 * BLANK_CARD - Card Is Blank
 * <p>PUBLIC_KEYS_LOADING_SUCCESS - Public Keys Have Been Loaded
 * <br> TRANSMISSION_FAILURE - Transmission Failure
 * <br> CRC_ERROR - CRC Error
 * <br> ZERO_VALUES - Input Values Zero
 * <br> NO_CARD_DETECTED - No Card Detected
 * <br> NO_COMMAND - Command Not Available
 * <br> SELECT_APPLICATION - Select Application
 * <br> OUT_OF_RANGE - Input Out Of Range
 * <br> MISSING_MAND_DATA - Missing Mandatory Data
 * <br> TXN_NOT_ICC - TXN Not ICC
 * <br> TXN_APP_FAIL - Fail (App fail)
 * <br> TXN_CAPK_FAIL - Fail (CAPK fail)
 * <br> TXN_TERMINATED - Terminated
 * <br> TXN_DECLINED - Declined
 * <br> TXN_CANCEL - TXN Canceled by Device
 * <br> TXN_DEVICE_ERROR - Device Error
 * <br> NO_RESPONSE - No Reponse
 * <br> NOTICC_INSERTED - Not ICC Card
 * <br> ICC_CARD_INSERTED - ICC Card Inserted
 * <br> TXN_NOT_ACCEPTED - TXN Not Accepted
 * <br> TXN_CANCEL_MSG - TXN Cancelled
 * <br> TXN_NOT_ACCEPTED_MSG - TXN Not Accepted
 * <br> CARD_EXPIRED_MSG - Card Expired
 * <br> FUTURE_CARD_MSG - Card Not Yet Valid
 * <br> CARD_TXN_CANCEL - Transaction Has Been Cancelled By Customer
 * <br> CARD_EXPIRED - Card Expired
 * <br> FUTURE_CARD - Card Not Yet Valid
 * <br> CARD_TXN_CANCEL_MSG - Transaction Cancelled
 * <br> APPLICATION_BLOCKED_MSG - Application Blocked
 * <br> APPLICATION_BLOCKED - Application Blocked
 * <br> ERROR - Error
 * <br> CONNECTING - Connecting To Device
 * <br> DISCOVERING_DEVICES - Discovering Devices
 * <br> SCAN_BT_POS_ERROR - Blne Tooth Error
 * <br> SELECT_DONGLE - Select Dongle
 * <br> REMOVE_CARD - Please Remove Card
 * <br> INPUT_INVALID - Input Invalid
 * <br> CONNECTION_ERROR - Connection Error. Please Pair The Device Manually From Bluetooth Settings
 * <br> WAITING_FOR_CARD - Please Swipe Card Now
 * <br> PIN_PROMPT - Enter PIN
 * <br> FALLBACK - Unable To Read Chip
 * <br> BAD_SWIPE - Bad Swipe
 * <br> CONTACT_CUSTOMER_CARE - Please Contact Customer Care
 * <br> UNABLE_TO_PROCESS_REQUEST - Unable To Process
 * <br> DEVICE_DISCONNECT - Device Disconnected. Please Ensure That Device Is ON & Click On Tap To Activate To Connect
 * <br> DEVICE_CONNECT_AGAIN - Please Ensure That Device Is On And Connect
 * <br> INVALID_DEVICE_CONNECT_REQUEST - Device Not Connected
 * <br> MULTIPLE_REQUESTS - Multiple Transactions Not Allowed
 * <br> MULTIPLE_INVALID_REQUESTS - Multiple Invalid Requests Canceled New Request
 *
 * 
 * 
 */
public class Messages {

    /**
     * Holds constants only, and the private constructor prevents instances.
     */
    private Messages() {
    }

    /**
     * Several constants share identical text, so comparing a received string cannot tell which
     * constant was used.
     */
    public static final String NOT_SUPPORTED = "Dongle Not Supported";
    public final static String REPLIED_FAILED = "Card Not Read";
    public final static String REPLIED_SUCCESS = "Card Read Successfully";
    public final static String PUBLIC_KEYS_LOADING_SUCCESS = "Public Keys Were Loaded Successfully";
    public final static String PUBLIC_KEYS_LOADING_FAILURE = "Error in Submitted Public Keys";
    public final static String TRANSMISSION_FAILURE = "Transmission Failure";
    public final static String CRC_ERROR = "CRC Error";
    public final static String ZERO_VALUES = "Input Are Zero Values";
    public final static String NO_CARD_DETECTED = "No Card Detected. Please Insert Or Swipe Card Again";
    public final static String NO_COMMAND = "Command Not Available";
    public final static String SELECT_APPLICATION = "Please Select An Application";
    public final static String OUT_OF_RANGE = "Input Out Of Range";
    public final static String MISSING_MAND_DATA = "Missing Mandatory Data";
    public final static String TXN_NOT_ICC = "Fail (Not ICC card)";
    public final static String TXN_APP_FAIL = "Fail (App fail)";
    public final static String TXN_CAPK_FAIL = "Fail (CAPK fail)";
    public final static String TXN_TERMINATED = "Terminated";
    public final static String TXN_DECLINED = "Declined";
    public final static String TXN_CANCEL = "Transaction cancelled";
    public final static String TXN_DEVICE_ERROR = "Device Error";
    public final static String NO_RESPONSE = "No Response From Device";
    public final static String NOTICC_INSERTED = "Card Inserted (Not ICC)";
    /**
     * Same text as APPLICATION_BLOCKED_MSG, and editing one leaves the other unchanged.
     */
    public final static String APPLICATION_BLOCKED = "Application Blocked";
    /**
     * READER_TIMEOUT and READER_TIMEOUT_MSG both hold "Timeout".
     */
    public final static String READER_TIMEOUT = "Timeout";
    public final static String READER_TIMEOUT_MSG = "Timeout";
    /**
     * Same text as TXN_NOT_ACCEPTED_MSG.
     */
    public final static String TXN_NOT_ACCEPTED = "Not Accepted. Please Remove The Card";
    /**
     * Same text as CARD_READ_ERROR_MSG.
     */
    public final static String CARD_READ_ERROR = "Card Read Failed";
    public final static String CARD_READ_ERROR_MSG = "Card Read Failed";
    public final static String CARD_REMOVED_MSG = "Card Removed/Error";
    public final static String DEVICE_RESET = "Device Reset";
    /**
     * Longer than TXN_CANCEL, so the _MSG suffix does not consistently mark the short form.
     */
    public final static String TXN_CANCEL_MSG = "Transaction Cancelled. Please Try Again.";
    public final static String TXN_NOT_ACCEPTED_MSG = "Not Accepted. Please Remove The Card";
    public final static String CARD_EXPIRED_MSG = "Card Expired";
    public final static String FUTURE_CARD_MSG = "Card Not Yet Valid";
    /**
     * This is the long form, and CARD_TXN_CANCEL_MSG is the short one.
     */
    public static final String CARD_TXN_CANCEL = "Transaction has been cancelled by the Customer. Please initiate it again.";
    /**
     * Same text as CARD_EXPIRED_MSG. FUTURE_CARD likewise matches FUTURE_CARD_MSG.
     */
    public static final String CARD_EXPIRED = "Card Expired";
    public static final String FUTURE_CARD = "Card Not Yet Valid";
    public final static String CARD_TXN_CANCEL_MSG = "Transaction Cancelled";
    public final static String APPLICATION_BLOCKED_MSG = "Application Blocked";
    public final static String CARD_BLOCKED = "Card Blocked Or No EMV Apps";
    public final static String ERROR = "Error";
    public static final String CONNECTING = "Please Wait, Connecting To Device";
    public static final String DISCOVERING_DEVICES = "Discovering Devices Please Wait";
    public static final String SCAN_BT_POS_ERROR = "No Paired Bluetooth Device";

    public static final String SELECT_DONGLE = "Please Select A Dongle";
    public static final String COMM_ERROR = "Communication Error";
    public static final String COMM_UNKNOWN = "Communication Mode Unknown";
    public static final String REMOVE_CARD = "Please Remove The Card";
    public static final String INPUT_INVALID = "Input Invalid";
    public static final String CARD_REMOVED = "Card removed before transaction could complete. Please initiate the transaction again.";
    public static final String INVALID_CARD = "Card Not Support";
    public static final String INVALID_CARD_NUMBER = "Unable to fetch Card Number. Please Contact Customer Care";
    public static final String CONNECTION_ERROR = "Please Pair/Re-pair The ACME PAY Device From Bluetooth Settings Of The Mobile";
    public static final String WAITING_FOR_CARD = "Please Insert/Swipe Card Now";
    public static final String PIN_PROMPT = "Waiting For PIN";
    public static final String FALLBACK = "Unable To Read Chip, Please Dip Again";
    public static final String BAD_SWIPE = "Bad Swipe. Please Swipe Again";
    /**
     * RoamDeviceStatusHandler shows this on the third disconnect in a row without a reconnect.
     */
    public static final String CONTACT_CUSTOMER_CARE = "Unable To Process The Request. Please contact Customer Care for more details.";
    /**
     * Shown on a disconnect while the device is inactive or while the pending-start counter is 0.
     */
    public static final String UNABLE_TO_PROCESS_REQUEST = "Unable To Process The Request. Please Ensure That Device Is On And Try Again.";
    /**
     * Shown on the first two disconnects after a connect.
     */
    public static final String DEVICE_DISCONNECT = "Device Disconnected.Please Ensure that Device Is ON & Click On Tap To Activate To Connect";
    public static final String DEVICE_CONNECT_AGAIN = "If ACME PAY Device Is Switched Off, Please turn On The ACME PAY Device And Try Again";
    public static final String INVALID_DEVICE_CONNECT_REQUEST = "Invalid Request. Please Try Again.";
    public static final String MULTIPLE_REQUESTS = "Please Avoid Multiple Requests. Please wait while the Current Transaction is Cancelled.";
    public static final String MULTIPLE_INVALID_REQUESTS = "Request Cancelled Due To Multiple Requests.Please Try Now";
    public static final String BLANK_CARD = "Blank Card";
    public final static String ICC_CARD_INSERTED = "ICC Card Inserted";
    public final static String DEVICE_BUSY = "Device Busy";
    public final static String CARD_NO_RESPONSE = "Check Card, No Response";
    public static final String CANCEL_INVALID_REQUEST = "Please Avoid Multiple Tap To Activate Requests. Please Click On Tap To Activate Now";
    public static final String INVALID_FORMAT = "Input Invalid Format";
    public static final String INVALID_AMOUNT = "Invalid Amount";
    /**
     * Short form of UNKNOWN_ERROR.
     */
    public static final String UNKNOWN_ERROR_MSG = "Unknown Error";
    public final static String UNKNOWN_ERROR = "Unable to process your request. Please try again later. If issue persists, contact AcmePay Merchant Care.";
    /**
     * onConnected shows this before the dongle status is returned.
     */
    public static final String DEVICE_CONNECTED = "Device Connected";
    public static final String INIT_DEVICE = "Initializing device. Please wait";
    public static final String DEVICE_UNDETECTED = "No device detected. Please turn ON the device or check Audio Jack/Bluetooth connection and retry.";
    public static final String DISCOVERY_COMPLETE = "Discovery Complete";
    public static final String NO_CASHBACK = "Cashback Not Supported";
    public static final String INVALID_REQUEST = "Invalid Request";
    public static final String INVALID_ICC_DATA = "Invalid ICC data";
    public static final String INVALID_PARAMETERS = "Invalid Parameters";

}
