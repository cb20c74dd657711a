/*
 * Gives each reader error a unique numeric code from 0 to 27 and, where the reader signals it in
 * its answer, a four-hex-digit status word. Two static lookups scan values() to turn either form
 * back into a constant, and both fall back to UnknownError.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Errors of the readers. A reader's error comes as its communication code or as the status word
 * that ends its answer; getEnum finds the error for either, UnknownError for one it does not know.
 */
public enum ErrorCode {
    /**
     * Code 0 is also the fallback of both lookups, so getEnum(0) cannot be told apart from a
     * failed lookup.
     */
    UnknownError(0, null),
    CardReaderNotConnected(1, null),
    TimeoutExpired(2, "6A06"),
    ReaderTimeout(3, "6A05"),
    CommandNotValidAtThisPoint(4, "6985"),
    CommandNotValidAtThisPointE2E(5, "6986"),
    CommandCancelledUponReceiptOfACancelWaitCommand(6, "6A07"),
    CardReaderGeneralError(7, "6F00"),
    NonEMVCardOrCardError(8, "6A08"),
    CardBlocked(9, "6A81"),
    ApplicationBlocked(10, "6283"),
    CardExpired(11, "6A09"),
    CardNotYetValid(12, "6A0A"),
    InvalidParameters(13, "6A80"),
    NOT_SUPPORTED_BY_READER(14, "6D00"),
    /**
     * From here on every entry has a null status word, so only getEnum(int) can find it.
     */
    InvalidCommandResponse(15, null),
    ReaderGeneralError(16, null),
    ReaderInterrupted(17, null),
    TRACK_READ_ERROR(18, null),
    ERROR_READING_KSN(19, null),
    ERROR_READING_VERSION(20, null),
    MISSING_MANDATORY_PARAMETERS(21, null),
    G4X_DECODE_SWIPE_FAIL(22, null),
    G4X_DECODE_TAP_FAIL(23, null),
    G4X_DECODE_CRC_ERROR(24, null),
    G4X_DECODE_COMM_ERROR(25, null),
    G4X_DECODE_CARD_NOT_SUPPORTED(26, null),
    G4x_DECODE_UNKNOWN_ERROR(27, null);

    private final int code;
    private final String statusWord;

    ErrorCode(int code, String statusWord) {
        this.code = code;
        this.statusWord = statusWord;
    }

    /**
     * Codes match ordinals, so 9 gives CardBlocked, while 42 or -1 match nothing and give
     * UnknownError.
     */
    public static ErrorCode getEnum(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UnknownError;
    }

    /**
     * The comparison ignores case, so "6a81" gives CardBlocked. Entries with a null status word
     * are skipped, and a null argument matches nothing and gives UnknownError.
     */
    public static ErrorCode getEnum(String statusWord) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.statusWord != null && errorCode.statusWord.equalsIgnoreCase(statusWord)) {
                return errorCode;
            }
        }
        return UnknownError;
    }
}
