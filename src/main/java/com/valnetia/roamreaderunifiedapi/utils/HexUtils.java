/*
 * Converts hex text to bytes and big-endian bytes to an int.
 */
package com.valnetia.roamreaderunifiedapi.utils;

public class HexUtils {

    /** Big-endian: {0x01, 0x2C} gives 300. */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Each shift drops the top byte, so only the last four bytes survive; an empty array
            // gives 0.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] convertHexToByteArray(String hex) {
        // An odd length drops the last digit; "FF" parses to 255 and is stored as byte -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
