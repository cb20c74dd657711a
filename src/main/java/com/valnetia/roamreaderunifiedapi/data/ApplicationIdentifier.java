package com.valnetia.roamreaderunifiedapi.data;

/**
 * An EMV application: as the reader lists it on a card (AID, version, label), or as the terminal
 * supports it (RID and PIX, versions, priority and selection flag).
 */
public class ApplicationIdentifier {
    private final String aid;
    private final String version;
    private final String label;
    private String lowestVersion = "";
    private String priorityIndex = "";
    private String selectionFlag = "";

    public ApplicationIdentifier(String aid, String version, String label) {
        this.aid = aid;
        this.version = version;
        this.label = label;
    }

    public ApplicationIdentifier(String rid, String pix, String version, String lowestVersion,
                                 String priorityIndex, String selectionFlag) {
        this(rid + pix, version, "");
        this.lowestVersion = lowestVersion;
        this.priorityIndex = priorityIndex;
        this.selectionFlag = selectionFlag;
    }

    public String getAID() {
        return aid;
    }

    /** The AID with its length byte, then the versions, priority and flag, as the reader loads them. */
    public String getFormattedString() {
        return String.format("%02X", aid.length() / 2) + aid + version + lowestVersion + priorityIndex + selectionFlag;
    }

    /** "aid,label,version": the label is the second field. */
    @Override
    public String toString() {
        return aid + "," + label + "," + version;
    }
}
