/*
 * Drives a card reader through the unified reader API for chip card payments, one command at a
 * time through executeCommand. Three sequences are kept as stacks of Command values, each pushed
 * in reverse so that peek gives the first step: key loading (resetKeyCommands), card reading
 * (built in readCard) and confirmation (built in confirmTransaction). The handlers created in the
 * constructor are given this instance, and the class itself only ever peeks at these stacks. State
 * shared across steps includes the static inProgress flag, the step index into publicKeys,
 * encryptedPan for the PIN prompt, and the issuer response fields that the completion map reads
 * once and then resets to the string "null".
 */
package galritro;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import wrapper.CommonInterface;
import wrapper.Wrapper;

public class RI implements CommonInterface{


    /**
     * One logger for the class: amount and formatting errors and interrupted sleeps are logged at
     * SEVERE, interface calls that do nothing at INFO.
     */
    static final Logger logger = Logger.getLogger(RI.class.getName());
    /**
     * Static, so one busy flag covers every RI instance in the process; getDongleID, readCard,
     * startSession and injectKeys set or clear it.
     */
    private static boolean inProgress = false;

    /**
     * Serial number handed to the wrapper by getDongleID; it stays null until assigned, and null
     * is then passed on as the ID.
     */
    public String dongleSN = null;
    /**
     * Handler used for nearly every command this class sends; GenerateBeep always uses it even
     * when executeCommand is given another handler.
     */
    DeviceResponseHandler responseHandler;
    /**
     * Gate for getDongleID: a connected reader starts the key-loading session only while this is
     * 0. Each SubmitPublicKey sets it back to 0, and getDongleID raises it to 1 before starting.
     */
    private int initCount = 0;
    /**
     * Keys sent one per SubmitPublicKey, indexed by step; rebuilt from scratch by
     * initializePublicKeysList or injectKeys.
     */
    List publicKeys;
    /**
     * Application identifiers sent as one set by SubmitAIDsList; being a HashSet, it keeps no
     * insertion order.
     */
    private Set aidSet;
    /**
     * Raw amount from readCard, either with a decimal point (e.g. "12.34") or as whole cents (e.g.
     * "1234"); formatAmount and formatDisplayAmount accept both forms.
     */
    String amount;
    /**
     * Sent as TransactionType in the start map; readCard sets "00", or "20" when the wrapper
     * reports a refund.
     */
    private String transactionType = "00";
    String lastResponse = null;
    private DeviceManager deviceManager;
    /**
     * Counts readCard calls that arrive while a read is in progress; readCard uses it to decide
     * when to stop the running transaction.
     */
    int requestCount = 0;
    /**
     * The DOL lists are built in readCard (online, amount) and initializeResponseDOLList
     * (response); executeCommand passes these fields as they stand, so they must exist before the
     * matching Configure command runs.
     */
    private List onlineDol;
    private List amountDol;
    private List responseDol;
    boolean active = false;
    /** The card's TLV data kept from the transaction data for the completion step. */
    String pendingTlv;
    /** 100 marks that the last capabilities response had no serial number. */
    int activationAttempts = 0;
    boolean deviceInitialized = false;
    /**
     * True when readCard started the connection, false when getDongleID or clearCardReadPending
     * last set it.
     */
    boolean cardReadPending;
    /**
     * Index into aidList for EMVFinalApplicationSelection; EMVStartTransaction resets it to 0 and
     * emvApplication sets it from its argument.
     */
    int aidIndex = 0;
    /**
     * PAN kept for the PIN prompt. EMVStartTransaction and KeyPadControl set it to null, storePan
     * fills it only while null, and pinPrompt and KeyPadControl refuse to act without it.
     */
    String encryptedPan;
    /**
     * Chooses which branch of GenerateBeep, DisplayControl and DisplayText runs; any other value
     * makes those commands send nothing.
     */
    String displayText = "";
    /**
     * authCode and issuerAuthData use the string "null", not a null reference, to mean absent;
     * buildCompleteTransactionMap sends defaults for that value and writes "null" back after each
     * use.
     */
    private String authCode = "null";
    private String issuerAuthData = "null";
    /**
     * Issuer scripts start as null references; confirmTransaction fills them and
     * buildCompleteTransactionMap sends each once without its first four characters.
     */
    private String issuerScript1 = null;
    private String issuerScript2 = null;
    private Context context;
    Wrapper wrapper = null;
    /**
     * Shared index reset to 0 whenever a sequence is built; only SubmitPublicKey reads it, as the
     * position of the next key in publicKeys.
     */
    int step = 0;
    /**
     * Terminal parameters sent by EMVTransactionData. setTerminalParameters overwrites all of them
     * for the chosen scheme; the initial values equal its Visa branch except this floor limit,
     * which it sets to "00000000".
     */
    String terminalFloorLimit = "0";
    String terminalCapabilities = "E0F8C8";
    String defaultTdol = "9F1A0295059A039C01";
    String defaultDdol = "9F3704";
    String denialActionCode = "0010000000";
    String onlineActionCode = "DC4004F800";
    String defaultActionCode = "DC4000A800";
    boolean destroyed = false;
    /**
     * Each sequence is pushed in reverse so peek returns the first step; this class only ever
     * peeks at them.
     */
    Stack readCommands;
    Stack confirmCommands;
    Stack keyCommands;
    /**
     * When true, readCard leaves out the four Configure steps and starts at EMVStartTransaction;
     * initializeDongle sets it back to false, so a new connection always reconfigures.
     */
    boolean skipConfig = false;
    /**
     * Set from the issuer data by confirmTransaction; hex-encoded into the completion map and then
     * set to "null".
     */
    String authResponseCode;
    /**
     * Card application list used for final selection; while null, EMVFinalApplicationSelection
     * sends nothing. injectKeys has a local of the same name and leaves this field alone.
     */
    List aidList = null;
    ArrayList tagList = new ArrayList();
    private DeviceStatusHandler statusHandler;

    /**
     * readCard builds its read sequence only while this is 1; initializeDongle with no selected
     * device sets it back to 0.
     */
    int pendingStart = 0;


