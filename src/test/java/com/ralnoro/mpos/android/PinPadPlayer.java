package com.ralnoro.mpos.android;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Plays the "KT" PinPad on its link: frames as the PinPad sends them, and a player that answers
 * each request of a card sale and of the key load, with a chip card inserted.
 */
public final class PinPadPlayer implements Runnable {

    public static final String SERIAL = "KT0011000000059";
    /** The 31-character tail from which the SDK derives SERIAL. */
    public static final String SERIAL_TAIL = hex("ABCDEFGHIJKLMNO0011(B)000000059");
    public static final String PIN_BLOCK = "1234567890ABCDEF";
    public static final String PIN_KSN = "FFFF9876543210E00002";

    /** The command id of each frame the phone sent, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final InputStream fromPhone;
    private final OutputStream toPhone;

    public PinPadPlayer(InputStream fromPhone, OutputStream toPhone) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
    }

    /** Starts answering on a thread of its own; it ends with the link. */
    public PinPadPlayer start() {
        Thread thread = new Thread(this, "PinPadPlayer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void run() {
        try {
            while (true) {
                String command = readFrame(fromPhone).substring(6, 10);
                commands.add(command);
                String body = answer(command);
                if (body != null) {
                    toPhone.write(reply(command, body));
                }
            }
        } catch (Exception linkClosed) {
            // the phone closed the link
        }
    }

    private static String answer(String command) {
        switch (command) {
            case "0004":
                return null;
            case "0001":
                return "80" + hex("KTPAD|ABCDEFGHIJKLMNO0011(B)000000059|1.0|2.0");
            case "2E01":
                return "80" + "04" + "5A08" + "4111111111111111" + "9F2701809F26081122334455667788"
                        + "9F360200014F07A00000000310109F1E083132333435363738" + SERIAL_TAIL;
            case "2501":
                return "80" + PIN_BLOCK + PIN_KSN;
            case "2303":
                return "80" + "40";
            default:
                return "80";
        }
    }

    public static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes()) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** A frame as the PinPad sends it: address, length, command, code and data, CRC-32. */
    public static byte[] frame(String address, String command, String body) {
        int length = (command.length() + body.length()) / 2;
        String frame = address + String.format("%04X", length) + command + body;
        byte[] bytes = new java.math.BigInteger("10" + frame, 16).toByteArray();
        bytes = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return new java.math.BigInteger("10" + frame + String.format("%08X", crc.getValue()), 16).toByteArray();
    }

    public static byte[] withoutMarker(byte[] bytes) {
        return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    public static byte[] reply(String command, String body) {
        return withoutMarker(frame("83", command, body));
    }

    /** Reads one frame that the phone wrote, as upper-case hex. */
    public static String readFrame(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[3];
        data.readFully(header);
        byte[] rest = new byte[((header[1] & 0xFF) << 8 | (header[2] & 0xFF)) + 4];
        data.readFully(rest);
        StringBuilder sb = new StringBuilder();
        for (byte b : header) sb.append(String.format("%02X", b));
        for (byte b : rest) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    public static String withCrc(String frame) {
        byte[] bytes = withoutMarker(new java.math.BigInteger("10" + frame, 16).toByteArray());
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return frame + String.format("%08X", crc.getValue()).toUpperCase(Locale.ROOT);
    }

}
