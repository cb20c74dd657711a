/*
 * Holds the EMV tag keys used to look up values in a read-all response's tag map, plus a decoder
 * that turns hex text into characters, used for the application label and cardholder name. Most
 * keys are tags written without leading zeros, such as "95" and "9A", while the last four are four
 * digits wide, such as "00C0".
 */
package ralnoro;

public class Utilitis {
	public static String firstAmount;
	
	public static String ApplicationCryptogram = "9F26";
	public static String ApplicationTransactionCounter = "9F36";
	public static String CryptogramInformationData = "9F27";
	public static String UnpredictableNumber = "9F37";
	public static String IssuerApplicationData = "9F10";
	public static String TerminalVerificationResults = "95";
	public static String TransactionDate = "9A";
	public static String TransactionType = "9C";
	public static String AmountAuthorizedNumeric = "9F02";
	public static String AmountOtherNumeric = "9F03";
	public static String TransactionCurrencyCode = "5F2A";
	public static String TerminalCountryCode = "9F1A";
	public static String ApplicationInterchangeProfile = "82";
	public static String CardholderVerificationMethodResult = "9F34";
	public static String TerminalCapabilities = "9F33";
	public static String TerminalType = "9F35";
	public static String InterfaceDeviceSerialNumber = "9F1E";
	public static String TerminalApplicationVersionNumber = "9F09";
	public static String ApplicationIdentifier = "4F";
	public static String DedicatedFileName = "84";

	public static String PANSequenceNumber = "5F34";
	public static String ApplicationLabel = "50";
	public static String CardHolderName = "5F20";

	public static String KSN = "00C0";
	public static String EncryptedTrack = "00C2";
	public static String OnlinePINSMID = "00C1";
	public static String OnlinePINBlock = "00C7";
	
	public static boolean isMapping = false;
	
	
	/**
	 * Maps one hex digit of either case to 0–15, so 'B' gives 11; any other character throws
	 * IllegalArgumentException naming it.
	 */
	private static int hexDigitValue(char ch) {
        if ('a' <= ch && ch <= 'f')
            return ch - 'a' + 10;
        else if ('A' <= ch && ch <= 'F')
            return ch - 'A' + 10;
        else if ('0' <= ch && ch <= '9')
            return ch - '0';
        else
            throw new IllegalArgumentException(String.valueOf(ch));
    }
	
	/**
	 * Reads two digits per output character, shifting the high digit left four bits, so "4142"
	 * gives 0x41 and 0x42, which is "AB". An odd length throws StringIndexOutOfBoundsException on
	 * the missing second digit, and empty input gives an empty string.
	 */
	public static String hexToASCII(String hex) {
        final int length = hex.length();
        final StringBuilder buf = new StringBuilder(length / 2);
        for (int i = 0; i < length; i+=2)
            buf.append((char)((hexDigitValue(hex.charAt(i)) << 4) | hexDigitValue(hex.charAt(i+1))));
        return buf.toString();
    }
	
}