    /**
     * Builds the three stacks and both handlers and fetches the device manager; no connection is
     * made here, as initializeDongle activates the selected device and initializes the manager.
     */
    public RI(Context context, Wrapper wrapper) {
        readCommands = new Stack();
        confirmCommands = new Stack();
        keyCommands = new Stack();
        // Both handlers receive this instance, so they can read and change the fields and stacks
        // above.
        statusHandler = new RoamDeviceStatusHandler(this);
        this.responseHandler = new CardResponseHandler(this);
        // The manager for DeviceType.RP750x is kept for the life of the object; initializeDongle
        // and destroy release it but never replace it.
        deviceManager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP750x);
        this.context = context;
        this.wrapper = wrapper;
    }

    /**
     * Loads 24 built-in public keys in a fixed order: seven for A000000003, ten for A000000004 and
     * seven for A000000524, all with "03" as their last argument.
     */
    public void initializePublicKeysList() {
        // A new list each call, so keys loaded by injectKeys are dropped whenever startSession
        // runs.
        publicKeys = new ArrayList();

        PublicKey key0A000000031;
        key0A000000031 = new PublicKey("A000000003", "07", "A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725F", "03");

        PublicKey key1A000000031;
        key1A000000031 = new PublicKey("A000000003", "08", "D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3AF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832A678D6E1ED0B", "03");

        PublicKey key2A000000031;
        key2A000000031 = new PublicKey("A000000003", "09", "9D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6AE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28A140826C026DBDE971A37CD3EF9B8DF644AC385010501EFC6509D7A41", "03");

        PublicKey key3A000000031;
        key3A000000031 = new PublicKey("A000000003", "92", "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F", "03");

        PublicKey key4A000000031;
        key4A000000031 = new PublicKey("A000000003", "94", "ACD2B12302EE644F3F835ABD1FC7A6F62CCE48FFEC622AA8EF062BEF6FB8BA8BC68BBF6AB5870EED579BC3973E121303D34841A796D6DCBC41DBF9E52C4609795C0CCF7EE86FA1D5CB041071ED2C51D2202F63F1156C58A92D38BC60BDF424E1776E2BC9648078A03B36FB554375FC53D57C73F5160EA59F3AFC5398EC7B67758D65C9BFF7828B6B82D4BE124A416AB7301914311EA462C19F771F31B3B57336000DFF732D3B83DE07052D730354D297BEC72871DCCF0E193F171ABA27EE464C6A97690943D59BDABB2A27EB71CEEBDAFA1176046478FD62FEC452D5CA393296530AA3F41927ADFE434A2DF2AE3054F8840657A26E0FC617", "03");
        PublicKey key5A000000031;
        key5A000000031 = new PublicKey("A000000003", "95", "BE9E1FA5E9A803852999C4AB432DB28600DCD9DAB76DFAAA47355A0FE37B1508AC6BF38860D3C6C2E5B12A3CAAF2A7005A7241EBAA7771112C74CF9A0634652FBCA0E5980C54A64761EA101A114E0F0B5572ADD57D010B7C9C887E104CA4EE1272DA66D997B9A90B5A6D624AB6C57E73C8F919000EB5F684898EF8C3DBEFB330C62660BED88EA78E909AFF05F6DA627B", "03");

        PublicKey key6A000000031;
        key6A000000031 = new PublicKey("A000000003", "99", "AB79FCC9520896967E776E64444E5DCDD6E13611874F3985722520425295EEA4BD0C2781DE7F31CD3D041F565F747306EED62954B17EDABA3A6C5B85A1DE1BEB9A34141AF38FCF8279C9DEA0D5A6710D08DB4124F041945587E20359BAB47B7575AD94262D4B25F264AF33DEDCF28E09615E937DE32EDC03C54445FE7E382777", "03");

        PublicKey key0A000000041;
        key0A000000041 = new PublicKey("A000000004", "04", "A6DA428387A502D7DDFB7A74D3F412BE762627197B25435B7A81716A700157DDD06F7CC99D6CA28C2470527E2C03616B9C59217357C2674F583B3BA5C7DCF2838692D023E3562420B4615C439CA97C44DC9A249CFCE7B3BFB22F68228C3AF13329AA4A613CF8DD853502373D62E49AB256D2BC17120E54AEDCED6D96A4287ACC5C04677D4A5A320DB8BEE2F775E5FEC5", "03");

        PublicKey key1A000000041;
        key1A000000041 = new PublicKey("A000000004", "05", "B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F37E28BB49EC7ED597", "03");

        PublicKey key2A000000041;
        key2A000000041 = new PublicKey("A000000004", "06", "CB26FC830B43785B2BCE37C81ED334622F9622F4C89AAE641046B2353433883F307FB7C974162DA72F7A4EC75D9D657336865B8D3023D3D645667625C9A07A6B7A137CF0C64198AE38FC238006FB2603F41F4F3BB9DA1347270F2F5D8C606E420958C5F7D50A71DE30142F70DE468889B5E3A08695B938A50FC980393A9CBCE44AD2D64F630BB33AD3F5F5FD495D31F37818C1D94071342E07F1BEC2194F6035BA5DED3936500EB82DFDA6E8AFB655B1EF3D0D7EBF86B66DD9F29F6B1D324FE8B26CE38AB2013DD13F611E7A594D675C4432350EA244CC34F3873CBA06592987A1D7E852ADC22EF5A2EE28132031E48F74037E3B34AB747F", "03");

        PublicKey key3A000000041;
        key3A000000041 = new PublicKey("A000000004", "EF", "A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B", "03");

        PublicKey key4A000000041;
        key4A000000041 = new PublicKey("A000000004", "F1", "A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7", "03");

        PublicKey key5A000000041;
        key5A000000041 = new PublicKey("A000000004", "F3", "98F0C770F23864C2E766DF02D1E833DFF4FFE92D696E1642F0A88C5694C6479D16DB1537BFE29E4FDC6E6E8AFD1B0EB7EA0124723C333179BF19E93F10658B2F776E829E87DAEDA9C94A8B3382199A350C077977C97AFF08FD11310AC950A72C3CA5002EF513FCCC286E646E3C5387535D509514B3B326E1234F9CB48C36DDD44B416D23654034A66F403BA511C5EFA3", "03");

        PublicKey key6A000000041;
        key6A000000041 = new PublicKey("A000000004", "F8", "A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1", "03");
        PublicKey key7A000000041;
        key7A000000041 = new PublicKey("A000000004", "FF", "B855CC64313AF99C453D181642EE7DD21A67D0FF50C61FE213BCDC18AFBCD07722EFDD2594EFDC227DA3DA23ADCC90E3FA907453ACC954C47323BEDCF8D4862C457D25F47B16D7C3502BE081913E5B0482D838484065DA5F6659E00A9E5D570ADA1EC6AF8C57960075119581FC81468D", "03");
        PublicKey key8A000000041;
        key8A000000041 = new PublicKey("A000000004", "FA", "A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D", "03");
        PublicKey key9A000000041;
        key9A000000041 = new PublicKey("A000000004", "FE", "A653EAC1C0F786C8724F737F172997D63D1C3251C44402049B865BAE877D0F398CBFBE8A6035E24AFA086BEFDE9351E54B95708EE672F0968BCD50DCE40F783322B2ABA04EF137EF18ABF03C7DBC5813AEAEF3AA7797BA15DF7D5BA1CBAF7FD520B5A482D8D3FEE105077871113E23A49AF3926554A70FE10ED728CF793B62A1", "03");
        PublicKey key0A000000524;
        key0A000000524 = new PublicKey("A000000524", "01", "ED2CBDC0E377CFE24640B819AAA606EF9B177F50A4C55917A53266CFB90DCA7C39D0C429207BFC29786945F912D59AA67508C62FA5B19E187D9FAEFB718084E14E7ADDBCC69211D4418CDE26FD10FCE8BFFFC46877768FED780615E74AA162EC823CF548FFEE5B263A9FE56FF42DE215A7112F9A1878DF81178AD1D69F0D47F5", "03");
        PublicKey key1A000000524;
        key1A000000524 = new PublicKey("A000000524", "02", "B628CAB46EC37E24B0EFE78FD651BADC2545958B4D088FE8DA8CF7F04CF1916EF894386376608814C2F6F1662D964D0F7CA34C29E2FFEBF4AB4AB8E35BACCCF6D653EBB06AA1FCA3A877A6644B54894B9E1FAFBA7206F40BB4AF2EE7F9964F8259CE8A82DB00460B5820FA4CDF0D213E3710F5CA40838D57FC956B134760A0B1", "03");
        PublicKey key2A000000524;
        key2A000000524 = new PublicKey("A000000524", "03", "E703A908FFAE3730F82E550869A294C1FF1DA25F2B53D2C8BB18F770DAD505135D03D5EC8EE3926550051C3D4857F6FEDB882C2889E0B25F389F78741F2931A92D45D3A47E62810D3253653AB0AB3570C35DFD08D3167B6DB42ED28F765186F4287CDAF9D9BAD20BCE2C4ECFECDD218E50F1FCC718878882F3934A6FEB502CFCAD615A2B2E279A0868DDA9489DFA9CD9", "03");
        PublicKey key3A000000524;
        key3A000000524 = new PublicKey("A000000524", "04", "AC0019624FC0A72270C6885CC0B3C9140C351FCFE6F8145881A27750393453D3265F69E7658132D8D253EDF8991E2BA32B782D39ADE1FF1FC8F211F5DF51A0007C761AD9882587BD6A36AECD3ABBF944307AC97A2D905FAB489C3E1CCD76DE9EB93ECFAB2BB84F34E770119E356DC6372D8685DA8EB92FCAC7B53C0167100E4CDFB9830D1C45E787E44C9F6A42EC131A6A4CD66BBE4F93CA91FDF157C7B22FC7221A6348F0EDA6151302A80EF77D6CA5", "03");
        PublicKey key4A000000524;
        key4A000000524 = new PublicKey("A000000524", "05", "C04E80180369898AAEF6EE7741EDED25239D765301614B5B41A008CA3009358D626D828BC5F1B1E04A2DC1367101266905D262003BE747FD231C9B0011F2F2B21BA8E4C0F4CA5E93ED9DBB2E92ABC450576A4EB59AD00DCA59C8BF3230E4B19D43452871C6215D837663310DF43CAEA1B9B08C1F500AF1B550F62E18D70EEE9E9475321BCD1799AB193E0BC849DACE892A0E6A1F42FE0786DB30345AE1A0E7E4C4B71640E03BFD2832C491A7D83F3B4EF4D388CDDBB748C2FD1D9D4A9BF52FC856CBA088D4B274846002C23CDA722C5CFF3B1F8218A1843B0426474BDC92F2F5E31FBF321CC17480AD069DF55381F2E601D5CBA7B871253F", "03");
        PublicKey key5A000000524;
        key5A000000524 = new PublicKey("A000000524", "06", "9D8A75B36BCBDF250B87615A46F6EA35DE35226EEAB7B473D7DC0A28B5DF075C83B2775F23337E6CEE36CCFE3A6568C9C822D6DE81299565A829348E03D479B631BB18A2429A8590C597F446A3CEA3BE2E822106F43DFBB981EC0F1121919CB35F85DBA3355C5E7FF35F2B221FD65EDBEA41F23A7A109FBBC4A774A756D89B593B199E1E9DA9A99217D4BF31F67CDA8C4E1B81FA2A377C83B5D1CD6AF1F1880448CFF48D3A4ADBBC7FBD730061508A6EA8FDFC5BD66A2E94E33B83F81E0E56CF1C9473E4426EE435F9E80136760D8F4AD946805B03A67C55361582F5AD8F40404392FA4CB4F5C2BAF6E26857A1D60941E3D055ACD9AC0BEF", "03");
        PublicKey key6A000000524;
        key6A000000524 = new PublicKey("A000000524", "6B", "C9DFDB625ADA4B5E86049F85A0237627B59524F52BD499B4C5482C1EE012D61A1446E9383CC0B7EE2922D323A5ECDA12941EA8177CFA512DA6B5B7663A89B793B10D314CBB776EB96D0B1734EDE7E1591713915E9991B7B4E8A017A6901279AEBDD6136C9FE7E0C6CBF94C77FA606B629D00B1F890473905EB4DAD1AD93B29C2C1829A82F880B08986B9387611EE409D", "03");

        // Added in this order, so step 0 sends the first A000000003 key and step 23 the last
        // A000000524 key.
        publicKeys.add(key0A000000031);
        publicKeys.add(key1A000000031);
        publicKeys.add(key2A000000031);
        publicKeys.add(key3A000000031);
        publicKeys.add(key4A000000031);
        publicKeys.add(key5A000000031);
        publicKeys.add(key6A000000031);
        publicKeys.add(key0A000000041);
        publicKeys.add(key1A000000041);
        publicKeys.add(key2A000000041);
        publicKeys.add(key3A000000041);
        publicKeys.add(key4A000000041);
        publicKeys.add(key5A000000041);
        publicKeys.add(key6A000000041);
        publicKeys.add(key7A000000041);
        publicKeys.add(key8A000000041);
        publicKeys.add(key9A000000041);
        publicKeys.add(key0A000000524);
        publicKeys.add(key1A000000524);
        publicKeys.add(key2A000000524);
        publicKeys.add(key3A000000524);
        publicKeys.add(key4A000000524);
        publicKeys.add(key5A000000524);
        publicKeys.add(key6A000000524);
    }

    /**
     * Loads twelve built-in application identifiers, each built from six strings, into a new set
     * that replaces any set loaded by injectKeys.
     */
    public void initializeAIDsList(){

        aidSet = new HashSet();

        ApplicationIdentifier temp0 = new ApplicationIdentifier("A000000004","1010","0002","3031","00","01");
        ApplicationIdentifier temp1 = new ApplicationIdentifier("A000000042","1010","3033","3031","00","01");
        ApplicationIdentifier temp2 = new ApplicationIdentifier("A000000004","9999","3033","3031","00","01");
        ApplicationIdentifier temp3 = new ApplicationIdentifier("A000000004","3060","0002","3031","00","01");
        ApplicationIdentifier temp4 = new ApplicationIdentifier("A000000004","6000","3033","3031","00","01");
        ApplicationIdentifier temp5 = new ApplicationIdentifier("A000000003","1010","008C","3031","00","01");
        ApplicationIdentifier temp6 = new ApplicationIdentifier("A000000003","2010","008C","3031","00","01");
        ApplicationIdentifier temp7 = new ApplicationIdentifier("A000000003","3010","008C","3031","00","01");
        ApplicationIdentifier temp8 = new ApplicationIdentifier("A000000003","2020","3033","3031","00","01");
        ApplicationIdentifier temp9 = new ApplicationIdentifier("A000000003","8010","3033","3031","00","01");
        ApplicationIdentifier temp10 = new ApplicationIdentifier("A000000225","2306","3033","3031","00","01");
        ApplicationIdentifier temp11 = new ApplicationIdentifier("A000000524","1010","3033","3031","00","01");

        aidSet.add(temp0);
        aidSet.add(temp1);
        aidSet.add(temp2);
        aidSet.add(temp3);
        aidSet.add(temp4);
        aidSet.add(temp5);
        aidSet.add(temp6);
        aidSet.add(temp7);
        aidSet.add(temp8);
        aidSet.add(temp9);
        aidSet.add(temp10);
        aidSet.add(temp11);
    }

    /**
     * Builds the list sent by ConfigureResponseDOLData; readCard calls this just before building
     * the read sequence, and each call replaces the previous list.
     */
    public void initializeResponseDOLList(){
        responseDol = new ArrayList();
        responseDol.add(Parameter.PAN);
        responseDol.add(Parameter.ApplicationExpirationDate);
        responseDol.add(Parameter.ApplicationEffectiveDate);
        responseDol.add(Parameter.ApplicationIdentifier);
        responseDol.add(Parameter.AmountAuthorizedNumeric);
        responseDol.add(Parameter.AuthorizationResponseCodeList);
        responseDol.add(Parameter.AuthorizationResponseCode);
        responseDol.add(Parameter.PANSequenceNumber);
        responseDol.add(Parameter.ApplicationLabel);
        responseDol.add(Parameter.TerminalVerificationResults);
        responseDol.add(Parameter.TransactionStatusInformation);
        responseDol.add(Parameter.Track2EquivalentData);
        responseDol.add(Parameter.ApplicationCryptogram);
        responseDol.add(Parameter.CryptogramInformationData);
        responseDol.add(Parameter.IssuerApplicationData);
        responseDol.add(Parameter.UnpredictableNumber);
        responseDol.add(Parameter.ApplicationTransactionCounter);
        responseDol.add(Parameter.TransactionDate);
        responseDol.add(Parameter.TransactionType);
        responseDol.add(Parameter.TransactionCurrencyCode);
        responseDol.add(Parameter.TerminalCountryCode);
        responseDol.add(Parameter.TerminalCapabilities);
        responseDol.add(Parameter.CardholderVerificationMethodResult);
        responseDol.add(Parameter.TerminalType);
        responseDol.add(Parameter.TransactionSequenceCounter);
        responseDol.add(Parameter.CardHolderName);
        responseDol.add(Parameter.AmountOtherNumeric);
        responseDol.add(Parameter.ApplicationIdentifier);
        responseDol.add(Parameter.ApplicationInterchangeProfile);
        responseDol.add(Parameter.DedicatedFileName);
        responseDol.add(Parameter.CVMOUTresult);
        responseDol.add(Parameter.ResultofOnlineProcess);
        responseDol.add(Parameter.TerminalDecisionafterGenerateAC);
    }


    /**
     * Turns the amount into cents and then into eight upper-case hex digits: "12.34" gives
     * "000000001234", then 1234, then "4d2", padded to "000004D2".
     */
    private String toHexAmount(String amt) {

        String hexStr = "";
        try {
            // formatAmount's twelve-digit result parses as an int because leading zeros are
            // allowed; its own ArithmeticException is not a NumberFormatException and is not
            // caught here.
            int val = Integer.parseInt(formatAmount(amt));
            hexStr = Integer.toHexString(val);
            int length = hexStr.length();
            // Left-pads to exactly eight characters; a hex string already eight long gets no
            // padding.
            for (int j = 0; j < (8 - length); j++) {
                hexStr = "0".concat(hexStr);
            }
            hexStr = hexStr.toUpperCase(Locale.getDefault());
            return hexStr;
        } catch (NumberFormatException e) {
            // Logged and rethrown, so buildStartTransactionMap's catch turns it into a null map.
            logger.log(Level.SEVERE,"Error while formatting the amount in formatHexAmount Hex method",e);
            throw e;
        }
    }


    /**
     * Sends one command. Most cases forward the given handler, but GenerateBeep always uses
     * responseHandler, and EMVStartTransaction sends a stop through responseHandler when the
     * amount is bad. Commands with no case, and branches whose displayText or encryptedPan test
     * fails, send nothing to the device.
     */
    final void executeCommand(Command command, DeviceResponseHandler handler){

        // The timeout is set again before every command, so any other value set on the
        // configuration manager is replaced by 30.
        deviceManager.getConfigurationManager().setCommandTimeout(30);

        switch(command){

            case ReadCapabilities:
                deviceManager.getConfigurationManager().getDeviceCapabilities(handler);
                break;
            case GenerateBeep:
                if(displayText.equals(Variables.GENERATE_BEEP_SOUND)) {
                    deviceManager.getConfigurationManager().generateBeep(responseHandler);
                }
                break;
            case ClearAIDsList:
                deviceManager.getConfigurationManager().clearAIDSList(handler);
                break;
            case SubmitAIDsList:
                deviceManager.getConfigurationManager().submitAIDList(aidSet, handler);
                break;
            case ClearPublicKeys:
                deviceManager.getConfigurationManager().clearPublicKeys(handler);
                break;
            case SubmitPublicKey:
                // Resetting initCount here lets the next getDongleID start a new key-loading
                // session.
                initCount = 0;
                // step++ sends the key at the current index and moves on: with step 0 this sends
                // the first key in publicKeys and leaves step at 1. Past the last key, get throws
                // IndexOutOfBoundsException.
                deviceManager.getConfigurationManager().submitPublicKey((PublicKey) publicKeys.get(step++), handler);
                break;
            case ConfigureUserInterfaceOptions:
                // A fixed raw command string is sent unchanged; no other configuration is built
                // for this step.
                deviceManager.getConfigurationManager().sendRawcommand("FF810600000675300000000100", handler);
                break;
            case ConfigureAmountDOLData:
                deviceManager.getConfigurationManager().setAmountDOL(amountDol, handler);
                break;
            case ConfigureOnlineDOLData:
                deviceManager.getConfigurationManager().setOnlineDOL(onlineDol, handler);
                break;
            case ConfigureResponseDOLData:
                deviceManager.getConfigurationManager().setResponseDOL(responseDol, handler);
                break;
            case EMVStartTransaction:
                // Each start clears the selected application index and the kept PAN, so a PIN
                // prompt needs a PAN stored during this transaction.
                aidIndex = 0;
                encryptedPan = null;
                // The map is built once to test the amount and, if valid, built again for sending,
                // so formatAmount and its Wrapper.setAmount call run again on the second build.
                if(buildStartTransactionMap() == null) {
                    // An invalid amount is reported to the user, and a stop is sent instead of a
                    // start.
                    wrapper.largeToaster("Invalid Amount");
                    executeCommand(Command.EMVTransactionStop, responseHandler);
                    break;
                }
                deviceManager.getTransactionnManager().sendCommand(buildStartTransactionMap(), handler);
                break;
            case EMVFinalApplicationSelection:
                // No selection is sent until aidList has been set; aidIndex must be within the
                // list or get throws.
                if(aidList!=null) {
                    TransactionManager manager = deviceManager.getTransactionnManager();
                    ApplicationIdentifier temp = (ApplicationIdentifier) aidList.get(aidIndex);
                    Map<Parameter, Object> map = new EnumMap<>(Parameter.class);
                    map.put(Parameter.Command, Command.EMVFinalApplicationSelection);
                    if (temp != null) {
                        map.put(Parameter.ApplicationIdentifier, temp.getAID());
                    } else {
                        // A null entry in the list falls back to this fixed identifier.
                        map.put(Parameter.ApplicationIdentifier, "A0000000031010");
                    }
                    manager.sendCommand(map, handler);
                }
                break;
            case EMVTransactionStop:
                // A stop carries only the command itself.
                Map<Parameter, Object> stopMap = new EnumMap<>(Parameter.class);
                stopMap.put(Parameter.Command, Command.EMVTransactionStop);
                deviceManager.getTransactionnManager().sendCommand(stopMap, handler);
                break;
            case EMVTransactionData:
                Map<Parameter, Object> dataMap = new EnumMap<>(Parameter.class);
                dataMap.put(Parameter.Command, Command.EMVTransactionData);
                // These are the values last chosen by setTerminalParameters, or the field defaults
                // if it has not run.
                dataMap.put(Parameter.TerminalCapabilities, terminalCapabilities);
                dataMap.put(Parameter.DefaultValueForDDOL, defaultDdol);
                dataMap.put(Parameter.DefaultValueForTDOL, defaultTdol);
                dataMap.put(Parameter.TerminalFloorLimit, terminalFloorLimit);
                // Threshold and both target percentages are fixed at zero; the PIN block format
                // and key locator are also fixed.
                dataMap.put(Parameter.ThresholdValue, "00000000");
                dataMap.put(Parameter.TargetPercentage, "00");
                dataMap.put(Parameter.Maximumtargetpercentage, "00");
                dataMap.put(Parameter.TerminalActionCodeDefault, defaultActionCode);
                dataMap.put(Parameter.TerminalActionCodeDenial, denialActionCode);
                dataMap.put(Parameter.TerminalActionCodeOnline, onlineActionCode);
                dataMap.put(Parameter.OnlinePINBlockFormat, "00");
                dataMap.put(Parameter.OnlinePINBlockKeyLocator, "00010001");
                deviceManager.getTransactionnManager().sendCommand(dataMap, handler);
                break;
            case EMVCompleteTransaction:
                deviceManager.getTransactionnManager().sendCommand(buildCompleteTransactionMap(), handler);
                break;
            case DisplayControl:
                // Clears the screen or turns on the back light depending on displayText; pinPrompt
                // uses the first branch.
                if( displayText.equals(Variables.CLEAR_SCREEN)) {
                    deviceManager.getConfigurationManager().getDisplayControl().clearDisplay(handler);
                }else if(displayText.equals(Variables.ENABLE_BACK_LIGHT)) {
                    deviceManager.getConfigurationManager().getDisplayControl().enableBackLight(true, handler);
                }
                break;
            case DisplayText:
                if( displayText.equals(Variables.MSR_MESSAGE1_PIN_PROMPT) ){
                    String space = "";
                    // Right-aligns the amount by putting spaces between prompt and currency: if
                    // RI_LCD_COUNT were 7, a five-character amount would get two spaces. An amount
                    // longer than the count uses the exceeded message with no padding.
                    if(amount.length()<=Variables.RI_LCD_COUNT){
                        for(int i = 1;i <= Variables.RI_LCD_COUNT-amount.length(); i++ ){
                            space = space.concat(" ");
                        }
                        deviceManager.getConfigurationManager().getDisplayControl().writeText(
                                Variables.RI_LCD_COL1, Variables.RI_LCD_ROW1, DisplayTextCharset.EMVL1,
                                (stringToHex(Variables.MSR_MESSAGE1_PIN_PROMPT+space + Variables.IND_CURRENCY + formatDisplayAmount(amount))), handler);
                    }else {
                        deviceManager.getConfigurationManager().getDisplayControl().writeText(
                                Variables.RI_LCD_COL1, Variables.RI_LCD_ROW1, DisplayTextCharset.EMVL1,
                                (stringToHex(Variables.AMOUNT_EXCEEDED_7DIGITS + Variables.IND_CURRENCY + formatDisplayAmount(amount))), handler);
                    }
                }else if(displayText.equals(Variables.MSR_MESSAGE2_PIN_PROMPT)){
                    // The second prompt line goes on row three and carries no amount.
                    deviceManager.getConfigurationManager().getDisplayControl().writeText(Variables.RI_LCD_COL1,Variables.RI_LCD_ROW3,DisplayTextCharset.EMVL1,(stringToHex(Variables.MSR_MESSAGE2_PIN_PROMPT)),handler);
                }else if(displayText.equals(Variables.MSR_DATA_READ)){
                    deviceManager.getConfigurationManager().getDisplayControl().writeText(Variables.RI_LCD_COL1,Variables.RI_LCD_ROW1,DisplayTextCharset.EMVL1,stringToHex(Variables.MSR_DATA_READ),handler);
                }
                break;
            case KeyPadControl:
                // The PIN prompt needs the PAN kept by storePan. The PAN is cleared right after
                // the request, so a repeat prompt without a new card read is refused.
                if(encryptedPan!=null) {
                    deviceManager.getConfigurationManager().getKeypadControl().promptPinTDESBlockWithEncryptedPAN(
                        LanguageCode.ENGLISH, "00", "00010001", encryptedPan, null, false, 12800, handler);
                    encryptedPan = null;
                    wrapper.toaster("Waiting For PIN");
                }else{
                    wrapper.toaster("Invalid Request");
                }
                break;
        }
    }

    @Override
    public void initializeDongle() {
        // Connecting always resets skipConfig, so the next read sends the full configuration.
        skipConfig = false;
        // Releasing an initialized manager first means each call starts a new session on the
        // currently selected device.
        if(deviceInitialized) {
            deviceManager.release();
            deviceInitialized = false;
        }
        if(wrapper.getSelectedDevice() != null){
            wrapper.toaster("Please Wait, Connecting To Device");
            deviceManager.getConfigurationManager().activateDevice(wrapper.getSelectedDevice());
            // deviceInitialized takes initialize's result, so after a failed initialize readCard
            // and getDongleID take their connect paths again.
            deviceInitialized = deviceManager.initialize(context, statusHandler);
        }else{
            // With no device selected nothing connects, and a pending start is cleared so readCard
            // will not build a sequence.
            if( pendingStart==1){
                pendingStart =0;

            }
        }
    }

    /**
     * Returns the amount as twelve cent digits. "12.34" is scaled to 1234 and padded to
     * "000000001234"; "1234" with no point is taken as cents and gives the same result, after
     * Wrapper.setAmount is told "12.34".
     */
    private static String formatAmount(String amt) {
        Double dollarAmount;

        try {
            dollarAmount = Double.valueOf(amt);
            // Zero, including "0.00", is rejected; parse failures, null included, become an
            // ArithmeticException in the last catch.
            if (0 == dollarAmount) {
                throw new ArithmeticException("Amount is zero");
            }

            int cents;
            if (amt.contains(".")) {
                Wrapper.setAmount(amt);
                // Scaling by 100 can land just below the cent, so rounding instead of truncating
                // keeps e.g. 0.29 * 100 at 29.
                dollarAmount = dollarAmount * 100;
                cents = (int) Math.round(dollarAmount);
            } else {
                // Without a point, only two or more digits are echoed back to the wrapper as
                // dollars: "45" becomes "0.45". A single digit such as "5" is still used as 5
                // cents, but Wrapper.setAmount is not called.
                if (amt.length() == 2) {
                    Wrapper.setAmount("0." + amt);
                } else if (amt.length() > 2) {
                    Wrapper.setAmount((amt.substring(0, (amt.length() - 2))) + "." + (amt.substring(amt.length() - 2)));
                }
                // A whole-cents string outside int range throws NumberFormatException, which the
                // generic catch turns into an ArithmeticException.
                cents = Integer.parseInt(amt);
            }
            String amount = Integer.toString(cents);
            int amountLength = amount.length();
            String appended = "";
            for (int i = 0; i < 12 - amountLength; i++) {
                appended = appended + "0";
            }
            // A cents string longer than twelve characters yields an empty string instead of a
            // number.
            if (12 - amountLength < 0) {
                return "";
            }
            return appended + amount;

        } catch (ArithmeticException e) {
            // The zero-amount exception is logged and rethrown as is; every other failure is
            // logged and replaced by a generic ArithmeticException, so callers only ever see that
            // type.
            logger.log(Level.SEVERE,"Error while formatting the amount", e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Error while formatting the amount", e);
            throw new ArithmeticException("Error while formatting the amount");
        }
    }

    /**
     * Writes each UTF-16 char as its hex code with no padding: "00" gives "3030", while a char
     * below 0x10 contributes a single digit.
     */
    private static String stringToHex(String str) {
        StringBuilder hex = new StringBuilder();
        for(int i = 0; i < str.length(); i++) {
            hex.append(Integer.toHexString(str.charAt(i)));
        }
        return hex.toString();
    }

    /**
     * Inserts a decimal point before the last two digits of a cents string, e.g. "1234" becomes
     * "12.34"; a string that already has a point is returned unchanged.
     */
    private static String formatDisplayAmount(String amt) {
        if (!amt.contains(".")) {
            return (amt.substring(0, amt.length() - 2) + "." +
                    amt.substring(amt.length() - 2, amt.length()));
        }
        return amt;
    }

    /**
     * Blocks the calling thread; an interruption ends the wait early and is only logged.
     */
    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            logger.log(Level.SEVERE, "Threads are interrupted while locking the screen's display", e);
        }
    }

    // Picks the terminal parameters for the card scheme, matched by application label or AID prefix
    void setTerminalParameters(String applicationLabel, String aid) {
        // Label and AID are upper-cased before matching. The tests run top to bottom and the first
        // hit wins, so a label matching the first group takes its values even if the AID matches a
        // later one. A null label or AID throws NullPointerException.
        String label = applicationLabel.toUpperCase(Locale.getDefault());
        String upperAid = aid.toUpperCase(Locale.getDefault());
        // Every branch shares this floor limit and the same default DDOL; only capabilities, TDOL
        // and the three action codes differ.
        terminalFloorLimit = "00000000";
        if (label.contains(Variables.MASTER_CARD) || upperAid.contains(Variables.MASTER_MAESTRO_AID) || label.contains(Variables.MAESTRO)) {
            terminalCapabilities = "E0F8C8";
            defaultDdol = "9F3704";
            defaultTdol = "9F02065F2A029A039C0195059F3704";
            denialActionCode = "0000000000";
            onlineActionCode = "FC50BCF800";
            defaultActionCode = "FC50BC2000";
        } else if (label.contains(Variables.VISA) || upperAid.contains(Variables.VISA_AID)) {
            terminalCapabilities = "E0F8C8";
            defaultDdol = "9F3704";
            defaultTdol = "9F1A0295059A039C01";
            denialActionCode = "0010000000";
            onlineActionCode = "DC4004F800";
            defaultActionCode = "DC4000A800";
        } else if (label.contains(Variables.AMEX) || upperAid.contains(Variables.AMEX_AID)) {
            terminalCapabilities = "E0B8C8";
            defaultDdol = "9F3704";
            defaultTdol = "9F1A0295059A039C01";
            denialActionCode = "0000000000";
            onlineActionCode = "CC00008000";
            defaultActionCode = "CC00000000";
        } else if (label.contains(Variables.JCB) || upperAid.contains(Variables.JCB_AID)) {
            terminalCapabilities = "E0B0C8";
            defaultDdol = "9F3704";
            defaultTdol = "9F1A0295059A039C01";
            denialActionCode = "0010000000";
            onlineActionCode = "FFFFFFFFFF";
            defaultActionCode = "FFFFFFFFFF";
        } else {
            // Any scheme that matches none of the tests above falls to this branch.
            terminalCapabilities = "E0F0C8";
            defaultDdol = "9F3704";
            defaultTdol = "9F1A0295059A039C01";
            denialActionCode = "0010000000";
            onlineActionCode = "FFFFFFFFFF";
            defaultActionCode = "FFFFFFFFFF";
        }
    }

    // Hands the wrapper the PAN with all but the first and last four digits masked
    void setMaskedPan(String pan) {
        // PANs of ten or more digits keep the first and last four: a 16-digit PAN becomes four
        // digits, eight X characters and four digits.
        if (pan.length() >= 10) {
            StringBuilder mask = new StringBuilder();
            for (int i = 0; i < pan.length() - 8; i++) {
                mask.append("X");
            }
            wrapper.setPan(pan.substring(0, 4) + mask.toString() + pan.substring(pan.length() - 4, pan.length()));
            return;
        }
        // A shorter PAN is reported to the user and the wrapper's PAN is cleared; returnStatus
        // only echoes its argument, so its result here has no effect.
        wrapper.toaster("Unable to fetch Card Number. Please Contact Customer Care");
        returnStatus("Unable to fetch Card Number. Please Contact Customer Care");
        wrapper.setPan(null);
    }

    // Hands the wrapper the masked PAN and keeps the PAN for the PIN prompt, unless one is kept
    // already (a swipe keeps the last four digits)
    static void storePan(RI reader, String pan) {
        // The masked form is always passed on, but the full PAN is kept only when none is kept
        // yet; since each transaction start clears it, the first PAN stored after a start is the
        // one the PIN prompt uses.
        reader.setMaskedPan(pan);
        if (reader.encryptedPan == null) {
            reader.encryptedPan = pan;
        }
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void clearCardReadPending(boolean pending) {
        cardReadPending = false;
    }

    /**
     * Rebuilds the key-loading sequence so it runs ClearAIDsList, ClearPublicKeys, SubmitAIDsList,
     * then SubmitPublicKey, and restarts step so key submission begins at the first key.
     */
    private void resetKeyCommands()
    {
        keyCommands.clear();
        step = 0;
        // SubmitPublicKey is pushed once, at the bottom; each time it runs it sends the next key
        // chosen by step.
        keyCommands.push(Command.SubmitPublicKey);

        keyCommands.push(Command.SubmitAIDsList);
        keyCommands.push(Command.ClearPublicKeys);
        keyCommands.push(Command.ClearAIDsList);
    }

    @Override
    public void stopTransaction(){
        executeCommand(Command.EMVTransactionStop, responseHandler);
    }

    /**
     * Starts key loading with the built-in keys and AIDs: both lists are rebuilt, the sequence is
     * reset, the busy flag is released, and the first step, ClearAIDsList, is sent.
     */
    final void startSession() {
        initializePublicKeysList();
        initializeAIDsList();
        resetKeyCommands();
        setInProgress(false);
        executeCommand((Command)keyCommands.peek(), responseHandler);

    }

    /**
     * Builds the start parameters for the current amount and transactionType; any exception, such
     * as a bad amount in formatAmount or toHexAmount, gives null instead of a partial map.
     */
    private Map buildStartTransactionMap() {
        Map<Parameter, Object> map = null;
        try{
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
            map = new EnumMap<>(Parameter.class);
            map.put(Parameter.Command, Command.EMVStartTransaction);
            map.put(Parameter.TransactionCurrencyCode, "0356");
            map.put(Parameter.TransactionType, transactionType);
            // Both amount forms come from the same string: twelve decimal cent digits and eight
            // hex digits, e.g. "000000001234" and "000004D2" for "12.34".
            map.put(Parameter.AmountAuthorizedNumeric, formatAmount(amount));
            map.put(Parameter.AmountAuthorizedBinary, toHexAmount(amount));
            map.put(Parameter.AmountOtherNumeric, "000000000000");
            map.put(Parameter.AmountOtherBinary, "00000000");
            // The EnumMap keeps one value per key, so this fixed date is replaced by the current
            // date put further down.
            map.put(Parameter.TransactionDate, "030507");
            map.put(Parameter.TerminalCountryCode, "0356");
            map.put(Parameter.TerminalCapabilities, "E0F8C8");
            map.put(Parameter.DefaultValueForDDOL, "9F3704");
            map.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
            map.put(Parameter.TerminalConfiguration, "03");
            // Time and date are formatted in the JVM's default time zone at the moment the map is
            // built.
            map.put(Parameter.TransactionTime, timeFormat.format(new Date()));
            map.put(Parameter.POSEntryMode, "00");
            map.put(Parameter.MerchantCategoryCode, "0000");
            map.put(Parameter.TerminalIdentification, "0000000000000000");
            map.put(Parameter.TransactionSequenceCounter, "00110321");
            map.put(Parameter.TransactionDate, dateFormat.format(new Date()));
            map.put(Parameter.TerminalType, "22");
            map.put(Parameter.AdditionalTerminalCapabilities, "6000F0B001");
            map.put(Parameter.ExtraProgressMessageFlag, "01");

        }catch(Exception e){

            // Only the exception's text is logged, concatenated into the message, and null tells
            // the caller to stop.
            logger.log(Level.SEVERE,"Error while setting the Start transaction input map. The reason may be due to the amount format. "+e);
            return null;
        }

        return map;
    }

    /**
     * Builds the completion parameters from the issuer response stored by confirmTransaction. Each
     * value present is encoded, sent and reset to "null", so a second call without a new
     * confirmTransaction sends the fixed defaults for response code, auth data and auth code, and
     * no issuer scripts.
     */
    private Map buildCompleteTransactionMap() {
        Map<Parameter, Object> map = new EnumMap<>(Parameter.class);
        map.put(Parameter.Command, Command.EMVCompleteTransaction);
        map.put(Parameter.ResultofOnlineProcess, "01");
        // Absent means null, blank, or the string "null"; a present code such as "00" is sent as
        // "3030".
        if (authResponseCode != null && !authResponseCode.trim().equals("null") && !authResponseCode.trim().equals("")) {
            authResponseCode = stringToHex(authResponseCode);
            map.put(Parameter.AuthorizationResponseCode, authResponseCode);
            authResponseCode = "null";
        } else {
            map.put(Parameter.AuthorizationResponseCode, "5A33");
        }
        if (issuerAuthData != null && !issuerAuthData.trim().equals("null") && !issuerAuthData.trim().equals("")) {
            map.put(Parameter.IssuerAuthenticationData, issuerAuthData);
            issuerAuthData = "null";
        } else {
            // With no issuer authentication data, an empty string is sent for that parameter.
            map.put(Parameter.IssuerAuthenticationData, "");
        }
        // The auth code is hex-encoded and then forced to twelve characters: "123" becomes
        // "313233" and is left-padded to "000000313233", while a seven-character code's fourteen
        // hex digits are cut to the first twelve.
        if (authCode != null && !authCode.trim().equals("null") && !authCode.trim().equals("")) {
            authCode = stringToHex(authCode);
            if(authCode.length()<12)
            {
                while(authCode.length()!=12)
                {
                    authCode = "0"+authCode;
                }
            }
            else
            {
                authCode = authCode.substring(0, 12);
            }
            map.put(Parameter.AuthorizationCode,authCode);
            authCode = "null";
        } else {
            map.put(Parameter.AuthorizationCode, "010203040506");
        }
        // Each script is sent only when set and not blank or "null", with its first four
        // characters dropped, so "WXYZrest" would be sent as "rest".
        if (issuerScript1 != null) {
            if (!issuerScript1.trim().equals("null")) {
                if (!issuerScript1.trim().equals("")) {
                    issuerScript1 = issuerScript1.substring(4, issuerScript1.length());
                    map.put(Parameter.IssuerScript1,issuerScript1);
                    issuerScript1 = "null";
                }
            }
        }
        if (issuerScript2 != null) {
            if (!issuerScript2.trim().equals("null")) {

                if (!issuerScript2.trim().equals("")) {
                    issuerScript2 = issuerScript2.substring(4, issuerScript2.length());
                    map.put(Parameter.IssuerScript2,issuerScript2);
                    issuerScript2 = "null";
                }
            }
        }
        return map;

    }

    /**
     * Stores the amount and transaction type, then either connects first, reports activation for
     * the special amount "true", or builds and starts the read sequence.
     */
    @Override
    public synchronized void readCard(String  amount){
        transactionType = "00";
        if(wrapper.isRefund()) {
            transactionType = "20";
        }
        // Any key-loading steps still waiting are dropped when a read is requested.
        keyCommands.clear();
        this.amount = amount;
        // Not connected: cardReadPending records the read, the activation flag is set false, and
        // initializeDongle connects; no read sequence is built on this call.
        if (!deviceInitialized) {
            wrapper.setDongleActivation(false);
            cardReadPending = true;
            initializeDongle();
        } else {
            // The literal amount "true" is not an amount: it tells the wrapper that activation is
            // done and hands card-read completion back to it.
            if(amount!=null&&"true".equals(amount)){
                wrapper.setDongleActivation(true);
                wrapper.completeCardRead(wrapper);
            }else if(amount != null){
                // inProgress is static, so this guard is shared by every RI instance. The read
                // sequence is built only when no read is running and pendingStart is 1. Otherwise
                // the call does nothing.
                if(!inProgress){
                    if( pendingStart==1){
                        setInProgress(true);
                        // The DOL lists are rebuilt on every read, so the Configure steps always
                        // send fresh lists.
                        onlineDol = new ArrayList();
                        onlineDol.add(Parameter.PAN);
                        onlineDol.add(Parameter.ApplicationExpirationDate);
                        onlineDol.add(Parameter.ApplicationEffectiveDate);
                        onlineDol.add(Parameter.ApplicationIdentifier);
                        onlineDol.add(Parameter.IssuerApplicationData);
                        onlineDol.add(Parameter.AmountAuthorizedNumeric);
                        onlineDol.add(Parameter.PANSequenceNumber);
                        onlineDol.add(Parameter.ApplicationLabel);
                        onlineDol.add(Parameter.CardRiskManagementDataObjectList1);
                        onlineDol.add(Parameter.IssuerApplicationData);
                        onlineDol.add(Parameter.ApplicationCryptogram);
                        onlineDol.add(Parameter.CryptogramInformationData);
                        onlineDol.add(Parameter.TransactionCurrencyCode);
                        onlineDol.add(Parameter.TransactionDate);
                        onlineDol.add(Parameter.TransactionStatusInformation);
                        onlineDol.add(Parameter.TransactionType);
                        onlineDol.add(Parameter.ApplicationInterchangeProfile);
                        onlineDol.add(Parameter.TransactionCurrencyExponent);
                        onlineDol.add(Parameter.Track2EquivalentData);
                        onlineDol.add(Parameter.DedicatedFileName);
                        onlineDol.add(Parameter.TerminalVerificationResults);
                        onlineDol.add(Parameter.TerminalCountryCode);
                        onlineDol.add(Parameter.ApplicationTransactionCounter);
                        onlineDol.add(Parameter.UnpredictableNumber);
                        onlineDol.add(Parameter.TerminalType);
                        onlineDol.add(Parameter.CardHolderName);
                        onlineDol.add(Parameter.TerminalCapabilities);
                        onlineDol.add(Parameter.AmountOtherNumeric);
                        onlineDol.add(Parameter.InterfaceDeviceSerialNumber);
                        onlineDol.add(Parameter.OnlinePINSMID);
                        onlineDol.add(Parameter.OnlinePINBlock);
                        onlineDol.add(Parameter.CardholderVerificationMethodList);
                        onlineDol.add(Parameter.CardholderVerificationMethodResult);
                        onlineDol.add(Parameter.TerminalApplicationVersionNumber);
                        onlineDol.add(Parameter.ApplicationPreferredName);
                        onlineDol.add(Parameter.TerminalDecisionafterGenerateAC);
                        onlineDol.add(Parameter.TransactionCertificateHashValue);

                        amountDol = new ArrayList();
                        amountDol.add(Parameter.PAN);
                        amountDol.add(Parameter.CardHolderName);
                        amountDol.add(Parameter.CVMOUTresult);
                        amountDol.add(Parameter.ApplicationExpirationDate);
                        amountDol.add(Parameter.PANSequenceNumber);
                        amountDol.add(Parameter.ApplicationExpirationDate);
                        amountDol.add(Parameter.ApplicationEffectiveDate);
                        amountDol.add(Parameter.ApplicationIdentifier);
                        amountDol.add(Parameter.AmountAuthorizedNumeric);
                        amountDol.add(Parameter.ApplicationLabel);
                        amountDol.add(Parameter.TerminalVerificationResults);
                        amountDol.add(Parameter.ApplicationCryptogram);
                        amountDol.add(Parameter.CryptogramInformationData);
                        amountDol.add(Parameter.UnpredictableNumber);
                        amountDol.add(Parameter.CardholderVerificationMethodResult);
                        amountDol.add(Parameter.IssuerApplicationData);
                        amountDol.add(Parameter.ApplicationTransactionCounter);
                        amountDol.add(Parameter.TransactionStatusInformation);
                        amountDol.add(Parameter.InterfaceDeviceSerialNumber);
                        amountDol.add(Parameter.TransactionCurrencyCode);
                        amountDol.add(Parameter.TransactionDate);
                        amountDol.add(Parameter.ApplicationPreferredName);
                        amountDol.add(Parameter.TransactionCertificateHashValue);
                        amountDol.add(Parameter.Track2EquivalentData);

                        initializeResponseDOLList();

                        // Pushed in reverse, the sequence runs ConfigureUserInterfaceOptions,
                        // ConfigureAmountDOLData, ConfigureOnlineDOLData,
                        // ConfigureResponseDOLData, EMVStartTransaction, KeyPadControl,
                        // EMVFinalApplicationSelection, EMVTransactionData; with skipConfig true
                        // it begins at EMVStartTransaction.
                        boolean skip = skipConfig;
                        readCommands.clear();
                        // step is reset here as in the other sequences, although only key
                        // submission reads it.
                        step = 0;
                        readCommands.push(Command.EMVTransactionData);
                        readCommands.push(Command.EMVFinalApplicationSelection);
                        readCommands.push(Command.KeyPadControl);
                        readCommands.push(Command.EMVStartTransaction);
                        if(!skip) {
                            readCommands.push(Command.ConfigureResponseDOLData);
                            readCommands.push(Command.ConfigureOnlineDOLData);
                            readCommands.push(Command.ConfigureAmountDOLData);
                            readCommands.push(Command.ConfigureUserInterfaceOptions);
                        }
                        // Only the first step is sent here.
                        if (deviceManager != null) {
                            executeCommand((Command) readCommands.peek(), responseHandler);
                        }
                    }
                }else{
                    // Repeat calls during a read are counted. The first five only raise
                    // requestCount; the sixth, with the count at 5, resets it to 0, releases the
                    // busy flag and stops the transaction.
                    if(requestCount<5) {
                        requestCount++;
                    }else {
                        // A count of 100 takes this branch. Both branches reset the count, release
                        // the flag and send a stop, and differ only in the message shown.
                        if (requestCount==100) {
                            requestCount = 0;
                            setInProgress(false);
                            wrapper.largeToaster("Request Cancelled Due To Multiple Requests.Please Try Now");
                            executeCommand(Command.EMVTransactionStop, responseHandler);
                        } else {
                            requestCount = 0;
                            setInProgress(false);
                            wrapper.largeToaster("Please Avoid Multiple Requests. Please wait while the Current Transaction is Cancelled.");
                            executeCommand(Command.EMVTransactionStop, responseHandler);
                        }
                    }
                }
            }
        }
    }


    /*
    Setters & Getters
    */
    public static boolean isInProgress() {
        // Reads the static flag shared by all instances.
        return inProgress;
    }

    public static void setInProgress(boolean inProgress) {
        RI.inProgress = inProgress;
    }

    @Override
    public String returnStatus(String statusCode) {
        return statusCode;
    }

    @Override
    public void resume() {
        logger.info("Reaching the resume code which is used for QPOS and not for RI");
    }

    @Override
    public void startDevice() {

    }

    /**
     * Replaces the built-in lists with keys and AIDs parsed from comma-separated strings, then
     * runs the same key-loading sequence as startSession without reloading the built-ins.
     */
    @Override
    public void injectKeys(String aid, String key) {
        // Both collections are replaced before parsing, so a malformed string leaves them partly
        // filled and throws before any command is sent.
        publicKeys = new ArrayList();
        aidSet = new HashSet();
        List keyList = new ArrayList(Arrays.asList(key.split(",")));
        // This local list shadows the aidList field, which stays unchanged.
        List aidList = new ArrayList(Arrays.asList(aid.split(",")));
        // Keys take four fields each, in PublicKey constructor order: "a,b,c,d,e,f,g,h" yields two
        // keys. A field count that is not a multiple of four throws IndexOutOfBoundsException.
        for (int i = 0; i < keyList.size(); i += 4) {
            PublicKey publicKey = new PublicKey((String) keyList.get(i), (String) keyList.get(i + 1), (String) keyList.get(i + 2), (String) keyList.get(i + 3));
            publicKeys.add(publicKey);
        }
        // AIDs take six fields each, in ApplicationIdentifier constructor order; a count that is
        // not a multiple of six throws the same way.
        for(int i = 0; i < aidList.size(); i+=6 ){
            ApplicationIdentifier temp = new ApplicationIdentifier((String)aidList.get(i), (String)aidList.get(i+1),(String)aidList.get(i+2),(String)aidList.get(i+3),(String)aidList.get(i+4),(String)aidList.get(i+5)
            );
            aidSet.add(temp);
        }
        resetKeyCommands();
        setInProgress(false);
        executeCommand((Command)keyCommands.peek(), responseHandler);
    }


    @Override
    public void fallback(String status) {
        logger.info("Reached fallback method which is not even used.");
        return;
    }



    /**
     * Resets the reader through the configuration manager, with responses going to
     * responseHandler.
     */
    @Override
    public void pause() {
        deviceManager.getConfigurationManager().resetDevice(responseHandler);
    }

    /**
     * destroyed is set before the release, so it is already true while the release runs.
     */
    @Override
    public void destroy() {
        this.destroyed = true;
        deviceManager.release();
    }

    /**
     * Stores the host's reply for completion and starts the confirmation sequence. issuerData
     * holds parts separated by "NN": issuer authentication data, response code, then up to two
     * issuer scripts, in that order.
     */
    @Override
    public void confirmTransaction(String responseCode, String authCode, String issuerData) {
        System.out.println("issuer data initially is: " + issuerData);
        if(issuerData!=null&&!issuerData.equals("null")) {
            // The segment count picks the case. split drops trailing empty parts, so "NN" alone
            // gives 0 and "AANN" gives 1. "AANNBB" gives 2, so issuerAuthData becomes "AA" and
            // authResponseCode "BB".
            int segmentCount = issuerData.split("NN").length;
            switch(segmentCount) {
                // With 0, 1 or more than 4 segments nothing is stored, not even the authCode
                // argument, so the completion map uses whatever values are already held.
                case 0:
                    logger.info("The response from Bank/Base 24/SFA contains no issuerData/Response Code");
                    break;

                case 1:
                    logger.info("The response from Bank/Base 24/SFA contains only issuerData/Response Code but not both");
                    break;
                // A first segment equal to "null", in any letter case, is replaced by "00".
                case 2:
                    authResponseCode = issuerData.split("NN")[1];
                    if (!"null".equalsIgnoreCase(issuerData.split("NN")[0]) && issuerData.split("NN")[0] != null) {
                        issuerAuthData = issuerData.split("NN")[0];
                    } else {
                        issuerAuthData = "00";
                    }
                    this.authCode = authCode;
                    break;
                case 3:
                    authResponseCode = issuerData.split("NN")[1];
                    issuerAuthData = issuerData.split("NN")[0];
                    // With three segments, the third is kept as script 1 if it starts with "71",
                    // as script 2 if it starts with "72", and dropped otherwise; a third segment
                    // shorter than two characters throws StringIndexOutOfBoundsException.
                    if(issuerData.split("NN")[2].substring(0, 2).equals("71")) {
                        issuerScript1 = issuerData.split("NN")[2];
                    }
                    else if(issuerData.split("NN")[2].substring(0, 2).equals("72")) {
                        issuerScript2 = issuerData.split("NN")[2];
                    }
                    this.authCode = authCode;
                    break;
                // With four segments, the last two go to script 1 and script 2 in that order, with
                // no prefix check.
                case 4:
                    authResponseCode = issuerData.split("NN")[1];
                    issuerAuthData = issuerData.split("NN")[0];
                    issuerScript1 = issuerData.split("NN")[2];
                    issuerScript2 = issuerData.split("NN")[3];
                    this.authCode = authCode;
                    break;
                default:
                    logger.info("The response from Bank/Base 24/SFA doesn't match the required criteria");
                    break;
            }
        } else {
            // A null or "null" issuerData marks response code and auth data absent, so completion
            // sends defaults; the issuer scripts keep their previous values.
            issuerAuthData = "null";
            authResponseCode = "null";
            this.authCode = authCode;
        }
        // Completion is on top and runs first, the stop second; only the completion is sent now.
        confirmCommands.clear();
        step = 0;
        confirmCommands.push(Command.EMVTransactionStop);
        confirmCommands.push(Command.EMVCompleteTransaction);

        executeCommand((Command)confirmCommands.peek(), responseHandler);
    }

    /**
     * With a kept PAN, clears the screen through DisplayControl; otherwise reports invalid input
     * to the user.
     */
    @Override
    public void pinPrompt(String message) {
        if(encryptedPan==null){
            wrapper.toaster("Input Invalid");
        }else {
            displayText = Variables.CLEAR_SCREEN;
            executeCommand(Command.DisplayControl, responseHandler);
        }
    }

    /**
     * Formats each entry as key:value on its own line using toString; order follows the map's own
     * iteration, and a null value throws NullPointerException.
     */
    public String getResponseMap(Map map){

        StringBuilder sb = new StringBuilder();
        Set set = map.entrySet();
        for (Object aSet : set) {
            Map.Entry entry = (Map.Entry) aSet;
            if (entry != null) {
                sb.append(entry.getKey().toString()).append(":").append(entry.getValue().toString()).append("\n");
            }
        }
        return sb.toString();
    }


    /**
     * Selects the card application at position status in aidList and sends the final selection;
     * nothing is sent while aidList is null.
     */
    @Override
    public void emvApplication(int status){
        aidIndex = status;
        executeCommand(Command.EMVFinalApplicationSelection, responseHandler);
    }

    /**
     * Turns the back light on only while active is true.
     */
    @Override
    public void dongleWakeUp() {
        if (active) {
            // displayText is cleared first, so the display branches keyed on it stay idle until it
            // is set again; any exception from the back-light call is discarded.
            displayText = "";
            try{
            deviceManager.getConfigurationManager().getDisplayControl().enableBackLight(true, responseHandler);
            }catch(Exception e){

            }
        }
        return;
    }

    /**
     * inProgress prevents overlapping calls. On a connected reader the key-loading session starts
     * only when initCount is 0, which happens on first use or after a public key submission.
     * Otherwise the flag is released at once.
     */
    @Override
    public void getDongleID()   {
        if(!inProgress) {
            setInProgress(true);
            // Not connected: the busy flag stays set after connecting begins, so later calls here
            // do nothing and readCard counts them as repeat requests until the flag is cleared.
            if (!deviceInitialized) {
                wrapper.setDongleActivation(true);
                cardReadPending = false;
                wrapper.toaster("Please Wait, Connecting To Device");
                initializeDongle();
            } else {
                // On a connected reader the current serial is both stored on the wrapper and
                // passed to its callback.
                wrapper.dongleID = dongleSN;
                wrapper.returnDongleID(dongleSN);
                // startSession clears the busy flag as it begins, so here the flag only guards the
                // decision to start key loading.
                if (initCount == 0) {
                    initCount++;
                    startSession();
                } else {
                    setInProgress(false);
                }
            }
        }
    }

    /**
     * Builds a flat string of "TAG|value" pairs separated by ", " from the response map. Values
     * are concatenated directly, so a missing entry prints as "null", except
     * ApplicationIdentifier, which must be present because toString is called on it.
     */
    public String getTagMap(Map map){

        StringBuilder sb=new StringBuilder();
        sb.append("9F26|"+map.get(Parameter.ApplicationCryptogram)+", 9F36|"+ map.get(Parameter.ApplicationTransactionCounter)+", 9F27|"
                +map.get(Parameter.CryptogramInformationData)+", 9F37|"+map.get(Parameter.UnpredictableNumber)+", 9F10|"
                +map.get(Parameter.IssuerApplicationData)+", 0095|"+map.get(Parameter.TerminalVerificationResults)+", 009A|"
                +map.get(Parameter.TransactionDate)+", 009C|"+map.get(Parameter.TransactionType)+", 9F02|"
                +map.get(Parameter.AmountAuthorizedNumeric)+", 9F03|"
                +map.get(Parameter.AmountOtherNumeric)+", 5F2A|"+map.get(Parameter.TransactionCurrencyCode)+", 9F1A|"
                +map.get(Parameter.TerminalCountryCode)+", 0082|"+map.get(Parameter.ApplicationInterchangeProfile)+", 9F34|"
                +map.get(Parameter.CardholderVerificationMethodResult)+", 9F33|"+ map.get(Parameter.TerminalCapabilities)+", 9F35|"
                +map.get(Parameter.TerminalType)+", 0098|"+map.get(Parameter.TransactionCertificateHashValue)+", 009B|"
                +map.get(Parameter.TransactionStatusInformation)+", 9F1E|"+map.get(Parameter.InterfaceDeviceSerialNumber)+", 9F09|"
                +map.get(Parameter.TerminalApplicationVersionNumber)+", 004F|"
                +map.get(Parameter.ApplicationIdentifier).toString().toUpperCase(Locale.getDefault())+", 0084|"+map.get(Parameter.DedicatedFileName));

        // A PAN sequence number of "00" is treated like a missing one and leaves the field empty.
        if(map.get(Parameter.PANSequenceNumber)!=null&&!map.get(Parameter.PANSequenceNumber).equals("00")) {
            sb.append(", 5F34|"+map.get(Parameter.PANSequenceNumber).toString().trim());
        }else{
            sb.append(", 5F34|");
        }

        if(map.get(Parameter.ApplicationLabel)!=null) {
            sb.append(", 0050|"+map.get(Parameter.ApplicationLabel).toString().trim());
        }else {
            sb.append(", 0050|");
        }

        if(map.get(Parameter.CardHolderName)!=null) {
            // Slashes are removed from the cardholder name, so "A/B" becomes "AB".
            sb.append(", 5F20|"+map.get(Parameter.CardHolderName).toString().replace("/","").trim());
        }else {
            sb.append(", 5F20|");
        }

        // KSN and encrypted track are written together only when a KSN is present; otherwise both
        // tags are written with empty values.
        if(map.get(Parameter.KSN)!=null) {
            sb.append(", 00C0|"+(map.get(Parameter.KSN)).toString().trim()+", 00C2|"+map.get(Parameter.EncryptedTrack));
        }else{
            sb.append(", 00C0|"+", 00C2|"+"");
        }

        // A PIN block that is missing, empty or sixteen zeros is written as "00C1|, 00C7|null";
        // otherwise the SMID and the block are both written.
        if(map.get(Parameter.OnlinePINBlock)!=null&&!map.get(Parameter.OnlinePINBlock).toString().equals("0000000000000000")&&map.get(Parameter.OnlinePINBlock)!=null&&!(map.get(Parameter.OnlinePINBlock).toString().length()==0)) {
            sb.append(", 00C1|"+map.get(Parameter.OnlinePINSMID)+", 00C7|"+map.get(Parameter.OnlinePINBlock));
        }else{
            sb.append(", 00C1|"+", 00C7|"+"null");
        }
        return sb.toString();
    }

}
