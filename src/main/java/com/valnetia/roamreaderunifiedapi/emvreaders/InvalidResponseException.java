package com.valnetia.roamreaderunifiedapi.emvreaders;

/**
 * Thrown when a response from the card reader is malformed.
 */
final class InvalidResponseException extends Exception {
    /**
     * This is a checked exception, so callers of the ApduResponse constructor must catch or
     * declare it.
     */
    public InvalidResponseException() {
    }

    InvalidResponseException(String message) {
        super(message);
    }
}
