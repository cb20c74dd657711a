/*
 * Turns one paypad response into calls on the wrapper, running on the UI thread after
 * PaypadListener posts it. run() first splits on category. A success response is dispatched by
 * request type, which reads card, PIN, device and script data into the wrapper and fires its
 * completion callbacks. A failure response maps its code to a toast and an error message with a
 * code. The EMV setup responses form a chain: clearing the AID list loads it, loading it clears
 * the public keys, clearing those loads them, and loading them requests device info, whose answer
 * returns the dongle serial.
 */
package ralnoro;

import android.util.Log;

import com.ralnoro.mpos.android.RequestType;
import com.ralnoro.mpos.android.paypad.KpcProtocol;
import com.ralnoro.mpos.android.paypad.PayPadResponse;
import com.ralnoro.mpos.android.response.CancelResponse;
import com.ralnoro.mpos.android.response.DeviceInfoResponse;
import com.ralnoro.mpos.android.response.EMVIssuerScriptResult;
import com.ralnoro.mpos.android.response.FailureResponse;
import com.ralnoro.mpos.android.response.GenericDataResponse;
import com.ralnoro.mpos.android.response.InitializeResponse;
import com.ralnoro.mpos.android.response.MsrResponse;
import com.ralnoro.mpos.android.response.PinResponse;

import wrapper.Dongle;

final class PaypadResponseHandler implements Runnable{
    
