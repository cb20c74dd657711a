/*
 * Holds the fields parsed from one card track and supplies the hex helpers that subclasses use to
 * fill them. replaceZeroBytes and hexToText turn hex into text, a subclass matches that text
 * against a pattern and reads its groups through groupOrNull, and the final getters expose the
 * resulting fields.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;

/**
 * Encapsulates access to the data stored on a single track.
 */
abstract class AbstractTrackData implements Serializable {

    protected String rawTrack;
    protected String accountNumber;
    protected String holderName;
    protected String expirationDate;
    /**
     * Set once at construction and read only by toString.
     */
    private final String formatCode;

    protected AbstractTrackData(String code) {
        formatCode = code;
    }


    /**
     * Reads the hex two characters at a time and appends each pair's value as one char, so
     * "414243" gives "ABC". A trailing odd character is ignored, and a non-hex pair throws
     * NumberFormatException.
     */
    protected static String hexToText(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        } else {
            StringBuilder text = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();

            for (int i = 0; i < hex.length() - 1; i += 2) {
                String output = hex.substring(i, (i + 2));
                int decimal = Integer.parseInt(output, 16);
                text.append((char) decimal);
                sb2.append(decimal);
            }

            return text.toString();
        }
    }

    /**
     * Works on the same even-offset pairs as hexToText, so "3100" with replacement "30" becomes
     * "3130". In "3005" the zeros sit in different pairs and stay as they are, and an odd trailing
     * character is dropped.
     */
    protected static String replaceZeroBytes(String input, String replacement) {
        if (TextUtils.isEmpty(input)) {
            return null;
        } else {
            final StringBuilder result = new StringBuilder();
            for (int i = 0; i < input.length() - 1; i += 2) {
                String str = input.substring(i, (i + 2));
                if (str.equals("00")) {
                    result.append(replacement);
                } else {
                    result.append(str);
                }
            }

            return result.toString();
        }
    }

    /**
     * Returns null instead of throwing when the pattern has fewer than i groups; the matcher must
     * already have matched.
     */
    protected static String groupOrNull(Matcher matcher, int i) {
        return matcher.groupCount() > i - 1 ? matcher.group(i) : null;
    }

    public final String getAccountNumber() {
        return accountNumber;
    }

    /**
     * A null account number, or one of four or fewer characters, yields an empty string.
     */
    public final String getLastFour() {
        return (accountNumber != null && accountNumber.length() > 4) ? accountNumber.substring(accountNumber.length() - 4) : "";
    }


    public final String getHolderName() {
        return holderName;
    }

    public final String getExpirationDate() {
        return expirationDate;
    }

    @Override
    public String toString() {
        return "Track1Data:" + formatCode + ":" + rawTrack + ":" + holderName + ":" + accountNumber + ":" + expirationDate;
    }
}
