package com.valnetia.roamreaderunifiedapi.constants;

/**
 * How a parameter's value is written: text formats as text, the others as hex.
 */
public enum ValueFormat {
    ALPHABETIC,
    ALPHANUMERIC,
    ALPHANUMERIC_SPECIALCHARACTERS,
    BINARY
}
