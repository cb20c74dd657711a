/*
 * Routes card-reader requests to one of three handlers. The int sdk, derived from dongleName by
 * selectDongleType, picks the handler for readCard, pinPrompt, confirmTransaction and the rest,
 * and handlers are built on first use. With sdk 0 a request first goes through discovery:
 * DongleDiscovery fills its static maps, discoveryComplete calls dongleSelect, and identifyDongle
 * sets dongleName from the chosen name and resumes the request noted in paymentFlag or dongleFlag.
 * Results return through the public callback methods to the WrapperListener given at construction.
 * amount and the flags are static and shared by every instance.
 */
package wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ralnoro.JP;

import zenberel.QPOS;

import galritro.RI;

import wrapperutils.CalculateAmount;

/**
 * This is the wrapper class, front end users use the services provided by this class.
 * 	Dongle Selection , Making request to the System
 */
public class Wrapper extends Activity {

	private static final Logger logger = Logger.getLogger(Wrapper.class.getName());
	
	/**
	 * Cleared before confirmTransaction and emvApplication forward to a handler; WrapperServices
	 * turns a true getStatus into "0000" and false into "0001" for the charge slip.
	 */
	private boolean status = false;
	
	/**
	 * Set by readCard when the amount ends in ",refund"; cleared at the start of each readCard and
	 * again in completeCardRead.
	 */
	private boolean refund=false;

	private Context context;
	private Dongle dongleName;

	/**
	 * 0 means no dongle is chosen and triggers discovery; 1 to 3 pick the QPOS, RI and JP
	 * handlers. A value a method has no case for falls to its default branch.
	 */
	private int sdk;

	//A dongle selected from the discovered devices list
	private Device selectedDevice;

	private WrapperListener listener;

	/**
	 * Shared by the dongle picker and the application picker; each new picker replaces the
	 * reference, and both click listeners dismiss whatever it holds.
	 */
	Dialog dialog;
	int selectedIndex = 0;
	
	/**
	 * Names shown in the dongle picker. DongleSelectListener indexes this field, so if it is
	 * rebuilt while the dialog is open, a row index may name a different device, because the
	 * HashSet order can change.
	 */
	ArrayList deviceNames;

	/**
	 * readCard sets paymentFlag and getDongleID sets dongleFlag, each clearing the other, and
	 * identifyDongle clears whichever one it acts on. app makes dongleSelect and discoveryComplete
	 * report names to the listener and use appSelectedDongleId instead of a dialog.
	 */
	public static boolean paymentFlag = false;
	public static boolean dongleFlag = false;
	public static boolean app = false;

	/**
	 * Property to store pin block.
	 */
	private String pin;
	/**
	 * Property to store the KSN of the pin block.
	 */
	private String pinksn;
	/**
	 * Property to store track2 data.
	 */
	private String track2;
	/**
	 * Pan number.
	 */
	private String pan;
	/**
	 * Name of the card holder.
	 */
	private String name;
	/**
	 * Holds the TLV data read from the icc chip/contactless of the dip
	 * card/tap card.
	 */

	private String tlv;

	private String completeTransactionTlvMap;
	
	private String trackksn;
	
	/**
	 * readCard first stores the raw input here, and for sdk 1 and 2 replaces it with the
	 * CalculateAmount result unless the input is "true".
	 */
	private static String amount;
	
	private String expdate;
	
	private String serviceCode;
	
	private String posEntryMode;

	/**
	 * This Field is used to get the transaction certificate.
	 */
	private String transactionCertificate;
	
	public String dongleID;
	
	/**
	 * Does the currently swiped card a signature card.
	 */
	private boolean signatureCard;
	
	/**
	 * Holds the bluetooth device object of the
	 * dongle.
	 */
	private BluetoothDevice bluetoothDevice;
	
	/**
	 * Read by dongleSelect only in app mode, when more than one dongle name is known.
	 */
	public static String appSelectedDongleId = null;
	
	private boolean dongleActivation;

	/**
	 * Created lazily by the request methods and then reused; jpDongle is also created by
	 * selectDongleType.
	 */
	private CommonInterface qposDongle, jpDongle, riDongle;

	/**
	 * Set when a request needs a dongle but none is known, so the next discoveryComplete calls
	 * dongleSelect again outside app mode. Cleared when a finished scan left both maps empty.
	 */
	private boolean discoveryRetryPending=false;

