/*
 * Handles callbacks from a card-reader SDK during a card payment. Progress messages become toasts
 * on reader.wrapper, and each command reply either runs error cleanup or moves the transaction on.
 * All state lives on the shared RI instance: the command queues (readCommands, confirmCommands,
 * keyCommands), the displayText step marker, pendingTlv, and the card results pushed into wrapper.
 * Replies chain the flow: when a reply arrives, the handler pops the answered head of a queue,
 * then peeks the new head and runs it with reader.responseHandler. Error replies clear the read
 * and confirm queues and usually end with EMVTransactionStop, whose own reply then empties every
 * queue.
 */
package galritro;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds no state of its own besides the reader reference, so every decision reads or writes fields
 * on RI and its wrapper.
 */
final class CardResponseHandler implements DeviceResponseHandler {
    private RI reader;

    CardResponseHandler(RI reader) {
        this.reader = reader;
    }

    /**
     * Turns reader progress into user feedback. ICCErrorSwipeCard hands control to
     * wrapper.fallback() instead of showing a toast, PleaseRemoveCard does nothing, and a null
     * message is ignored.
     */
    @Override
    public final void onProgress(ProgressMessage message, String info) {
        if (message != null) switch (message) {
        case CardInserted:
            reader.wrapper.toaster("ICC Card Inserted");
            break;
        case ICCErrorSwipeCard:
            reader.wrapper.fallback();
            break;
        case PleaseInsertCard:
            reader.wrapper.toaster("Please Insert/Swipe Card Now");
            break;
        case PleaseRemoveCard:
            break;
        case SwipeErrorReswipeMagStripe:
            reader.wrapper.toaster("Bad Swipe. Please Swipe Again");
            break;
        default:
            // Any message without its own case is checked only for the text "c003" in info, which
            // shows the PIN prompt.
            if (info.contains("c003")) reader.wrapper.toaster("Waiting For PIN");
        }
    }

