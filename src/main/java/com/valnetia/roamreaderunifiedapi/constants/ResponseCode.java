/*
 * Outcome of a reader command: success or error.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseCode {
    Success,
    Error
}