	/**
	 * dongle must not be null, because selectDongleType calls equals on it; for JP the handler is
	 * created and started right away.
	 */
	public Wrapper(Context context, Dongle dongle, WrapperListener wrapperListener){
		this.context = context;
		this.dongleName = dongle;
		listener = wrapperListener;
		selectDongleType();
	}
	
	/**
	 * Maps dongleName to sdk, e.g. Dongle.RI gives 2; a value matching no branch leaves sdk
	 * unchanged. Only the JP branch builds a handler here, and it replaces jpDongle with a freshly
	 * started one on every call.
	 */
	private void selectDongleType(){
		if(dongleName.equals(Dongle.QPOS)){
			sdk = 1;
		}else if(dongleName.equals(Dongle.RI)){
			sdk = 2;
		}else if(dongleName.equals(Dongle.NONE)){
			sdk = 0;
		}else if (dongleName.equals(Dongle.JP)){
			sdk =3;
			System.out.println("context test"+context);
			jpDongle = new JP(context,this);
			jpDongle.startDevice();
		}
	}

	/**
	 * Names starting with "KT" are looked up in bluetoothDeviceMap and others in dongleMap. The
	 * first entry whose name equals the picked name sets the device and dongleName. With no match,
	 * both keep their old values, and so does sdk.
	 */
	final void identifyDongle(String dongle){
		System.out.println("identifyDongle =====>"+dongle);
		Iterator iter = DongleDiscovery.dongleMap.entrySet().iterator();
		Iterator iterBluetooth = DongleDiscovery.bluetoothDeviceMap.entrySet().iterator();
		if(dongle.startsWith("KT")){
			while(iterBluetooth.hasNext()){
				Map.Entry mEntry = (Map.Entry)iterBluetooth.next();

				BluetoothDevice key = (BluetoothDevice)mEntry.getKey();
				if(key != null){
					if(key.getName().equals(dongle)){
						setBluetoothDevice(key);
						dongleName = (Dongle)mEntry.getValue();
						break;
					}
				}

			}
			// This branch resumes only a pending dongle-ID request; paymentFlag is left as it is.
			selectDongleType();
			if(dongleFlag){
				dongleFlag = false;
				getDongleID();
			}
		}else{
			while(iter.hasNext()){
				Map.Entry mEntry = (Map.Entry)iter.next();

				Device key = (Device)mEntry.getKey();
				if(key != null){
					if(key.getName().equals(dongle)){
						setSelectedDevice(key);
						dongleName = (Dongle)mEntry.getValue();
						break;
					}
				}
			}
			selectDongleType();
			// amount still holds readCard's raw input, because the sdk 0 path does not rewrite it,
			// so "10,refund" is parsed again and the refund is kept. readCard sets paymentFlag
			// back to true, and nothing is resumed while RI.isInProgress() is true.
			if(paymentFlag){
				paymentFlag = false;
				if(RI.isInProgress() == false){
					readCard(amount);
				}
			}else if(dongleFlag){
				dongleFlag = false;
				getDongleID();
			}
		}
	}
	/**
	 * Gathers names from both maps, then removes duplicates through a HashSet. Two devices with
	 * the same name give one row, and the order follows the set rather than the order of
	 * discovery.
	 */
	private static ArrayList getDongleNames(){
		ArrayList arrayListName = new ArrayList();
		Iterator iter = DongleDiscovery.dongleMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry mEntry = (Map.Entry)iter.next();

			Device key = (Device)mEntry.getKey();
			if(key != null){
				if(!arrayListName.contains(key)){
					arrayListName.add(key.getName());
				}
			}
		}
		iter = DongleDiscovery.bluetoothDeviceMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry mEntry = (Map.Entry)iter.next();

