/*
 * Holds the fixed user-facing texts the SDK reports for device connection, card reading,
 * transaction outcomes, input checks, Bluetooth discovery and public-key loading. Each one is a
 * public static final String set from a literal, so Java treats it as a compile-time constant and
 * copies it into every class that uses it. An edited text therefore appears only in classes that
 * are recompiled.
 */
package com.ralnoro.mpos.android;

public class Messages
{
	/**
	 * Device and link status texts run from here to DEVICE_UNDETECTED, and the card and request
	 * texts follow.
	 */
	public static final String INIT_DEVICE = "Initializing device. Please wait";
	public static final String DEVICE_CONNECTED = "Device Connected";
	public static final String DEVICE_DISCONNECT = "Device Disconnected";
	public static final String CONNECTING = "Please Wait, Connecting To Device";
	public static final String NO_RESPONSE = "No Response From Device";
	public static final String COMM_UNKNOWN = "Communication Mode Unknown";
	public static final String COMM_ERROR = "Communication Error";
	public static final String DEVICE_RESET = "Device Reset";
	public static final String INVALID_ICC_DATA = "Invalid ICC data";
	public static final String DEVICE_BUSY = "Device Busy";
	public static final String DEVICE_UNDETECTED = "No Device Detected";
	/**
	 * Card-read results come first, then request and range errors, then prompts about inserting or
	 * swiping a card.
	 */
	public static final String REPLIED_SUCCESS = "Card Read Successfully";
	public static final String REPLIED_FAILED = "Card Not Read";
	public static final String CARD_READ_ERROR = "Card Read Failed";
	public static final String INVALID_REQUEST = "Invalid Request";
	public static final String OUT_OF_RANGE = "Input Out Of Range";
	public static final String WAITING_FOR_CARD = "Please Insert/Swipe Card Now";
	public static final String BAD_SWIPE = "Bad Swipe. Please Swipe Again";
	public static final String NOTICC_INSERTED = "Card Inserted (Not ICC)";
	public static final String ICC_CARD_INSERTED = "ICC Card Inserted";
	public static final String SELECT_DONGLE = "Please Select A Dongle";
	public static final String CARD_REMOVED = "Card Removed/Error";
	public static final String INVALID_CARD = "Card Not Support";
	public static final String NO_CARD_DETECTED = "No Card Detected. Please Insert Or Swipe Card Again";
	/**
	 * Transaction outcome texts. Several start with Fail and give the cause in parentheses.
	 */
	public static final String TXN_DECLINED = "Declined";
	public static final String TXN_TERMINATED = "Terminated";
	public static final String TXN_CANCEL = "Cancelled";
	public static final String TXN_CAPK_FAIL = "Fail (CAPK fail)";
	public static final String TXN_APP_FAIL = "Fail (App fail)";
	public static final String TXN_DEVICE_ERROR = "Device Error";
	public static final String CRC_ERROR = "CRC Error";
	public static final String REMOVE_CARD = "Please Remove The Card";
	public static final String TXN_NOT_ACCEPTED = "Not Accepted. Please Remove The Card";
	public static final String TXN_NOT_ICC = "Fail (Not ICC card)";
	/**
	 * Input check texts. ZERO_VALUES is for inputs that are all zero, and INVALID_FORMAT further
	 * down is for input in the wrong format.
	 */
	public static final String INPUT_INVALID = "Input Invalid";
	public static final String ZERO_VALUES = "Input Are Zero Values";
	public static final String CARD_BLOCKED = "Card Blocked Or No EMV Apps";
	public static final String PIN_PROMPT = "Waiting For PIN";
	public static final String CARD_NO_RESPONSE = "Check Card, No Response";
	public static final String SELECT_APPLICATION = "Please Select An Application";
	
	/**
	 * Texts for chip fallback, unavailable commands and unsupported cashback, and a prompt to
	 * switch the device on and try again.
	 */
	public static final String FALLBACK = "Unable To Read Chip, Please Dip Again";
	public static final String NO_COMMAND = "Command Not Available";
	public static final String NO_CASHBACK = "Cashback Not Supported";
	public static final String DEVICE_CONNECT_AGAIN = "If VIHARI Device Is Switched Off, Please turn On The VIHARI Device And Try Again";
	
	/**
	 * Pairing and Bluetooth scan texts come first, then general errors, then the two discovery
	 * progress texts.
	 */
	public static final String CONNECTION_ERROR = "Please Pair/Re-pair The POGO Device From Bluetooth Settings Of The Mobile";
	public static final String SCAN_BT_POS_ERROR = "No Paired Bluetooth Device";
	public static final String UNKNOWN_ERROR = "Unknown Error";
	public static final String ERROR = "Error";
	public static final String DISCOVERING_DEVICES = "Discovering Devices Please Wait";
	public static final String DISCOVERY_COMPLETE = "Discovery Complete";
	/**
	 * Card date checks: CARD_EXPIRED is for a card past its expiry, and FUTURE_CARD is for a card
	 * not yet valid.
	 */
	public static final String CARD_EXPIRED= "Card Expired";
	public static final String FUTURE_CARD = "Card Not Yet Valid";
	public static final String INVALID_FORMAT = "Input Invalid Format";
	public static final String MISSING_MAND_DATA = "Missing Mandatory Data";
	public static final String READER_TIMEOUT = "Timeout";
	public static final String NOT_SUPPORTED = "Dongle Not Supported";
	
	/**
	 * Outcome texts for submitted public keys, one for failure and one for success.
	 */
	public static final String PUBLIC_KEYS_LOADING_FAILURE = "Error in Submitted Public Keys";
	public static final String PUBLIC_KEYS_LOADING_SUCCESS = "Public Keys Were Loaded Successfully";
}
