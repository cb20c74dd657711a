/*
 * Turns a comma-separated amount string into a two-decimal total written without its decimal
 * point, so a total of 12.35 becomes "1235". The input is either one number or four fields: main
 * amount, tip, GST, and a flag where "1" makes the tip a percentage. Which fields are present
 * picks the formula. The result is rounded to cents and a zero total is refused; failures are
 * logged, then rethrown.
 */
package wrapperutils;

import com.landicorp.util.StringUtil;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CalculateAmount {

    /**
     * Shared by the three catch blocks, which log at SEVERE before rethrowing.
     */
    private static final Logger logger = Logger.getLogger(CalculateAmount.class.getName());

    /**
     * Private so that the class is used only through its static method.
     */
    private CalculateAmount() {
    }

    public static String finalAmount(String amount) {
        // One digit per field, cleared to '0' when that field is "null" or blank; read as a
        // number, "1010" means the main amount and GST only.
        char[] isMainPriceTipAmount = {'1', '1', '1', '1'};
        // Stays 0.0 for any input that no branch handles, so the zero check below rejects it.
        Double mainPriceTipAmount = 0.0;
        try {
            // The limit -1 keeps trailing empty fields, so "10,,," and "80,,18," give four
            // elements; two or three elements match neither branch and end in the zero-total
            // exception.
            String[] array = amount.split(",", -1);
            // A single field that is "null" or blank is skipped, which leaves the total at zero.
            if (array.length == 1 && !array[0].trim().equals("null")
                    && !array[0].trim().equals("")) {
                mainPriceTipAmount = Double.valueOf(array[0].trim());
            } else if (array.length == 4) {
                // each present field sets its flag; the flags together select the formula
                if ("null".equals(array[0].trim()) || array[0].trim().length() == 0) {
                    isMainPriceTipAmount[0] = '0';
                }

                if ("null".equals(array[1].trim()) || array[1].trim().length() == 0) {
                    isMainPriceTipAmount[1] = '0';
                }

                if ("null".equals(array[2].trim()) || array[2].trim().length() == 0) {
                    isMainPriceTipAmount[2] = '0';
                }

                if ("null".equals(array[3].trim()) || array[3].trim().length() == 0) {
                    isMainPriceTipAmount[3] = '0';
                }

                if (!StringUtil.isNumber(array[0])) {
                    throw new ArithmeticException("The main amount/tip amount contains non-numeric characters");
                }
                // parseInt drops leading zeros, so a missing main amount yields a value such as
                // 111 and falls to the default.
                switch (Integer.parseInt(new String(isMainPriceTipAmount))) {
                    case 1000:
                        mainPriceTipAmount = Double.valueOf(array[0].trim());
                        break;
                    case 1111:
                        Double mainAmount, tipAmount, gstAmount;
                        mainAmount = Double.valueOf(array[0].trim());
                        tipAmount = Double.valueOf(array[1].trim());
                        gstAmount = Double.valueOf(array[2].trim());
                        // A fourth field of "1" makes the tip a percentage: "200,10,5,1" gives
                        // 200*0.9+5 = 185, while "200,10,5,0" gives 200+5-10 = 195.
                        if (array[3].trim().equals("1")) {
                            mainPriceTipAmount = mainAmount * ( 1 - tipAmount / 100 ) + gstAmount;
                        } else {
                            mainPriceTipAmount = mainAmount + gstAmount - tipAmount;
                        }
                        break;
                    case 1010:
                        mainAmount = Double.valueOf(array[0].trim());
                        gstAmount = Double.valueOf(array[2].trim());
                        // "80,,18," gives 80+18 = 98.
                        mainPriceTipAmount = mainAmount + gstAmount;
                        break;
                    case 1101:
                        mainAmount = Double.valueOf(array[0].trim());
                        tipAmount = Double.valueOf(array[1].trim());
                        if (array[3].trim().equals("1")) {
                            mainPriceTipAmount =  mainAmount * ( 1 - tipAmount / 100 );
                        } else {
                            mainPriceTipAmount = mainAmount - tipAmount;
                        }
                        break;
                    default:
                        mainPriceTipAmount = 0.0;
                }
            }
            //round
            Double actual = Math.round(mainPriceTipAmount * 100) / 100.0;

            // The rounding above multiplies by 100 and rounds half up, so 12.3456 becomes 12.35; a
            // total that rounds to zero, such as 0.004, is refused here.
            if (0 == actual) {
                throw new ArithmeticException("The total amount is zero. Invalid amount.");
            } else {
                // Locale.US keeps '.' as the separator; under a locale that uses ',', the split
                // would return a single part and reading the fraction would fail.
                String[] splitAmount = String.format(Locale.US, "%.2f", actual).split("\\.");

                switch (splitAmount[1].length()) {
                    case 1:
                        amount = splitAmount[0] + splitAmount[1] + 0;
                        break;
                    case 2:
                        // "12.35" becomes "1235".
                        amount = splitAmount[0] + splitAmount[1];
                        break;
                    default:
                        if (Character.getNumericValue(splitAmount[1].charAt(2)) >= 5) {
                            amount = splitAmount[0] + Integer.toString(Integer.parseInt(splitAmount[1].substring(0, 2)) + 1);
                        } else {
                            amount = splitAmount[0] + splitAmount[1].substring(0, 2);
                        }
                        break;
                }
                return amount;
            }
        }catch (ArithmeticException ex)
        {
            logger.log(Level.SEVERE,"Arithmetic Exception is caught. The exception is: "+ex);
            // Rethrown unchanged so that callers see the original exception type.
            throw ex;
        }
        catch (NumberFormatException ex)
        {
            logger.log(Level.SEVERE,"NumberFormatException is caught. The exception is: "+ex);
            throw ex;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE,"Exception is caught. The exception is: "+ex);
            // Any other exception, such as the one a null amount raises at split, is rethrown as a
            // NullPointerException carrying the original message.
            throw new NullPointerException("Exception caught: "+ex.getMessage());
        }
    }
}
