/*
 * Reads a contactless flag from a hex string with length-prefixed fields by skipping those fields
 * and testing one character.
 */
package zenberel;

public class CheckCardType {

    public static boolean check(String swiped) {
        boolean isContactless = false;
        char cardType;
        // Example: "0A" at positions 4–6 gives 4+20=24, then 28. A length "10" there gives
        // 28+32+2=62, so the type character is read at 175.
        int pos = 2 + 2 + (Integer.parseInt(swiped.substring(4, 6), 16) << 1);
        //ksn
        pos += (4);
        int msrdataLen = Integer.parseInt(swiped.substring(pos, pos + 2), 16);
        pos += (msrdataLen << 1);
        pos += (2);
        //Get card type
        cardType = swiped.charAt(pos + 113);
        if ('1' == cardType || '2' == cardType || '4' == cardType) {
            isContactless = false;
        } else if ('3' == cardType || '5' == cardType || 'E' == cardType) {
            isContactless = true;
        }
        return isContactless;
    }
}