			BluetoothDevice key = (BluetoothDevice)mEntry.getKey();
			if(key != null){
				if(!arrayListName.contains(key.getName())){
					arrayListName.add(key.getName());
				}
			}
		}
		Set hs = new HashSet();
		hs.addAll(arrayListName);
		arrayListName.clear();
		arrayListName.addAll(hs);
		return arrayListName;
	}

	/**
	 * refund is cleared before the listener runs, so isRefund() reads false inside
	 * onCompleteReadCard. This and the following callbacks pass their values straight to the
	 * listener.
	 */
	public void completeCardRead(Wrapper caller){
		setRefund(false);
		System.out.println("Current thread name ===>"+Thread.currentThread().getName());
		listener.onCompleteReadCard(caller);
	}
	
	public void returnDongleID(String dongleID){
		listener.onReturnDongleID(dongleID);
	}

	public void returnPin(Wrapper caller){
		listener.onReturnPin(caller);
	}

	public void completeConfirm(Wrapper caller){
		listener.onCompleteConfirm(caller);
	}
	
	public void returnDongleStatus(boolean status) {
		listener.onDongleConnected(status);
	}

	public void getError(String errorMessage, String errorCode){
		listener.onError(errorMessage, errorCode);
	}

	public Dongle getDongleName() {
		return dongleName;
	}

	public void setDongleName(Dongle dongleName) {
		this.dongleName = dongleName;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPinksn() {
		return pinksn;
	}

	public void setPinksn(String pinksn) {
		this.pinksn = pinksn;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTlv() {
		return tlv;
	}

	public void setTlv(String tlv) {
		this.tlv = tlv;
	}

	public int getSdk() {
		return sdk;
	}

	public void setSdk(int sdk) {
		this.sdk = sdk;
	}
	
	/**
	 * After a scan, an empty result shows a toast and drops any pending retry; otherwise a pending
	 * retry reselects outside app mode. In app mode the refreshed names go to onCompleteDiscovery
	 * and no dongle is chosen here.
	 */
	protected void discoveryComplete() {
		System.out.println("discovery complete call hua ==============");
		if(DongleDiscovery.dongleMap.isEmpty()&&DongleDiscovery.bluetoothDeviceMap.isEmpty()){
			System.out.println("map empty hua ======");
			toaster("No device detected. Please turn ON the device or check Audio Jack/Bluetooth connection and retry.");
			discoveryRetryPending = false;
		}
		if(discoveryRetryPending&&!app){
			dongleSelect();
		}
		if(app){
			deviceNames=getDongleNames();
			listener.onCompleteDiscovery(deviceNames);
		}
	}

	/**
	 * Picks a dongle from the discovered devices. Starts a discovery when none is known yet,
	 * uses the only device or the app selected one directly, and otherwise lets the user
	 * choose from a dialog.
	 */
	public void dongleSelect(){
		deviceNames = getDongleNames();
		// With no names after a finished discovery, error 5100 goes to the listener and only the
		// retry flag is set. Before a discovery has finished, one is started with a retry count of
		// 3.
		if(deviceNames.isEmpty()){
			if (DongleDiscovery.discoveryComplete) {
				toaster("No device detected. Please turn ON the device or check Audio Jack/Bluetooth connection and retry.(5100)");
				discoveryRetryPending = true;
				getError("No device detected. Please turn ON the device or check Audio Jack/Bluetooth connection and retry.(5100)", "5100");
			} else {
				discoveryRetryPending = true;
				DongleDiscovery.setRetryCount(3);
				DongleDiscovery.startDongleDiscovery(context, this);
			}
		}else if(1 == deviceNames.size()){
			identifyDongle(deviceNames.toArray()[0].toString());
		}else{

			// In app mode the given id is identified even if it is not in deviceNames, in which
			// case identifyDongle leaves dongleName unchanged.
			if(app&&appSelectedDongleId!=null)
			{

				identifyDongle(appSelectedDongleId);
				return;
			}

			dialog = new Dialog(context);
			ListView lv = new ListView(context);
			lv.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, deviceNames));
			dialog.setTitle("Please Select A Dongle");
			dialog.setContentView(lv);
			dialog.show();
			// Row positions index deviceNames, the same list the adapter shows.
			lv.setOnItemClickListener(new DongleSelectListener(this));
		}

	}

	/**
	 * Confirms the transaction on the active dongle.
	 */
	public void confirmTransaction(String responseCode, String authCode, String issuerData){
		// Each case clears status first. A handler not yet created gives an "Invalid Request"
		// toast, so a call that creates it, such as readCard, must come first.
		switch(sdk){
		case 1:
			if (qposDongle == null) {
				toaster("Invalid Request");
			} else {
				status = false;
				qposDongle.confirmTransaction(responseCode, authCode, issuerData);
			}
			break;
		case 2:
			if (riDongle == null) {
				toaster("Invalid Request");
			} else {
				status = false;
				riDongle.confirmTransaction(responseCode, authCode, issuerData);
			}
			break;
		case 3:
			if (jpDongle == null) {
				toaster("Invalid Request");
			} else {
				status = false;
				jpDongle.confirmTransaction(responseCode, authCode, issuerData);
			}
			break;
		default:
			alerter("Dongle Not Supported");
			break;
		}
	}

	/**
	 * Shows an error dialog with the given message.
	 */
	public void alerter(String errorMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Error");

		builder.setMessage(errorMessage);
		builder.show();
	}

	/**
	 * A small toast to display messages. 
	 */
	public void toaster(String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void largeToaster(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Only sdk 1 and 2 are handled; 0 and 3 get the unsupported alert.
	 */
	public void initialize(){
		switch(sdk){
		case 1:
			if (qposDongle == null) {
				qposDongle = new QPOS(this.context, this);
			}
			qposDongle.initializeDongle();
			break;
		case 2:
			if (riDongle == null) {
				riDongle = new RI(this.context, this);
			}
			riDongle.initializeDongle();
			break;
		default:
			alerter("Dongle Not Supported");
			break;
		}
	}
	
	/**
	 * Uses the RI handler whatever sdk holds, creating it if needed.
	 */
	public void dongleWakeUp(){
		if (riDongle == null) {
			riDongle = new RI(this.context, this);
		}
 		riDongle.dongleWakeUp();
	}

	/**
	 * Starts a card read for the given amount. An amount of the form "amount,refund"
	 * marks the transaction as a refund.
	 */
	public synchronized void readCard(String amount){

		// Clears the previous card's data so that a new read cannot return old values;
		// transactionCertificate and completeTransactionTlvMap are not reset here.
		setTlv(null);
		setTrack2(null);
		setPan(null);
		setName(null);
		setPin(null);
		setPinksn(null);
		setTrackksn(null);
		setServiceCode(null);
		setExpdate(null);
		setPosEntryMode(null);
		signatureCard = false;
		dongleActivation = false;
		setRefund(false);

		this.setAmount(amount);
		paymentFlag = true;
		dongleFlag = false;
		// E.g. "25.00,refund" splits into "25.00" and "refund": the local amount becomes "25.00"
		// and refund is set, while the static amount keeps the full string until a handler case
		// replaces it. Any other suffix is ignored.
		String[] amountParts = this.getAmount().split(",");
		if(amountParts.length>1) {
			if("refund".equals(amountParts[1])) {
				amount=amountParts[0];
				this.setRefund(true);
			}
		}
		 try {
			 System.out.println("sdk======"+sdk);
				// After a finished discovery, dongleSelect runs. Otherwise a new discovery starts
				// only if dongleMap is empty, and if it is not, only the wait toast shows.
				switch(sdk){
				case 0:
					if(DongleDiscovery.discoveryComplete){
					dongleSelect();
					}else if(DongleDiscovery.discoveryComplete&&DongleDiscovery.dongleMap.isEmpty()){
						toaster("Discovering Devices Please Wait");
						discoveryRetryPending = true;
						DongleDiscovery.setRetryCount(3);
						DongleDiscovery.startDongleDiscovery(context, this);
					}else if(!DongleDiscovery.discoveryComplete&&DongleDiscovery.dongleMap.isEmpty()){
						toaster("Discovering Devices Please Wait");
						discoveryRetryPending = true;
						DongleDiscovery.setRetryCount(3);
						DongleDiscovery.startDongleDiscovery(context, this);
					} else {
						toaster("Discovering Devices Please Wait");
					}
					break;
				case 1:
					if (qposDongle == null) {
						qposDongle = new QPOS(this.context, this);
					}
					// The input "true" is passed on unchanged; anything else goes through
					// CalculateAmount.finalAmount, and its exceptions end in the catch blocks
					// below.
					if(!"true".equals(this.getAmount()))
						this.setAmount(CalculateAmount.finalAmount(amount));
					// The result carries markers: "invTip" rejects the tip, with the allowed
					// percentage after "@", so "invTip@20" reports 20%. A "-" anywhere counts as
					// invalid input.
					if(this.getAmount().contains("invTip")){
						String amt = this.getAmount().split("@")[1];
						this.toaster("Tip amount cannot be more than "+amt + "% of the amount");
					} else if(!this.getAmount().contains("-")) {
						this.qposDongle.readCard(this.getAmount());
					} else {
						toaster("Input Invalid");
					}
					break;
				case 2:
					if (riDongle == null) {
						riDongle = new RI(this.context, this);
					}
					if(!"true".equals(this.getAmount())) {
						this.setAmount(CalculateAmount.finalAmount(amount));
					}
					if(this.getAmount().contains("invTip")){
						String amt = this.getAmount().split("@")[1];
						this.toaster("Tip amount cannot be more than "+amt + "% of the amount");
					} else if(!this.getAmount().contains("-")) {
						// While RI.isInProgress() is true, the read is skipped without any
						// message.
						if(RI.isInProgress() == false){
							this.riDongle.readCard(this.getAmount());
						}
					} else {
						this.toaster("Input Invalid");
					}
					
					break;
				// The JP path reads with the finalAmount result directly, without storing it or
				// checking the "invTip" and "-" markers.
				case 3:
					if(jpDongle == null){
						jpDongle = new JP(context, this);
					}
					if(jpDongle != null)
						jpDongle.readCard(CalculateAmount.finalAmount(amount));
					else
						toaster("Input Invalid");
					break;
				default:
					alerter("Dongle Not Supported");
					break;
				}
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE, "Error while calculating the amount", e);
			toaster("Invalid Amount");
		} catch (ArithmeticException e) {
			logger.log(Level.SEVERE, "Error while calculating the amount", e);
			toaster("Invalid Amount");
		} catch (NullPointerException e) {
			logger.log(Level.SEVERE, "Error while calculating the amount", e);
			toaster("Invalid Amount");
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error while calculating the amount", e);
			toaster("Invalid Amount");
		}
	}

	/**
	 * Pauses the active dongle.
	 */
	public void pause(){
		// pause and resume handle only sdk 1 and 2 and skip a handler not yet created; any other
		// sdk, including 0, gets the alert.
		switch(sdk){
		case 1:
			if (qposDongle != null) {
				qposDongle.pause();
			}
			break;
		case 2:
			if (riDongle != null) {
				riDongle.pause();
			}
			break;
		default:
			alerter("Dongle Not Supported");
			break;
		}
	}

	/**
	 * Resumes the active dongle.
	 */
	public void resume(){
		switch(sdk){
		case 1:
			if (qposDongle != null) {
				qposDongle.resume();
			}
			break;
		case 2:
			if (riDongle != null) {
				riDongle.resume();
			}
			break;
		default:
			alerter("Dongle Not Supported");
			break;
		}
		
	}
	
	/**
	 * Discovery is torn down first; for sdk 0 and 3 nothing else happens and no alert shows.
	 */
	public void destroy(){
		DongleDiscovery.destroy();
		switch(sdk){
		case 1:
			if (qposDongle != null) {
				qposDongle.destroy();
			}
			break;
		case 2:
			if (riDongle != null) {
				riDongle.destroy();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Targets the RI handler whatever sdk holds, and does nothing if it was never created.
	 */
	public void stopTransaction(){
		if(riDongle!=null){
			riDongle.stopTransaction();
		}
	}

	/**
	 * Prompts for a pin on the active dongle.
	 */
	public void pinPrompt(String pinPacket){
		// Old pin values are cleared first, so getPin cannot return a previous entry while the new
		// one is pending.
		pin = null;
		pinksn = null;
		switch(sdk){
		case 1:
			if (qposDongle == null) {
				toaster("Invalid Request");
			} else {
				qposDongle.pinPrompt(pinPacket);
			}
			break;
		case 2:
			if (riDongle == null) {
				toaster("Invalid Request");
			} else {
				riDongle.pinPrompt(pinPacket);
			}
			break;
		case 3:
			if (jpDongle == null) {
				toaster("Invalid Request");
			} else {
				jpDongle.pinPrompt(pinPacket);
			}
			break;
		default:
			alerter("Dongle Not Supported");
			break;
		}
	}

	/**
	 * Shows a dialog to choose the EMV application from the given names.
	 */
	public void selectApplication(ArrayList appNames){
		// Overwrites the dialog field; ApplicationSelectListener passes the tapped index, which
		// follows the order of appNames, to emvApplication.
		dialog = new Dialog(context);
		ListView lv = new ListView(context);
		lv.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, appNames));
		dialog.setTitle("Please Select An Application");
		dialog.setContentView(lv);
		dialog.show();
		lv.setOnItemClickListener(new ApplicationSelectListener(this));
	}
	
	public void emvApplication(int position){
		// The handler is used without a null check, so it must already exist; sdk 0 and 3 get the
		// unsupported alert.
		switch(sdk){
		case 1:
			this.status = false;
			qposDongle.emvApplication(position);
			break;
		case 2:
			this.status = false;
			riDongle.emvApplication(position);
			break;
		default:
			alerter("Dongle Not Supported");
			break;
		}
	}

	/**
	 * Returns true if the last swiped card is of signature protocol.
	 */
	public boolean isSignatureCard(){
		return signatureCard;
	}

	public boolean isDongleActivation() {
		return dongleActivation;
	}

	public void setDongleActivation(boolean dongleActivation) {
		this.dongleActivation = dongleActivation;
	}

	public String getCompleteTransactionTlvMap() {
		return completeTransactionTlvMap;
	}

	public void setCompleteTransactionTlvMap(String completeTransactionTlvMap) {
		this.completeTransactionTlvMap = completeTransactionTlvMap;
	}

	public String getTrackksn() {
		return trackksn;
	}

	public void setTrackksn(String trackksn) {
		this.trackksn = trackksn;
	}
	
	public String getExpdate() {
		return expdate;
	}

	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}

	/**
	 * @return the amount
	 */
	public static String getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public static void setAmount(String amount) {
		Wrapper.amount = amount;
	}

	/**
	 * @return the serviceCode
	 */
	public String getServiceCode() {
		return serviceCode;
	}

	/**
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(String posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	public String getTransactionCertificate() {
		return transactionCertificate;
	}

	public void setTransactionCertificate(String transactionCertificate) {
		this.transactionCertificate = transactionCertificate;
	}

	public void getDongleID() {
		// Mirrors readCard: the flags record an ID request, so identifyDongle resumes this call
		// instead of a payment once sdk 0 discovery picks a dongle.
		this.dongleID=null;
		dongleFlag = true;
		paymentFlag = false;
		switch(sdk){
			case 0:
				if(DongleDiscovery.discoveryComplete){
					dongleSelect();
				}else if(DongleDiscovery.discoveryComplete&&DongleDiscovery.dongleMap.isEmpty()){
					toaster("Discovering Devices Please Wait");
					discoveryRetryPending = true;
					DongleDiscovery.setRetryCount(3);
					DongleDiscovery.startDongleDiscovery(context, this);
				}else if(!DongleDiscovery.discoveryComplete&&DongleDiscovery.dongleMap.isEmpty()){
					toaster("Discovering Devices Please Wait");
					discoveryRetryPending = true;
					DongleDiscovery.setRetryCount(3);
					DongleDiscovery.startDongleDiscovery(context, this);
				} else {
					toaster("Discovering Devices Please Wait");
				}
				break;
			case 1:
				if (qposDongle == null) {
					qposDongle = new QPOS(this.context, this);
				}
				qposDongle.getDongleID();
				break;
			case 2:
				if (riDongle == null) {
					riDongle = new RI(this.context, this);
				}
				// While RI.isInProgress() is true, the request is skipped silently.
				if(!RI.isInProgress()){
					riDongle.getDongleID();
				}
				break;
			case 3:
				if (jpDongle == null) {
					jpDongle = new JP(this.context, this);
				}
				jpDongle.getDongleID();
				break;
			default:
				alerter("Dongle Not Supported");
				break;
			}
	}
	
	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}
	
	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}
	
	public Device getSelectedDevice() {
		return selectedDevice;
	}
	
	public void setSelectedDevice(Device selectedDevice) {
		this.selectedDevice = selectedDevice;
	}
	
	/**
	 * The static flag affects every instance, and nothing in this class sets it back to false.
	 */
	public void setApp(){
		Wrapper.app = true;
		System.out.println("app status =====>"+String.valueOf(app));

	}
	public boolean getApp(){
		return Wrapper.app;

	}

	public boolean getStatus(){
		return status;
	}
	public static String getAppSelectedDongleId() {
		return appSelectedDongleId;
	}

	public static void setAppSelectedDongleId(String appSelectedDongleId) {
		Wrapper.appSelectedDongleId = appSelectedDongleId;
	}

	
	
	public void setStatus(boolean status){
		this.status=status;
	}

	public boolean isRefund() {
		return refund;
	}

	public void setRefund(boolean refund) {
		this.refund = refund;
	}

	public void setSignatureCard(boolean signatureCard) {
		this.signatureCard = signatureCard;
	}

	public void fallback() {
		listener.onFallback();
		
	}
}
