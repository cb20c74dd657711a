package galritro;

/**
 * Variables Used
 * <p>
 * MSR_DATA_READ - MSR Data Read<br>
 * MSR_MESSAGE1_PIN_PROMPT - MSG<br>
 * MSR_MESSAGE2_PIN_PROMPT - MSG
 * RI_LCD_COUNT - Audio Jack Length<br>
 * RI_LCD_ROW1 - Position<br>
 * RI_LCD_ROW3 - Position<br>
 * RI_LCD_COL1 - Position<br>
 * AMOUNT_EXCEEDED_7DIGITS - Message<br>
 * DONGLE_KEY_ALIAS_STRING - Dongle Key Alias String<br>
 * MASTER_MAESTRO_AID - AID<br>
 * VISA_AID - AID
 * AMEX_AID - AID<br>
 * JCB_AID - AID.<br>
 * DINERS_AID - AID<br>
 * RUPAY_AID - AID<br>
 * ENABLE_BACK_LIGHT - Enables Back Light<br>
 * CLEAR_SCREEN - Clear Screen<br>
 * GENERATE_BEEP_SOUND - Generate Beep Sound<br>
 * IND_CURRENCY - Currency<br>
 * ROAM_KEY_ALIAS - ROAM Key Alias<br>
 * VISA - Visa Card<br>
 * AMEX - AMEX Card<br>
 * MAESTRO - Maestro Card<br>
 * MASTER_CARD - Master Card<br>
 * DINERS - DINERS Card<br>
 * RUPAY - RUPAY Card<br>
 * JCB - JCB Card<br>
 * 
 * 
 */
public class Variables {
    /**
     * Spaces separate the phrases, giving 19 + 23 + 16 + 5 + 19 = 82 characters in all.
     * createSpaces is static, so it can run while these constants initialise.
     */
    protected static final String MSR_DATA_READ = "SWIPED SUCCESSFULLY" + createSpaces(23)  + "PRESS ANY KEY TO"  + createSpaces(5) + "EXIT TO HOME SCREEN";
    /**
     * The trailing space lets the amount follow the word directly.
     */
    protected static final String MSR_MESSAGE1_PIN_PROMPT = "AMOUNT ";
    protected static final String MSR_MESSAGE2_PIN_PROMPT = "PRESS ENTER TO";
    protected static final int RI_LCD_COUNT = 9;
    protected static final int RI_LCD_ROW1 = 1;
    protected static final int RI_LCD_ROW3 = 3;
    protected static final int RI_LCD_COL1 = 1;
    /**
     * The trailing spaces are part of the value, so trimming changes it.
     */
    protected static final String AMOUNT_EXCEEDED_7DIGITS = "AMOUNT:              ";
    /**
     * The leading comma and trailing pipe are part of the value.
     */
    protected static final String DONGLE_KEY_ALIAS_STRING = ",dongleKeyAlias|";
    /**
     * These are five-byte EMV registered provider IDs in hex, so each matches only the start of a
     * full AID. Mastercard and Maestro share this one, so it cannot tell them apart.
     */
    protected static final String MASTER_MAESTRO_AID = "A000000004";
    protected static final String VISA_AID = "A000000003";
    protected static final String AMEX_AID = "A000000025";
    protected static final String JCB_AID = "A000000065";
    protected static final String DINERS_AID = "A000000152";
    protected static final String RUPAY_AID = "A000000524";
    protected static final String ENABLE_BACK_LIGHT = "Enable Back Light";
    protected static final String CLEAR_SCREEN = "Clear Screen";
    protected static final String GENERATE_BEEP_SOUND = "Generate Beep Sound";
    /**
     * The trailing space separates the currency from the amount that follows.
     */
    protected static final String IND_CURRENCY = "INR ";
    protected static final String ROAM_KEY_ALIAS = "ROAM1";
    protected static final String VISA = "VISA";
    protected static final String AMEX = "AMERICAN EXPRESS";
    protected static final String MAESTRO = "MAESTRO";
    protected static final String MASTER_CARD = "MASTERCARD";
    protected static final String DINERS = "DINERS";
    protected static final String RUPAY = "RUPAY";
    protected static final String JCB = "JCB";

    /**
     * Returns value spaces, so createSpaces(5) gives five spaces. Zero or a negative value gives
     * an empty string.
     */
    public static String createSpaces(int value) {
        String str = "";
        for (int value1 = 1; value1 <= value; value1++) {
            str = str + " ";
        }
        return str;
    }
}
