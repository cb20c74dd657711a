package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps the 1st track's data.
 */
final class Track1Data extends AbstractTrackData {

    /**
     * Group 1 is the whole '%' to '?' track, 2 the account number of 1 to 19 digits, 3 the holder
     * name, 4 the four-digit expiration, 5 three digits and 6 the rest. For example,
     * "%B1234567890123456^DOE/JOHN^2512101?" gives 1234567890123456, DOE/JOHN and 2512.
     */
    private static final Pattern track1Pattern = Pattern.compile(".*(%[A-Z]([0-9]{1,19})\\^([^^]{2,26})\\^([0-9]{4})([0-9]{3})(.*)\\?).*");

    private Track1Data(String code, Matcher m) {
        super(code);

        // A track that does not match yields empty strings, not nulls.
        if (m.matches()) {
            rawTrack = "";
            accountNumber = groupOrNull(m, 2);
            holderName = groupOrNull(m, 3).trim();
            expirationDate = groupOrNull(m, 4);
        } else {
            rawTrack = "";
            accountNumber = "";
            holderName = "";
            expirationDate = "";
        }
    }

    static Track1Data parse(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        } else {
            // Zero bytes become ASCII space before decoding.
            String text = hexToText(replaceZeroBytes(input, "20"));
            Matcher matcher = track1Pattern.matcher(text);
            String code = matcher.matches() ? groupOrNull(matcher, 1) : "";
            return new Track1Data(code, matcher);
        }
    }
}
