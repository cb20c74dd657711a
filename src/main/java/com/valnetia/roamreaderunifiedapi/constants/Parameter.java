/*
 * Describes every data element the SDK exchanges with a reader: its tag as hex text, its allowed
 * length range, its value format and whether it is proprietary. The getters expose these per
 * constant. getEnum turns a numeric tag read from reader data back into a constant by comparing it
 * with each tag parsed from hex. Tagless constants, built by the no-argument constructor, never
 * match that lookup and report null as their tag.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * The data that goes to and comes from the reader. Standard EMV data elements carry their EMV
 * tag; the reader's own data carries its proprietary tag (C0 to C7 and DFxx), whose value comes
 * with a 2-byte length. The constants without a tag are keys of the SDK's response maps only.
 * Lengths count bytes.
 */
public enum Parameter {
    /**
     * Standard EMV elements, all with proprietary set to false. Equal bounds mark a fixed length:
     * TransactionDate (3, 3) must be exactly 3 bytes, while ApplicationLabel (1, 16) may be 1 to
     * 16.
     */
    AcquirerIdentifier("9F01", 6, 6, ValueFormat.BINARY, false),
    AdditionalTerminalCapabilities("9F40", 5, 5, ValueFormat.BINARY, false),
    AmountAuthorizedBinary("81", 4, 4, ValueFormat.BINARY, false),
    AmountAuthorizedNumeric("9F02", 6, 6, ValueFormat.BINARY, false),
    AmountOtherBinary("9F04", 4, 4, ValueFormat.BINARY, false),
    AmountOtherNumeric("9F03", 6, 6, ValueFormat.BINARY, false),
    AmountReferenceCurrency("9F3A", 4, 4, ValueFormat.BINARY, false),
    ApplicationCryptogram("9F26", 8, 8, ValueFormat.BINARY, false),
    ApplicationEffectiveDate("5F25", 3, 3, ValueFormat.BINARY, false),
    ApplicationExpirationDate("5F24", 3, 3, ValueFormat.BINARY, false),
    ApplicationIdentifier("4F", 5, 16, ValueFormat.BINARY, false),
    ApplicationInterchangeProfile("82", 2, 2, ValueFormat.BINARY, false),
    ApplicationLabel("50", 1, 16, ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS, false),
    ApplicationPreferredName("9F12", 1, 16, ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS, false),
    ApplicationTransactionCounter("9F36", 2, 2, ValueFormat.BINARY, false),
    AuthorizationCode("89", 6, 6, ValueFormat.ALPHANUMERIC, false),
    AuthorizationResponseCode("8A", 2, 2, ValueFormat.ALPHANUMERIC, false),
    CardHolderName("5F20", 2, 26, ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS, false),
    CardRiskManagementDataObjectList1("8C", 1, 252, ValueFormat.BINARY, false),
    CardholderVerificationMethodList("8E", 10, 252, ValueFormat.BINARY, false),
    CardholderVerificationMethodResult("9F34", 3, 3, ValueFormat.BINARY, false),
    CryptogramInformationData("9F27", 1, 1, ValueFormat.BINARY, false),
    DedicatedFileName("84", 5, 16, ValueFormat.BINARY, false),
    InterfaceDeviceSerialNumber("9F1E", 8, 8, ValueFormat.ALPHANUMERIC, false),
    IssuerApplicationData("9F10", 1, 32, ValueFormat.BINARY, false),
    IssuerAuthenticationData("91", 8, 16, ValueFormat.BINARY, false),
    IssuerScript1("71", 1, 128, ValueFormat.BINARY, false),
    IssuerScript2("72", 1, 128, ValueFormat.BINARY, false),
    MerchantCategoryCode("9F15", 2, 2, ValueFormat.BINARY, false),
    MerchantIdentifier("9F16", 15, 15, ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS, false),
    PAN("5A", 1, 10, ValueFormat.BINARY, false),
    PANSequenceNumber("5F34", 1, 1, ValueFormat.BINARY, false),
    POSEntryMode("9F39", 1, 1, ValueFormat.BINARY, false),
    TerminalApplicationVersionNumber("9F09", 2, 2, ValueFormat.BINARY, false),
    TerminalCapabilities("9F33", 3, 3, ValueFormat.BINARY, false),
    TerminalCountryCode("9F1A", 2, 2, ValueFormat.BINARY, false),
    TerminalFloorLimit("9F1B", 4, 4, ValueFormat.BINARY, false),
    TerminalIdentification("9F1C", 8, 8, ValueFormat.ALPHANUMERIC, false),
    TerminalRiskManagementData("9F1D", 1, 8, ValueFormat.BINARY, false),
    TerminalType("9F35", 1, 1, ValueFormat.BINARY, false),
    TerminalVerificationResults("95", 5, 5, ValueFormat.BINARY, false),
    Track1Data("56", 1, 76, ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS, false),
    Track2Data("9F6B", 1, 19, ValueFormat.BINARY, false),
    Track2EquivalentData("57", 1, 19, ValueFormat.BINARY, false),
    TransactionCertificateHashValue("98", 20, 20, ValueFormat.BINARY, false),
    TransactionCurrencyCode("5F2A", 2, 2, ValueFormat.BINARY, false),
    TransactionCurrencyExponent("5F36", 1, 1, ValueFormat.BINARY, false),
    TransactionDate("9A", 3, 3, ValueFormat.BINARY, false),
    TransactionReferenceCurrency("9F3C", 2, 2, ValueFormat.BINARY, false),
    TransactionReferenceCurrencyExponent("9F3D", 1, 1, ValueFormat.BINARY, false),
    TransactionSequenceCounter("9F41", 2, 4, ValueFormat.BINARY, false),
    TransactionStatusInformation("9B", 2, 2, ValueFormat.BINARY, false),
    TransactionTime("9F21", 3, 3, ValueFormat.BINARY, false),
    TransactionType("9C", 1, 1, ValueFormat.BINARY, false),
    UnpredictableNumber("9F37", 4, 4, ValueFormat.BINARY, false),
    /**
     * The C-tagged reader elements are fixed-length, except EncryptedTrack, which allows 1 to 255
     * bytes.
     */
    KSN("C0", 10, 10, ValueFormat.BINARY, true),
    OnlinePINSMID("C1", 10, 10, ValueFormat.BINARY, true),
    EncryptedTrack("C2", 1, 255, ValueFormat.BINARY, true),
    OnlinePINBlock("C7", 8, 8, ValueFormat.BINARY, true),
    /**
     * Each DFxx element allows 0 to 255 bytes, so each is variable-length and may be empty. Their
     * tags run without gaps from DF01 to DF22.
     */
    AcquirerExclusionList("DF01", 0, 255, ValueFormat.BINARY, true),
    AlternateMessageForRemoveCardPrompt("DF02", 0, 255, ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),
    AmountOfLasttransactionWithSameCard("DF03", 0, 255, ValueFormat.BINARY, true),
    AuthorizationResponseCodeList("DF04", 0, 255, ValueFormat.BINARY, true),
    CVMOUTresult("DF05", 0, 255, ValueFormat.BINARY, true),
    CardIsInTheHotlist("DF06", 0, 255, ValueFormat.BINARY, true),
    ContactlessSignatureCheckResult("DF07", 0, 255, ValueFormat.BINARY, true),
    DefaultValueForDDOL("DF08", 0, 255, ValueFormat.BINARY, true),
    DefaultValueForTDOL("DF09", 0, 255, ValueFormat.BINARY, true),
    ExtraProgressMessageFlag("DF0A", 0, 255, ValueFormat.BINARY, true),
    MACDOL("DF0B", 0, 255, ValueFormat.BINARY, true),
    MACData("DF0C", 0, 255, ValueFormat.BINARY, true),
    MACInitialisationVector("DF0D", 0, 255, ValueFormat.BINARY, true),
    MasterSessionKeyLocator("DF0E", 0, 255, ValueFormat.BINARY, true),
    Maximumtargetpercentage("DF0F", 0, 255, ValueFormat.BINARY, true),
    OnlinePINBlockFormat("DF10", 0, 255, ValueFormat.BINARY, true),
    OnlinePINBlockKeyLocator("DF11", 0, 255, ValueFormat.BINARY, true),
    OverallContactlessTransactionLimit("DF12", 0, 255, ValueFormat.BINARY, true),
    PINEntryDisplayPromptString("DF13", 0, 255, ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),
    ResultofOnlineProcess("DF14", 0, 255, ValueFormat.BINARY, true),
    RetryConfigurationFlag("DF15", 0, 255, ValueFormat.BINARY, true),
    TargetPercentage("DF16", 0, 255, ValueFormat.BINARY, true),
    TerminalActionCodeDefault("DF17", 0, 255, ValueFormat.BINARY, true),
    TerminalActionCodeDenial("DF18", 0, 255, ValueFormat.BINARY, true),
    TerminalActionCodeOnline("DF19", 0, 255, ValueFormat.BINARY, true),
    TerminalConfiguration("DF1A", 0, 255, ValueFormat.BINARY, true),
    TerminalDecisionafterGenerateAC("DF1B", 0, 255, ValueFormat.BINARY, true),
    ThresholdValue("DF1C", 0, 255, ValueFormat.BINARY, true),
    Track3Data("DF1D", 0, 255, ValueFormat.BINARY, true),
    TransactionClass("DF1E", 0, 255, ValueFormat.BINARY, true),
    TransactionForcedOnline("DF1F", 0, 255, ValueFormat.BINARY, true),
    VerificationonlyTransactionFlag("DF20", 0, 255, ValueFormat.BINARY, true),
    VirtualTrackData("DF21", 0, 255, ValueFormat.BINARY, true),
    WrapperforIssuerScriptTagWithIncorrectLength("DF22", 0, 255, ValueFormat.BINARY, true),
    /**
     * From here on the constants use the no-argument constructor: no tag, bounds 0 and 0, BINARY
     * and proprietary. So isVariableLength is false for them and getEnum never returns them.
     */
    CardExpDate,
    CardType,
    Command,
    EncryptedIsoPinBlock,
    ErrorCode,
    ErrorDetails,
    FormatID,
    Last4PANDigits,
    ListOfApplicationIdentifiers,
    PackedEncryptedTrack,
    PartialTrackData,
    RawResponse,
    ReaderVersion,
    ResponseCode,
    ResponseType;