    /**
     * Receives every command reply as a map keyed by Parameter. ResponseCode.Error goes to the
     * cleanup branch, and any other code falls into the per-command switch on Command.
     */
    @Override
    public final void onResponse(Map data) {
        System.out.println("data =======>" + data.keySet());
        Command cmd = (Command) data.get(Parameter.Command);
        ResponseCode responseCode = (ResponseCode) data.get(Parameter.ResponseCode);
        System.out.println("##############the command is ###########" + cmd);
        // Stays null when the reply carries no type, so the EMVStartTransaction branches that
        // compare it to a specific type all skip in that case.
        ResponseType responseType = null;
        if (data.get(Parameter.ResponseType) != null) {
            responseType = (ResponseType) data.get(Parameter.ResponseType);
            System.out.println("#########  response message is: " + responseType);
            System.out.println("#########  response code is: " + reader.authResponseCode);
        }

        if (responseCode == ResponseCode.Error) {

            System.out.println("@@@@@@@@@@@@@ the error code is: " + responseCode);
            ErrorCode code = (ErrorCode) data.get(Parameter.ErrorCode);
            // The refund flag is reset on every error reply, even one without an ErrorCode.
            reader.wrapper.setRefund(false);
            if (code != null) {
                // All errors except a disconnected reader reset the inProgress flag.
                if (!code.equals(ErrorCode.CardReaderNotConnected)) {
                    RI.setInProgress(false);
                }

                System.out.println("******************the error is:" + code);

                // Each listed code gives a short toast plus a longer message and code string for
                // wrapper.getError. The two cancellation codes share the same text and "5112", and
                // any code not listed gets the generic message with "5000".
                switch(code) {
                    case TimeoutExpired:
                        reader.wrapper.toaster("Timeout");
                        reader.wrapper.getError("Timeout", "5102");
                        break;
                    case ReaderTimeout:
                        reader.wrapper.toaster("Timeout");
                        reader.wrapper.getError("Timeout", "5101");
                        break;
                    case CommandNotValidAtThisPoint:
                        reader.wrapper.toaster("Not Accepted. Please Remove The Card");
                        reader.wrapper.getError("Not Accepted. Please Remove The Card", "5111");
                        break;
                    case CommandNotValidAtThisPointE2E:
                        reader.wrapper.toaster("Transaction Cancelled");
                        reader.wrapper.getError("Transaction has been cancelled by the Customer. Please initiate it again.", "5112");
                        break;
                    case CommandCancelledUponReceiptOfACancelWaitCommand:
                        reader.wrapper.toaster("Transaction Cancelled");
                        reader.wrapper.getError("Transaction has been cancelled by the Customer. Please initiate it again.", "5112");
                        break;
                    case UnknownError:
                        reader.wrapper.toaster("Unknown Error");
                        reader.wrapper.getError("Unable to process your request. Please try again later. If issue persists, contact ExampleWallet Merchant Care.", "5109");
                        break;
                    case CardReaderGeneralError:
                        reader.wrapper.toaster("Card Read Failed");
                        reader.wrapper.getError("Card Read Failed", "5107");
                        break;
                    case NonEMVCardOrCardError:
                        reader.wrapper.toaster("Card Removed/Error");
                        reader.wrapper.getError("Card removed before transaction could complete. Please initiate the transaction again.", "5108");
                        break;
                    case CardBlocked:
                        reader.wrapper.toaster("Card Blocked");
                        reader.wrapper.getError("Card Blocked Or No EMV Apps", "5105");
                        break;
                    case CardExpired:
                        reader.wrapper.toaster("Card Expired");
                        reader.wrapper.getError("Card Expired", "5103");
                        break;
                    case CardNotYetValid:
                        reader.wrapper.toaster("Card Not Yet Valid");
                        reader.wrapper.getError("Card Not Yet Valid", "5104");
                        break;
                    case ApplicationBlocked:
                        reader.wrapper.toaster("Application Blocked");
                        reader.wrapper.getError("Application Blocked", "5110");
                        break;


                    default:
                        reader.wrapper.toaster("Unknown Error");
                        reader.wrapper.getError("Unable to process your request. Please try again later. If issue persists, contact ExampleWallet Merchant Care.", "5000");

                }
            }

            // When the failed command belongs to the read phase, the handler only pauses. A failed
            // EMVCompleteTransaction also gets a completion map and the literal text "null" as its
            // certificate.
            if (cmd == Command.EMVStartTransaction || cmd == Command.EMVFinalApplicationSelection || cmd == Command.EMVTransactionData) RI.pause(1000);

            else if (cmd == Command.EMVCompleteTransaction) {
                RI.pause(1000);
                // This reads pendingTlv before it is cleared below. Without one, the map is the
                // response code alone.
                reader.wrapper.setCompleteTransactionTlvMap((reader.pendingTlv == null ? "" : reader.pendingTlv + ",") + "responseCode|E2");
                reader.wrapper.setTransactionCertificate("null");
                // Cleared so the next transaction does not prepend this TLV. For example, a
                // pendingTlv of "a|1" gives "a|1,responseCode|E2", and a null one gives just
                // "responseCode|E2".
                reader.pendingTlv = null;
                reader.wrapper.toaster("Terminated");
            }

            // Status is marked failed in every error case. completeConfirm and EMVTransactionStop
            // run only when an ErrorCode came with the reply, while both queues are always cleared
            // so no stale command is peeked later.
            reader.wrapper.setStatus(false);
            if (code != null) {
                reader.wrapper.completeConfirm(reader.wrapper);
            }
            reader.readCommands.clear();
            reader.confirmCommands.clear();
            if (code != null) {
                reader.executeCommand(Command.EMVTransactionStop, reader.responseHandler);
            }
        } else {
            // Any reply that is not an Error is handled here by command.
            System.out.println("cmd =====>" + cmd);
            String tlvMap;
            String pan;
            String aid;
            String label;
            String encryptedTrackData;
            String ksn;
            switch(cmd) {
                // An activationAttempts value of 100 marks a reply that had no serial number. For
                // example, a reply without a serial sets the value to 100. The next reply with a
                // serial then only resets it to 0 and stops without storing the serial, so a third
                // reply is needed to record dongleSN.
                case ReadCapabilities:
                    try {
                        if (data.get(Parameter.InterfaceDeviceSerialNumber) != null) {
                            if (reader.activationAttempts != 100) {
                                reader.dongleSN = data.get(Parameter.InterfaceDeviceSerialNumber).toString().trim().toUpperCase(Locale.getDefault());
                                reader.wrapper.dongleID = reader.dongleSN;
                            } else {
                                reader.activationAttempts = 0;
                                RI.setInProgress(false);
                                reader.wrapper.largeToaster("Please Avoid Multiple Tap To Activate Requests. Please Click On Tap To Activate Now");
                                reader.executeCommand(Command.EMVTransactionStop, reader.responseHandler);
                            }
                        } else {
                            reader.activationAttempts = 100;
                            RI.setInProgress(false);
                            reader.setActive( false);
                            reader.wrapper.largeToaster("Please Avoid Multiple Tap To Activate Requests. Please Click On Tap To Activate Now");
                        }
                    } catch (Exception ex) {
                        RI.logger.log(Level.SEVERE, "Unable to fetch the dongle serial number", ex);
                    }

                    // If dongleSN is still null at this point, because no serial has arrived yet
                    // or the read threw, the device is marked uninitialized.
                    if (reader.dongleSN == null) {
                        reader.deviceInitialized = false;
                    }

                    // A pending activation request takes priority over a card read. It returns the
                    // dongle ID and starts a session, while a pending card read returns the ID
                    // only when one exists and then restarts the read with the stored amount.
                    if (reader.wrapper.isDongleActivation()) {
                        reader.wrapper.setDongleActivation(false);
                        reader.wrapper.returnDongleID(reader.dongleSN);
                        reader.startSession();
                    } else if (reader.cardReadPending) {
                        if (reader.dongleSN != null) reader.wrapper.returnDongleID(reader.dongleSN);
                        reader.setActive( false);
                        reader.readCard(reader.amount);
                    }
                    break;
                // While step is below publicKeys.size(), the head of keyCommands is re-run without
                // being popped. Once step reaches the size, a success toast is shown and the queue
                // is emptied.
                case SubmitPublicKey:
                    if (reader.step < reader.publicKeys.size()) {
                        if (!reader.keyCommands.isEmpty()) reader.executeCommand((Command) reader.keyCommands.peek(), reader.responseHandler);
                    } else {
                        reader.wrapper.toaster("Public Keys Were Loaded Successfully");
                        reader.keyCommands.clear();
                    }
                    break;
                // The start command is popped first, and then each reply type handles the queue
                // differently. The magnetic-stripe reply clears it, CONTACT_AMOUNT_DOL pops two
                // more entries and runs the new head, and LIST_OF_AIDS pops one more entry and
                // waits for the user's choice. inProgress is cleared after every start reply.
                case EMVStartTransaction:
                    reader.readCommands.pop();
                    if (responseType == ResponseType.MAGNETIC_CARD_DATA) {
                        String expiry = data.get(Parameter.CardExpDate) != null ? data.get(Parameter.CardExpDate).toString() : null;
                       reader.wrapper.setExpdate(expiry);
                       reader.encryptedPan = data.get(Parameter.Last4PANDigits) != null ? data.get(Parameter.Last4PANDigits).toString() : null;
                        pan = data.get(Parameter.PAN) != null ? data.get(Parameter.PAN).toString() : null;

                        // The last four digits come from Last4PANDigits, or else from the full
                        // PAN, so "1234567890123456" gives "3456". With neither value, only a
                        // toast is shown and encryptedPan stays null.
                        if (reader.encryptedPan == null) {
                            if (pan == null) {
                                reader.wrapper.toaster("Unable To Fetch The Card No. Please Make Payment And Contact Customer Care in Case of Transaction Failure.");
                            } else {
                                reader.encryptedPan = pan.substring(pan.length() - 4);
                            }
                        }

                        if (pan != null) RI.storePan(reader, pan);

                        // Slashes are removed from the cardholder name, so "AB/CD " becomes
                        // "ABCD".
                        String holderName = data.get(Parameter.CardHolderName) != null ? data.get(Parameter.CardHolderName).toString().replace("/", "").trim() : null;
                        reader.wrapper.setName(holderName);
                        encryptedTrackData = data.get(Parameter.EncryptedTrack) != null ? data.get(Parameter.EncryptedTrack).toString().trim() : null;
                        reader.wrapper.setTrack2(encryptedTrackData);
                        ksn = data.get(Parameter.KSN) != null ? data.get(Parameter.KSN).toString().trim() : null;
                        reader.wrapper.setTrackksn(ksn);
                        // The magnetic-stripe path reports entry mode "021", and the chip path
                        // below reports "051".
                        reader.wrapper.setPosEntryMode("021");
                        reader.wrapper.completeCardRead(reader.wrapper);
                        reader.wrapper.toaster("Card Read Successfully");

                        // After the queue is cleared, displayText becomes MSR_DATA_READ. The
                        // DisplayText reply for that value matches neither branch of the
                        // DisplayText case, so no further display step follows.
                        reader.readCommands.clear();
                       reader.displayText = Variables.MSR_DATA_READ;
                        reader.executeCommand(Command.DisplayText, reader.responseHandler);

                    } else if (responseType == ResponseType.CONTACT_AMOUNT_DOL) {

                        label = (String) data.get(Parameter.ApplicationLabel);
                        aid = (String) data.get(Parameter.ApplicationIdentifier);
                        reader.setTerminalParameters(label, aid);
                        // The two extra pops skip the next queued entries, and the command then at
                        // the head runs next.
                        reader.readCommands.pop();
                        reader.readCommands.pop();
                        reader.executeCommand((Command) reader.readCommands.peek(), reader.responseHandler);
                    } else if (responseType == ResponseType.LIST_OF_AIDS) {
                        // Each label is the second comma-separated field of an
                        // ApplicationIdentifier's text, so "x,LABEL,y" gives "LABEL". tagList
                        // keeps the order of aidList, so the aidIndex chosen later picks the
                        // matching label.
                        reader.tagList.clear();
                       reader.aidList = (List) data.get(Parameter.ListOfApplicationIdentifiers);
                        int aidCount = reader.aidList.size();

                        for(int i = 0; i < aidCount; ++i) {
                            String aidlabel = ((ApplicationIdentifier)reader.aidList.get(i)).toString();
                            reader.tagList.add(aidlabel.split(",")[1]);
                        }

                       reader.wrapper.selectApplication(reader.tagList);
                        // The queue is not run further here, because the next command waits for
                        // the choice made through selectApplication.
                        reader.readCommands.pop();
                    }

                    RI.setInProgress(false);
                    break;
                // This is one step of the display chain: CLEAR_SCREEN and ENABLE_BACK_LIGHT
                // through DisplayControl, then GENERATE_BEEP_SOUND through GenerateBeep, then the
                // two PIN prompts through DisplayText, then KeyPadControl. A reply moves the chain
                // on only when displayText holds the value expected at that step.
                case GenerateBeep:
                    if (reader.displayText.equals(Variables.GENERATE_BEEP_SOUND)) {
                       reader.displayText = Variables.MSR_MESSAGE1_PIN_PROMPT;
                        reader.executeCommand(Command.DisplayText, reader.responseHandler);
                    }
                    break;
                // The label comes from tagList at aidIndex, set after the user chose an
                // application, and the AID comes from this reply. The handler then pops the
                // command and runs the next one.
                case EMVFinalApplicationSelection:
                    label = (String) reader.tagList.get(reader.aidIndex);
                   aid = (String) data.get(Parameter.ApplicationIdentifier);
                    reader.setTerminalParameters(label, aid);
                    reader.readCommands.pop();
                    reader.executeCommand((Command) reader.readCommands.peek(), reader.responseHandler);
                    break;
                case EMVTransactionData:
                    reader.aidList = null;
                    // The preferred name is used for the toast before the label, and blank values
                    // are skipped.
                    if (data.get(Parameter.ApplicationPreferredName) != null && !data.get(Parameter.ApplicationPreferredName).toString().trim().equals("")) {
                        reader.wrapper.toaster(data.get(Parameter.ApplicationPreferredName).toString().trim() + " Application Selected");
                    } else if (data.get(Parameter.ApplicationLabel) != null && !data.get(Parameter.ApplicationLabel).toString().trim().equals("")) {
                        reader.wrapper.toaster(data.get(Parameter.ApplicationLabel).toString().trim() + " Application Selected");
                    }

                    // The read continues only when CryptogramInformationData is exactly "80" or
                    // "82". If it is absent or has any other value, the transaction is confirmed
                    // as failed, shown as declined and stopped.
                    if ((data.get(Parameter.CryptogramInformationData) == null || !data.get(Parameter.CryptogramInformationData).toString().equals("80")) && (data.get(Parameter.CryptogramInformationData) == null || !data.get(Parameter.CryptogramInformationData).toString().equals("82"))) {
                        reader.wrapper.setStatus(false);
                        reader.wrapper.completeConfirm(reader.wrapper);
                        RI.pause(1500);
                        reader.wrapper.toaster("Declined");
                        reader.readCommands.clear();
                        reader.executeCommand(Command.EMVTransactionStop, reader.responseHandler);
                    } else {
                        if (data.get(Parameter.CardholderVerificationMethodResult) != null) {
                            String verificationMethod = data.get(Parameter.CardholderVerificationMethodResult).toString().toUpperCase(Locale.getDefault());
                            reader.wrapper.setSignatureCard(CheckCardType.check(verificationMethod));
                        }

                        if (data.get(Parameter.CardHolderName) != null) {
                            String holderName = data.get(Parameter.CardHolderName).toString().replace("/", "").trim();
                            reader.wrapper.setName(holderName);
                        }

                        if (data.get(Parameter.ApplicationExpirationDate) != null) {
                            // Only the first four characters of the expiration date are kept.
                            String expirydate = data.get(Parameter.ApplicationExpirationDate).toString().substring(0, 4);
                            reader.wrapper.setExpdate(expirydate);
                        }

                        if (data.get(Parameter.PAN) != null) {
                            // The PAN is cut at its first 'F', so "123456789012345F" becomes
                            // "123456789012345".
                            pan = data.get(Parameter.PAN).toString().split("F")[0].trim();
                            RI.storePan(reader, pan);
                        }

                       // The AID defaults to an empty string, so the contains checks below never
                       // see null.
                       aid = data.get(Parameter.ApplicationIdentifier) != null ? data.get(Parameter.ApplicationIdentifier).toString() : "";
                        // Literal null values are dropped before commas, so "x|null,y|1" becomes
                        // "x|,y|1".
                        tlvMap = reader.getTagMap(data).replaceAll("null,", ",");

                        // For AIDs containing the AMEX, RUPAY or DINERS constant, the map is kept
                        // in pendingTlv so that EMVCompleteTransaction can put it in front of its
                        // response code.
                        if (aid != null && aid.contains(Variables.AMEX_AID) || aid.contains(Variables.RUPAY_AID) || aid.contains(Variables.DINERS_AID)) reader.pendingTlv = tlvMap;

                        reader.wrapper.setTlv(tlvMap);
                        reader.wrapper.setPosEntryMode("051");
                        reader.wrapper.completeCardRead(reader.wrapper);
                        reader.wrapper.toaster("Card Read Successfully");
                    }

                    // The read queue is cleared whether the card was declined or read.
                    reader.readCommands.clear();
                    break;
                // A Success reply with CID "40" marks the transaction approved and stores
                // ApplicationCryptogram as the certificate, or "" when it is absent. Any other CID
                // declines and appends responseCode|E1 to pendingTlv. pendingTlv is cleared only
                // on Success, but the confirm queue moves on to its next command in every case.
                case EMVCompleteTransaction:
                    if (data.get(Parameter.ResponseCode) == ResponseCode.Success) {
                        if (data.get(Parameter.CryptogramInformationData) != null && data.get(Parameter.CryptogramInformationData).toString().equals("40")) {
                            reader.wrapper.setStatus(true);
                            reader.wrapper.setTransactionCertificate(data.get(Parameter.ApplicationCryptogram) != null ? data.get(Parameter.ApplicationCryptogram).toString() : "");
                        } else {
                            reader.wrapper.setStatus(false);
                            RI.pause(1500);
                            reader.wrapper.toaster("Declined");
                            reader.wrapper.setCompleteTransactionTlvMap((reader.pendingTlv == null ? "" : reader.pendingTlv + ",") + "responseCode|E1");
                        }

                        reader.pendingTlv = null;
                    }

                    reader.wrapper.completeConfirm(reader.wrapper);
                    reader.confirmCommands.pop();
                    reader.executeCommand((Command) reader.confirmCommands.peek(), reader.responseHandler);
                    break;
                // The reply to a stop sets skipConfig, pauses and empties all three queues, which
                // ends any command chain in progress.
                case EMVTransactionStop:
                    reader.skipConfig = true;
                    RI.pause(1500);
                    reader.confirmCommands.clear();
                    reader.readCommands.clear();
                    reader.keyCommands.clear();
                    break;
                case DisplayControl:
                    // The first DisplayControl reply turns on the backlight, and the second starts
                    // the beep.
                    if (reader.displayText.equals(Variables.CLEAR_SCREEN)) {
                        reader.displayText = Variables.ENABLE_BACK_LIGHT;
                        reader.executeCommand(Command.DisplayControl, reader.responseHandler);
                    } else if (reader.displayText.equals(Variables.ENABLE_BACK_LIGHT)) {
                       reader.displayText = Variables.GENERATE_BEEP_SOUND;
                        reader.executeCommand(Command.GenerateBeep, reader.responseHandler);
                    }
                    break;
                case DisplayText:
                    if (reader.displayText.equals(Variables.MSR_MESSAGE1_PIN_PROMPT)) {
                       reader.displayText = Variables.MSR_MESSAGE2_PIN_PROMPT;
                        reader.executeCommand(Command.DisplayText, reader.responseHandler);
                    } else if (reader.displayText.equals(Variables.MSR_MESSAGE2_PIN_PROMPT)) {
                        // Resetting displayText to "" keeps a later DisplayText reply from
                        // restarting the prompts.
                        reader.displayText = "";
                        reader.executeCommand(Command.KeyPadControl, reader.responseHandler);
                    }
                    break;
                case KeyPadControl:

                    // The PIN block and its KSN are set only when present, but returnPin always
                    // runs before the transaction is stopped.
                    if(data.get(Parameter.EncryptedIsoPinBlock)!=null) reader.wrapper.setPin(data.get(Parameter.EncryptedIsoPinBlock).toString());
                    if(data.get(Parameter.KSN)!=null) reader.wrapper.setPinksn(data.get(Parameter.KSN).toString());
                    reader.wrapper.returnPin(reader.wrapper);
                    reader.executeCommand(Command.EMVTransactionStop, reader.responseHandler);
                    break;
                // For every other command, each non-empty queue pops its answered head and runs
                // the new head if one remains.
                default:
                    if (!reader.readCommands.isEmpty()) {
                        reader.readCommands.pop();
                        if (!reader.readCommands.isEmpty()) {
                            reader.executeCommand((Command) reader.readCommands.peek(), reader.responseHandler);
                        }
                    }

                    if (!reader.keyCommands.isEmpty()) {
                        reader.keyCommands.pop();
                        if (!reader.keyCommands.isEmpty()) {
                            reader.executeCommand((Command) reader.keyCommands.peek(), reader.responseHandler);
                        }
                    }
            }
        }

    }

}
