/*
 * playUntil polls CommunicationManagerBase.sentCommands, passes each new command once to answer,
 * and queues the replies in sending order. DOL-setting commands are recorded in dols, and later
 * transaction replies lay out the card map's values in that DOL's tag order. The answered counter
 * starts at the head of sentCommands, so a fresh player also answers commands sent before it was
 * made.
 */
package impl;

import static com.ralnoro.mpos.android.PinPadPlayer.hex;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ValueFormat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays an RP750x reader with a chip card inserted: answers each command the SDK sends through
 * the Landi stand-in, its EMV data laid out by the DOLs the SDK configured.
 */
public final class Rp750xPlayer {

    public static final String SERIAL = "RP750X000123";
    public static final String PAN = "4111111111111111";
    public static final String PIN_BLOCK = "1234567890ABCDEF";
    public static final String PIN_KSN = "FFFF9876543210E00002";

    /**
     * DOL tag lists keyed by the two hex digits after FF8107; FF811000 replies use "00", FF811300
     * "01" and FF811500 "02".
     */
    private final Map<String, List<Parameter>> dols = new HashMap<>();
    private final Map<Parameter, String> card = new EnumMap<>(Parameter.class);
    /**
     * Index into sentCommands that keeps each command answered once and in order.
     */
    private int answered;
    /** The status word that the next transaction start is answered with, in place of card data. */
    String startStatus;

    public Rp750xPlayer() {
        card.put(Parameter.PAN, PAN);
        card.put(Parameter.CardHolderName, "DOE/JOHN");
        card.put(Parameter.ApplicationIdentifier, "A0000000031010");
        card.put(Parameter.ApplicationLabel, "VISA");
        card.put(Parameter.ApplicationExpirationDate, "291231");
        card.put(Parameter.ApplicationCryptogram, "1122334455667788");
        card.put(Parameter.ApplicationTransactionCounter, "0001");
        card.put(Parameter.UnpredictableNumber, "A1B2C3D4");
        card.put(Parameter.Track2EquivalentData, PAN + "D29122010000");
        // Starts as 80; answering FF811500 overwrites it with 40 for every later reply.
        card.put(Parameter.CryptogramInformationData, "80");
    }

    /** Answers the commands sent so far, and those they lead to, until the condition holds. */
    public void playUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the main looper's pending tasks, so SDK callbacks run and can send the next
            // commands before the list is copied.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> sent = new ArrayList<>(CommunicationManagerBase.sentCommands);
            while (answered < sent.size()) {
                CommunicationManagerBase.queueAnswer(answer(sent.get(answered++)));
            }
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out; sent " + CommunicationManagerBase.sentCommands);
        }
    }

    private String answer(String command) {
        if (command.startsWith("FF000200")) {
            return "000102030405060708090A0B0C0D0E" + hex(SERIAL) + "9000";
        } else if (command.startsWith("FF8107")) {
            // Entries start at char 12 and the final byte is dropped; this command itself gets the
            // bare 9000 below.
            dols.put(command.substring(6, 8), parseDol(command.substring(12, command.length() - 2)));
        } else if (command.startsWith("FF811000")) {
            if (startStatus != null) {
                // One-shot: cleared on use, so the following start gets card data again.
                String status = startStatus;
                startStatus = null;
                return status;
            }
            // DOL 00 must have been configured first; otherwise dolData iterates null and throws.
            return "00" + dolData(dols.get("00")) + "9000";
        } else if (command.startsWith("FF811300")) {
            return "01" + dolData(dols.get("01")) + "9000";
        } else if (command.startsWith("FF811500")) {
            card.put(Parameter.CryptogramInformationData, "40");
            return "00" + dolData(dols.get("02")) + "9000";
        } else if (command.startsWith("FF080008")) {
            return PIN_BLOCK + PIN_KSN + "9000";
        }
        return "9000";
    }

    private static List<Parameter> parseDol(String entries) {
        List<Parameter> dol = new ArrayList<>();
        int i = 0;
        while (i < entries.length()) {
            // A first byte with its low five bits all set means a two-byte tag: 9F02 takes 4 hex
            // chars (0x9F & 0x1F = 0x1F), 5A takes 2.
            int tagLength = (Integer.parseInt(entries.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            dol.add(Parameter.getEnum(Long.parseLong(entries.substring(i, i + tagLength), 16)));
            // The DOL's length byte is skipped unread; dolData sizes values from the Parameter
            // instead.
            i += tagLength + 2;
        }
        return dol;
    }

    private String dolData(List<Parameter> dol) {
        StringBuilder data = new StringBuilder();
        for (Parameter parameter : dol) {
            // A tag the card map lacks becomes all padding, or a 0000 length.
            String value = card.getOrDefault(parameter, "");
            boolean text = parameter.getTagValueFormat() != ValueFormat.BINARY;
            String valueHex = text ? hex(value) : value;
            // Two-byte length in bytes, then the value: 14 hex digits get 0007.
            if (parameter.isProprietary() || (parameter.isVariableLength() && !text)) {
                data.append(String.format("%04X", valueHex.length() / 2)).append(valueHex);
            } else {
                StringBuilder fixed = new StringBuilder(valueHex);
                // Pads to getMaxLegth bytes with spaces for text, zeros for binary; a longer value
                // stays whole. VISA (56495341) with a maximum of 16 gains twelve 20 bytes.
                while (fixed.length() < parameter.getMaxLegth() * 2) {
                    fixed.append(text ? "20" : "00");
                }
                data.append(fixed);
            }
        }
        return data.toString();
    }
}