    /**
     * The tag as upper-case hex text; null for the map-only keys.
     */
    private final String tag;
    /**
     * Inclusive byte bounds of the value; both 0 for tagless keys.
     */
    private final int minLength;
    private final int maxLength;
    private final ValueFormat format;
    /**
     * True for the C and DF tags and for every tagless key.
     */
    private final boolean proprietary;

    /**
     * Fills the fields for a key that only names a response-map entry and carries no tag.
     */
    Parameter() {
        this(null, 0, 0, ValueFormat.BINARY, true);
    }

    Parameter(String tag, int minLength, int maxLength, ValueFormat format, boolean proprietary) {
        this.tag = tag;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.format = format;
        this.proprietary = proprietary;
    }

    /**
     * Null for the tagless constants.
     */
    public String getTagString() {
        return tag;
    }

    /**
     * Bounds count bytes, so PAN's 1 to 10 allows up to 20 hex digits.
     */
    public int getMinLegth() {
        return minLength;
    }

    public int getMaxLegth() {
        return maxLength;
    }

    /**
     * Tells whether the value is written as text or as hex, following ValueFormat.
     */
    public ValueFormat getTagValueFormat() {
        return format;
    }

    public boolean isProprietary() {
        return proprietary;
    }

    /**
     * ApplicationIdentifier (5, 16) is variable and KSN (10, 10) is fixed. Every tagless key (0,
     * 0) counts as fixed.
     */
    public boolean isVariableLength() {
        return minLength != maxLength;
    }

    /**
     * The parameter with the given tag, e.g. 0x4F gives ApplicationIdentifier; null for a tag that
     * no parameter has.
     */
    public static Parameter getEnum(long tag) {
        // Scans in declaration order and parses each tag again on every call, so a lookup costs
        // one parse per constant up to the match.
        for (Parameter parameter : values()) {
            // The null check keeps tagless constants away from Long.parseLong, which throws on
            // null. Tags are compared as numbers: "DF0A" equals 0xDF0A (57098).
            if (parameter.tag != null && Long.parseLong(parameter.tag, 16) == tag) {
                return parameter;
            }
        }
        // Reached for any value no tag parses to, such as 0x9F99.
        return null;
    }
}
