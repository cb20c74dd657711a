package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Languages of the reader's prompts, by their ISO 639 code.
 */
public enum LanguageCode {
    ENGLISH("en");

    private final String isoCode;

    LanguageCode(String isoCode) {
        this.isoCode = isoCode;
    }

    /** The ISO 639 code as hex of its characters, e.g. "656E" for "en". */
    public String getISO689CodeInHex() {
        StringBuilder hex = new StringBuilder();
        for (char c : isoCode.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }
}
