/*
 * Converts between text, bytes and hex through HexDump. Text is turned into bytes and back with
 * the platform's default charset.
 */
package com.ralnoro.mpos.android.utils;

import com.ralnoro.android.usbserial.util.HexDump;

/**
 * Conversions between text, bytes and upper-case hex strings, as the frames carry them.
 */
public class DataTypeConverter {

    /** "99" gives "3939". */
    public static String stringToHexString(String text) {
        // getBytes() uses the default charset, so for non-ASCII text the hex depends on the
        // platform.
        return byteArrayToHexString(text.getBytes());
    }

    /** "3939" gives "99". */
    public static String hexStringToString(String hex) {
        return new String(hexStringToByteArray(hex));
    }

    public static String byteArrayToHexString(byte[] bytes) {
        return HexDump.toHexString(bytes);
    }

    public static byte[] hexStringToByteArray(String hex) {
        return HexDump.hexStringToByteArray(hex);
    }

    public static String byteToHexString(byte b) {
        return HexDump.toHexString(b);
    }

    public static byte hexStringToByte(String hex) {
        // Only the first decoded byte is returned; any further hex digits are ignored.
        return hexStringToByteArray(hex)[0];
    }
}
