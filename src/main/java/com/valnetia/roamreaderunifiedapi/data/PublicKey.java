package com.valnetia.roamreaderunifiedapi.data;

/**
 * A certification authority public key, found by the RID and the key index.
 */
public class PublicKey {
    private final String rid;
    private final String index;
    private final String modulus;
    private final String exponent;

    public PublicKey(String rid, String index, String modulus, String exponent) {
        this.rid = rid;
        this.index = index;
        this.modulus = modulus;
        this.exponent = exponent;
    }

    /** RID, index, then the modulus and the exponent, each after its length in bytes. */
    public String getFormattedString() {
        return rid + index + String.format("%04X", modulus.length() / 2) + modulus
                + String.format("%02X", exponent.length() / 2) + exponent;
    }
}
