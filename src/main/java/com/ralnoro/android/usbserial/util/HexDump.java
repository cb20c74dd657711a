package com.ralnoro.android.usbserial.util;

/**
 * Utility for displaying hex dump of byte arrays.
 */
public class HexDump {
    /**
     * Indexed by a nibble value 0 to 15, so every hex output here is uppercase.
     */
    private final static char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Convert a hex character into its 4 bit value
     *
     * @param b hex character to be converted
     * @return nibble value
     */
    private static int hexCharToInt(final char b) {

        // Accepts both upper and lower case digits; any other character throws a RuntimeException.
        if (b >= '0' && b <= '9') {
            return (b - '0');
        } else if (b >= 'A' && b <= 'F') {
            return (b - 'A' + 10);
        } else if (b >= 'a' && b <= 'f') {
            return (b - 'a' + 10);
        } else {
            throw new RuntimeException("Invalid hex char '" + b + "'");
        }
    }

    /**
     * Hex dump
     *
     * @param buffer byte array to be printed
     * @return Hex representation of byte array
     */
    public static String dumpHexString(final byte[] buffer) {
        return dumpHexString(buffer, 0, buffer.length);
    }

    /**
     * Hex dump
     *
     * @param offset starting offset
     * @param length length of byte array to print
     * @return Hex representation of byte array
     */
    public static String dumpHexString(final byte[] buffer, final int offset, final int length) {
        final StringBuilder sb = new StringBuilder();
        final byte[] line = new byte[16];
        int lineIndex = 0;

        sb.append("\n0x");
        sb.append(toHexString(offset));

        // A full row's ASCII column is written only when the 17th byte arrives, so each new row's
        // address is that byte's index i.
        for (int i = offset; i < offset + length; i++) {
            if (lineIndex == 16) {
                sb.append(" ");

                for (int j = 0; j < 16; j++) {
                    // Bytes from '!' to '}' appear as themselves; space, '~', control codes and
                    // negative bytes appear as '.'.
                    if (line[j] > ' ' && line[j] < '~') {
                        sb.append(new String(line, j, 1));
                    } else {
                        sb.append(".");
                    }
                }

                sb.append("\n0x");
                sb.append(toHexString(i));
                lineIndex = 0;
            }

            final byte b = buffer[i];
            sb.append(" ");
            sb.append(HEX_DIGITS[(b >>> 4) & 0x0F]);
            sb.append(HEX_DIGITS[b & 0x0F]);

            line[lineIndex] = b;
            lineIndex++;
        }

        // The last row gets its ASCII column too. Each missing byte would have taken three
        // characters (" XX"), so a last row of 10 bytes gets 18 spaces plus the separator.
        final int count = (16 - lineIndex) * 3;
        sb.append(" ");
        for (int i = 0; i < count; i++) {
            sb.append(" ");
        }

        for (int i = 0; i < lineIndex; i++) {
            if (line[i] > ' ' && line[i] < '~') {
                sb.append(new String(line, i, 1));
            } else {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    /**
     * Convert a hex string to a byte array
     *
     * @param in hex string
     * @return byte array
     */
    public static byte[] hexStringToByteArray(final String in) {

        final int length = in.length();
        // The input must have an even length; with an odd length the last pair reads past the end
        // and throws StringIndexOutOfBoundsException.
        final byte[] out = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {

            // The first character is the high nibble: "1f" gives 0x1F = 31, and "ff" gives (byte)
            // -1.
            out[i / 2] = (byte) ((hexCharToInt(in.charAt(i)) << 4)
                    | hexCharToInt(in.charAt(i + 1)));
        }

        return out;
    }

    /**
     * Converts byte to byte array
     *
     * @param value byte
     * @return byte array
     */
    public static byte[] toByteArray(final byte value) {
        return new byte[]{value};
    }

    /**
     * Converts integer to byte array
     *
     * @param value integer
     * @return byte array
     */
    public static byte[] toByteArray(final int value) {
        // Big-endian, most significant byte first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >> 16),
                (byte) (value >> 8),
                (byte) value};
    }

    public static byte[] toByteArray(final short value) {
        return new byte[]{
                (byte) (value >> 8),
                (byte) value};
    }

    public static String toHexString(final byte b) {
        return toHexString(toByteArray(b));
    }

    /**
     * Always 8 characters, for example 255 gives "000000FF"; dumpHexString uses this for row
     * addresses.
     */
    public static String toHexString(final int i) {
        return toHexString(toByteArray(i));
    }

    public static String toHexString(final short s) {
        return toHexString(toByteArray(s));
    }

    /**
     * @param buffer byte array
     * @return Hex representation of byte array
     */
    public static String toHexString(final byte[] buffer) {
        return toHexString(buffer, 0, buffer.length);
    }

    /**
     * @param offset starting offset
     * @param length number of bytes to convert
     * @return Hex representation of byte array
     */
    public static String toHexString(final byte[] buffer, final int offset, final int length) {
        // Capacity is two characters per byte.
        final StringBuilder sb = new StringBuilder(length << 1);

        for (int i = offset; i < offset + length; i++) {
            final byte b = buffer[i];

            // The mask removes the sign extension: byte -1 >>> 4 is 0x0FFFFFFF as an int, and
            // masking leaves 15.
            sb.append(HEX_DIGITS[(b >>> 4) & 0x0F]);
            sb.append(HEX_DIGITS[b & 0x0F]);
        }

        return sb.toString();
    }
}