	@Override
	public final void run() {
        	// Category is compared case-insensitively with the protocol's success and failure
        	// names; a response in neither category is ignored.
        	if(response.getCategory().equalsIgnoreCase(KpcProtocol.OutputType.SUCCESS_RESPONSE.toString())){
        		if(response.getRequestType() == RequestType.MSR_CAPTURE){
        			MsrResponse msrData = (MsrResponse)response.getResponseObj();
        			Log.i("JP", "KSN :\n"+msrData.getKsn()+"\n MASK PAN"+msrData.getMaskedPanData());
        			// Keeps the last four characters of the masked PAN, so a length of 16 gives
        			// substring(12, 16); a value shorter than four characters throws
        			// StringIndexOutOfBoundsException. Track data and KSN are set before
        			// completeCardRead, so the wrapper passed to it already holds them.
        			JP.last4Pan= msrData.getMaskedPanData().substring(msrData.getMaskedPanData().length() - 4, msrData.getMaskedPanData().length());
        			listener.jp.wrapper.setTrack2(msrData.getTrack2());
        			listener.jp.wrapper.setTrackksn(msrData.getKsn());
        			listener.jp.wrapper.setDongleName(Dongle.RI);
        			listener.jp.wrapper.setPosEntryMode("021");
        			listener.jp.wrapper.completeCardRead(listener.jp.wrapper);
				} else if (response.getRequestType() == RequestType.INIT) {
					InitializeResponse initData = (InitializeResponse)response.getResponseObj();
					Log.i("JP", "PosId: " + initData.getPosId() + " Device Name: " + initData.getDeviceName());		
					// INIT only records the POS id as dongleID; unlike GET_DEVICEINFO, it neither
					// copies it to JP.dongleSN nor reports it.
					listener.jp.wrapper.dongleID = initData.getPosId();
				} else if (response.getRequestType() == RequestType.GET_DEVICEINFO) {
					DeviceInfoResponse deviceInfo = (DeviceInfoResponse)response.getResponseObj();
					Log.i("JP", "Serial Number: " + deviceInfo.getSerialNum());
					// The serial number goes to wrapper.dongleID and then to JP.dongleSN, and is
					// reported through returnDongleID; this is the last step of the key-loading
					// chain handled further down.
					listener.jp.wrapper.dongleID = deviceInfo.getSerialNum();
					listener.jp.dongleSN = listener.jp.wrapper.dongleID;
					listener.jp.wrapper.returnDongleID(listener.jp.dongleSN);
				}else if (response.getRequestType() == RequestType.PIN_CAPTURE) {
					PinResponse pinResponse =	(PinResponse)response.getResponseObj();
					Log.i("Ravi", "Pin Data received");
					Log.i("Ravi", "Pin KSN :"+pinResponse.getPinKsn());
					// The PIN block and its KSN are both stored before returnPin hands the wrapper
					// back.
					listener.jp.wrapper.setPin(pinResponse.getPinBlock());
					listener.jp.wrapper.setPinksn(pinResponse.getPinKsn());
					listener.jp.wrapper.returnPin(listener.jp.wrapper);
				}else if (response.getRequestType() == RequestType.EMV_ISSUERSCRIPT) {
					EMVIssuerScriptResult emvIssuerScriptResponse =	(EMVIssuerScriptResult)response.getResponseObj();
					Log.i("arjun", "Reponse from Device Data :"+emvIssuerScriptResponse.getIssuerScriptResponse());
					// Status is true only when the issuer script result equals "40"; any other
					// value sets false, and completeConfirm then reports it.
					if(emvIssuerScriptResponse.getIssuerScriptResponse().equalsIgnoreCase("40")){
						listener.jp.wrapper.setStatus(true);
					}else{
						listener.jp.wrapper.setStatus(false);
					}
					listener.jp.wrapper.completeConfirm(listener.jp.wrapper);
				} else if (response.getRequestType() == RequestType.READ_ALL) {
					GenericDataResponse readAllResponse = (GenericDataResponse)response.getResponseObj();
					// READ_ALL records the serial number first, whatever the card type. The type
					// string, compared case-insensitively, then selects msr, nfc, icc or fallback
					// handling, and any other type sets nothing further.
					listener.jp.wrapper.dongleID = readAllResponse.getSerialNumber();
					listener.jp.dongleSN = listener.jp.wrapper.dongleID;
					Log.i("getType", readAllResponse.getType());
					if ("msr".equalsIgnoreCase(readAllResponse.getType())) {
						JP.last4Pan = readAllResponse.getMsrPan().substring(readAllResponse.getMsrPan().length() - 4, readAllResponse.getMsrPan().length());
						listener.jp.wrapper.setTrack2(readAllResponse.getMsrTrackData());
						listener.jp.wrapper.setTrackksn(readAllResponse.getMsrKsn());
						listener.jp.wrapper.setDongleName(Dongle.RI);
						listener.jp.wrapper.setPosEntryMode("021");
						listener.jp.wrapper.completeCardRead(listener.jp.wrapper);
					} else if ("nfc".equalsIgnoreCase(readAllResponse.getType())) {
						JP.last4Pan = readAllResponse.getNfcPan().substring(readAllResponse.getNfcPan().length() - 4, readAllResponse.getNfcPan().length());
						// Contactless reads also store the full PAN, unlike the msr branch, and
						// use entry mode "091".
						listener.jp.wrapper.setPan(readAllResponse.getNfcPan());
						listener.jp.wrapper.setTrack2(readAllResponse.getNfcData());
						listener.jp.wrapper.setTrackksn(readAllResponse.getNfcKsn());
						listener.jp.wrapper.setDongleName(Dongle.RI);
						listener.jp.wrapper.setPosEntryMode("091");
						System.out.println("Pan ===>" + JP.last4Pan);
						System.out.println("KSN ===>" + readAllResponse.getNfcKsn());
						listener.jp.wrapper.completeCardRead(listener.jp.wrapper);
					} else if ("icc".equalsIgnoreCase(readAllResponse.getType())) {
						// The PIN request names the card by the last four digits of its PAN (tag 5A).
						String iccPan = readAllResponse.getKeyTagValue().get("5A").toString().split("F")[0];
						// Tag 5A text is cut at its first "F", so "123456789012345F" becomes
						// "123456789012345" with last four "2345"; a missing 5A tag throws
						// NullPointerException.
						JP.last4Pan = iccPan.substring(iccPan.length() - 4);
						
						// EMV tag list as "TAG|value" pairs separated by ", "
						StringBuilder emvString = new StringBuilder();
						// Lookups use the short tag keys from Utilitis, such as "95", while labels
						// are written four digits wide, as in "0095|". A missing tag concatenates
						// as the text "null", which the replaceAll before setTlv strips when a
						// comma follows, so "9F26|null, 9F36|" becomes "9F26|, 9F36|".
						String emvData = "9F26|"+ readAllResponse.getKeyTagValue().get(Utilitis.ApplicationCryptogram) 
								+", 9F36|" + readAllResponse.getKeyTagValue().get(Utilitis.ApplicationTransactionCounter)
								+", 9F27|" + readAllResponse.getKeyTagValue().get(Utilitis.CryptogramInformationData)
								+", 9F37|" + readAllResponse.getKeyTagValue().get(Utilitis.UnpredictableNumber)
								+", 9F10|" + readAllResponse.getKeyTagValue().get(Utilitis.IssuerApplicationData)
								+", 0095|" + readAllResponse.getKeyTagValue().get(Utilitis.TerminalVerificationResults)
								+", 009A|" + readAllResponse.getKeyTagValue().get(Utilitis.TransactionDate)
								+", 009C|" + readAllResponse.getKeyTagValue().get(Utilitis.TransactionType)
								+", 9F02|" + readAllResponse.getKeyTagValue().get(Utilitis.AmountAuthorizedNumeric)
								+", 9F03|" + readAllResponse.getKeyTagValue().get(Utilitis.AmountOtherNumeric)
								+", 5F2A|" + readAllResponse.getKeyTagValue().get(Utilitis.TransactionCurrencyCode)
								+", 9F1A|" + readAllResponse.getKeyTagValue().get(Utilitis.TerminalCountryCode)
								+", 0082|" + readAllResponse.getKeyTagValue().get(Utilitis.ApplicationInterchangeProfile)
								+", 9F34|" + readAllResponse.getKeyTagValue().get(Utilitis.CardholderVerificationMethodResult)
								+", 9F33|" + readAllResponse.getKeyTagValue().get(Utilitis.TerminalCapabilities)
								+", 9F35|" + readAllResponse.getKeyTagValue().get(Utilitis.TerminalType)
								+", 9F1E|" + readAllResponse.getKeyTagValue().get(Utilitis.InterfaceDeviceSerialNumber)
								+", 9F09|" + readAllResponse.getKeyTagValue().get(Utilitis.TerminalApplicationVersionNumber)
								+", 004F|" + readAllResponse.getKeyTagValue().get(Utilitis.ApplicationIdentifier)
								+", 0084|" + readAllResponse.getKeyTagValue().get(Utilitis.DedicatedFileName);
								
						
						emvString.append(emvData);
						// A PAN sequence number of "00" is written as an empty 5F34 value, the
						// same as a missing one.
						if((readAllResponse.getKeyTagValue().get(Utilitis.PANSequenceNumber)) != null && !((readAllResponse.getKeyTagValue().get(Utilitis.PANSequenceNumber)).equals("00"))){
							emvString.append(", 5F34|" +  (readAllResponse.getKeyTagValue().get(Utilitis.PANSequenceNumber)).toString().trim());
						}else{
							emvString.append(", 5F34|");
						}
						
						if((readAllResponse.getKeyTagValue().get(Utilitis.ApplicationLabel)) != null){
							String applLabel = (readAllResponse.getKeyTagValue().get(Utilitis.ApplicationLabel)).toString().trim();
							// The label arrives as hex and is decoded two digits per character; an
							// odd-length or non-hex value throws from hexToASCII.
							String applLabelAscii = Utilitis.hexToASCII(applLabel);
							emvString.append(", 0050|" +  applLabelAscii);
						}else{
							emvString.append(", 0050|");
						}
						
						if((readAllResponse.getKeyTagValue().get(Utilitis.CardHolderName)) != null){
							// "/" characters are removed from the hex text before it is decoded
							// the same way as the label.
							String chName = (readAllResponse.getKeyTagValue().get(Utilitis.CardHolderName)).toString().replace("/", "").trim();
							String chNameAscii = Utilitis.hexToASCII(chName);
							
							emvString.append(", 5F20|" +  chNameAscii);
						}else{
							emvString.append(", 5F20|");
						}
						// 00C0 and 00C2 are written as a pair; both are filled only when the KSN
						// tag is present, otherwise both stay empty.
						if((readAllResponse.getKeyTagValue().get(Utilitis.KSN))!= null){
							emvString.append(", 00C0|" + (readAllResponse.getKeyTagValue().get(Utilitis.KSN)).toString().trim() 
									+ ", 00C2|" +  readAllResponse.getKeyTagValue().get(Utilitis.EncryptedTrack));
						}else{
							emvString.append(", 00C0|" + ", 00C2|"  );
						}
						// PIN fields are filled only for a non-null, non-empty PIN block;
						// otherwise 00C1 is empty and 00C7 carries "null", which the later
						// replaceAll leaves in place because no comma follows it.
						if((readAllResponse.getKeyTagValue().get(Utilitis.OnlinePINBlock))!= null && !((readAllResponse.getKeyTagValue().get(Utilitis.OnlinePINBlock)).toString().equals("")) ){
							emvString.append(", 00C1|" +  readAllResponse.getKeyTagValue().get(Utilitis.OnlinePINSMID)
									+ ", 00C7|" +  readAllResponse.getKeyTagValue().get(Utilitis.OnlinePINBlock));
						}else{
							emvString.append(", 00C1|" +", 00C7|" + "null");
						}
						
						// The TLV string and entry mode "051" are set before completeCardRead, and
						// the toast comes after the callback.
						listener.jp.wrapper.setTlv(emvString.toString().replaceAll("null,", ","));
						listener.jp.wrapper.setPosEntryMode("051");
						listener.jp.wrapper.setDongleName(Dongle.RI);
						listener.jp.wrapper.completeCardRead(listener.jp.wrapper);
						listener.jp.wrapper.toaster("Card Read Successfully");
					} else if ("fallback".equalsIgnoreCase(readAllResponse.getType())) {
						// fallback() is called both before and after the MSR data is stored and
						// completeCardRead runs; the data handling otherwise matches the msr
						// branch, with entry mode "021".
						listener.jp.wrapper.fallback();
						JP.last4Pan = readAllResponse.getMsrPan().substring(readAllResponse.getMsrPan().length() - 4, readAllResponse.getMsrPan().length());
						listener.jp.wrapper.setTrack2(readAllResponse.getMsrTrackData());
						listener.jp.wrapper.setTrackksn(readAllResponse.getMsrKsn());
						listener.jp.wrapper.setDongleName(Dongle.RI);
						listener.jp.wrapper.setPosEntryMode("021");
						listener.jp.wrapper.completeCardRead(listener.jp.wrapper);
						listener.jp.wrapper.fallback();
					}
				} else if (response.getRequestType() == RequestType.MSR_CANCEL || response.getRequestType() == RequestType.NFC_CANCEL || response.getRequestType() == RequestType.FPR_CANCEL || response.getRequestType() == RequestType.CANCEL_ALL) {
					// Cancel responses of all four cancel types are only logged; nothing on the
					// wrapper changes.
					CancelResponse cancelResponse = (CancelResponse)response.getResponseObj();    
					Log.i("Ravi", "Cancel data :"+cancelResponse.getData());
				}else if (response.getRequestType() == RequestType.CLEAR_AIDLIST) {
					System.out.println("AID List cleared successfully");
					// Setup chain step: a cleared AID list is reloaded, and its LOAD_AIDLIST
					// response continues by clearing the public keys.
					JP.loadAidList(listener.jp);
				}else if (response.getRequestType() == RequestType.CLEAR_PUBLICKEYS) {
					System.out.println("Public key cleared successfully");
					// Cleared public keys are reloaded; the LOAD_PUBLICKEYS response then asks for
					// device info.
					JP.loadPublicKeys(listener.jp);
				}else if (response.getRequestType() == RequestType.LOAD_AIDLIST) {
					System.out.println("AID List loaded successfully");
					JP.clearPublicKeys(listener.jp);
				}else if (response.getRequestType() == RequestType.LOAD_PUBLICKEYS) {
					System.out.println("public List loaded successfully");
					listener.jp.wrapper.toaster("Public Keys Were Loaded Successfully");
					// This is the last setup request; its GET_DEVICEINFO response reports the
					// dongle serial through the branch above.
					listener.jp.ralnoRo.procesRequest(RequestType.GET_DEVICEINFO, null);
				}
			}else if(response.getCategory().equalsIgnoreCase(KpcProtocol.OutputType.FAILURE_RESPONSE.toString())){
				FailureResponse failureResponse = (FailureResponse)response.getResponseObj();
				Log.i("ravi", "fpr response FAILURE_RESPONSE:"+failureResponse.getFailureCode());
				// Each known code gives a short toast plus a message and a four-digit error string
				// passed to getError; codes 5 and 9 share the same card-read-failed pair.
				switch(failureResponse.getFailureCode()){      	
		        case 4:
		        	listener.jp.wrapper.toaster("Device Error");
					listener.jp.wrapper.getError("Device Error", "6004");
		                break;
		        case 5:
		        	listener.jp.wrapper.toaster("Card Read Failed");
					listener.jp.wrapper.getError("Card Read Failed", "5107");
		                break;
		        case 7:
		        	 listener.jp.wrapper.toaster("Timeout");
					listener.jp.wrapper.getError("Timeout", "5102");
		                break;
		        case 8:
		        	listener.jp.wrapper.toaster("Transaction Cancelled");
					listener.jp.wrapper.getError("Transaction has been cancelled by the Customer. Please initiate it again.", "5112");
		                break;
		        case 6:
		        	listener.jp.wrapper.toaster("Device Busy");
					listener.jp.wrapper.getError("Device Busy", "6006");
		                break;
		        case 11:
		        	listener.jp.wrapper.toaster("Invalid Parameters");
					listener.jp.wrapper.getError("Invalid Parameters", "6011");
		                break;
		        case 12:
		        	listener.jp.wrapper.toaster("Invalid Request");
					listener.jp.wrapper.getError("Invalid Request", "6012");
		                break;
		        case 99:
		        	listener.jp.wrapper.toaster("Transmission Failure");
					listener.jp.wrapper.getError("Transmission Failure", "6009");
		                break;
		        case 9:
		        	listener.jp.wrapper.toaster("Card Read Failed");
					listener.jp.wrapper.getError("Card Read Failed", "5107");
		                break;
		        case 98:
		        	listener.jp.wrapper.toaster("Blank Card");
					listener.jp.wrapper.getError("Blank Card", "6098");
		                break;
				default:
					// For unknown codes, the numeric code is appended to the getError message
					// only, so code 3 gives "...Merchant Care.3" with error "6000".
					listener.jp.wrapper.toaster("Unable to process your request. Please try again later. If issue persists, contact " +
							"PayWallet Merchant Care.");
					listener.jp.wrapper.getError("Unable to process your request. Please try again later. If issue persists, contact " +
							"PayWallet Merchant Care." + Integer.toString(failureResponse.getFailureCode()), "6000");
					break;
				}

			}
        	    	
        }
       /**
        * Set once by the constructor; the whole handler reaches the wrapper through
        * listener.jp.
        */
       private PaypadListener listener;
       /**
        * The response whose category and request type run() dispatches on.
        */
       private final PayPadResponse response;

                /**
                 * Built by PaypadListener.processResponse for each response; both fields are set
                 * here before run() can read them.
                 */
                PaypadResponseHandler(
                        PaypadListener listener,
                        PayPadResponse response) {
                	 this.listener = listener;
                     this.response = response;
                }
}
