package galritro;

/**
 * Checks The Card Type
 * <p>
 */
public class CheckCardType {
	
	/**
	 * Checks For Card Type
	 * 
	 */
	public static boolean check(String verificationMethod) {
		
        // Starting at true means any character other than 1, 2 or 4 counts as contactless.
        boolean isContactless = true;

        // Reads only the second character, and shorter input throws.
        char ch = verificationMethod.charAt(1);
        if( '1'==ch || '2'==ch || '4'==ch) {
            isContactless = false;
        } else if('3'==ch || '5'==ch || 'E'==ch) {
            isContactless = true;
        }
        return isContactless;
		
	}
}
