/*
 * Parses hex-encoded track 2 data into an account number and an expiration date. parse converts
 * the hex to text and matches it, and the constructor reads the groups.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps the 2nd track's data.
 */
final class Track2Data extends AbstractTrackData {

    /**
     * Group 2 holds the 1 to 19 digits after ';', and group 3 holds the next four digits after
     * '='. For example, ";1234567890123=2512101?" gives account 1234567890123 and expiration 2512.
     */
    private static final Pattern track2Pattern = Pattern.compile(".*[\\t\\n\\r ]?(;([0-9]{1,19})=([0-9]{4})([0-9]{3})(.*)\\?).*");

    private Track2Data(String code, Matcher m) {
        super(code);

        if (m.matches()) {
            rawTrack = "";
            accountNumber = groupOrNull(m, 2);
            holderName = "";
            expirationDate = groupOrNull(m, 3);
            groupOrNull(m, 4);
        } else {
            // Text that does not match leaves every field as an empty string rather than null.
            rawTrack = "";
            accountNumber = "";
            holderName = "";
            expirationDate = "";

        }
    }

    static Track2Data parse(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        } else {
            // Zero bytes become ASCII '0' before decoding.
            String replaced = replaceZeroBytes(input, "30");
            String text = hexToText(replaced);
            Matcher matcher = track2Pattern.matcher(text);
            String code = matcher.matches() ? groupOrNull(matcher, 1) : "";
            return new Track2Data(code, matcher);
        }
    }
}
