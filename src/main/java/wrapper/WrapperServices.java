package wrapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import impl.ResponseHelper;

import mpos.transaction.MposRequest;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Default WrapperListener that forwards the results of the Wrapper requests
 * to the request and response layers.
 */
public class WrapperServices implements WrapperListener {

	
	@Override
	public void onCompleteConfirm(Wrapper caller) {
		System.out.println(caller.getStatus());
		System.out.println(caller.getSdk());
		// Sends "0000" when the Wrapper status is true, otherwise "0001".
		String status ="0000";
		if(!caller.getStatus()) {
			status="0001";
			
		}
		MposRequest.getInstance().sendChargeSlip(status);		
		
	}

	@Override
	public void onCompleteReadCard(Wrapper caller) {
		// Card read and pin results both resend the request, with the caller as the card reader.
		MposRequest instance = MposRequest.getInstance();
		instance.setCardReader(caller);
		instance.sendRequest();
	}

	@Override
	public void onReturnPin(Wrapper caller) {
		MposRequest instance = MposRequest.getInstance();
		instance.setCardReader(caller);
		instance.sendRequest();
	}

	@Override
	public void onCompleteDiscovery(ArrayList deviceNames) {
		Iterator itr = deviceNames.iterator();
		while(itr.hasNext()){
			System.out.println("new method ======."+itr.next());

		}
	}

	@Override
	public void onDongleConnected(boolean status) {
	}
	
	@Override
	public void onError(String error, String errorCode){
			JsonArray jsonArray = new JsonArray();
			JsonObject jsonObject = new JsonObject();
			JsonObject result = new JsonObject();
			// The error is wrapped in a success envelope with StatusCode "0". The failure is
			// carried in result's one entry, as "message (code)" and responseCode, the shape of
			// every other answer.
			jsonObject.addProperty( "StatusCode", "0");
			jsonObject.addProperty ("StatusMessage", "success message 0");
			jsonObject.add ("result", jsonArray);
			jsonArray.add(result);
			result.addProperty ("message", error+" ("+errorCode+")");
			result.addProperty ("responseCode", errorCode);
		ResponseHelper.getInstance().sendMessage(jsonObject.toString());
	}

	@Override
	public void onReturnDongleID(String dongleID){
 		ResponseHelper.getInstance().sendDongleId(dongleID);
 	}
	
	@Override
	public void onFallback(){
		// Stored as the string "true", not a boolean.
		MposRequest.fallbackFlag = "true";
	}
}
