/*
 * Builds form-style requests for a payment gateway plugin and drives a two-step card transaction
 * through HttpPostTask, with each reply arriving in onResponse. A caller sets environment, data,
 * ids, card reader and listener, calls setTransactionState, then sendRequest. In state 1001 the
 * reply is kept in the static lastResponse and leads to a PIN prompt, a listener confirmation, a
 * charge slip or plain forwarding. After the state becomes -1001, the next reply is merged with
 * token, print and dealer fields from lastResponse before ResponseHelper forwards it.
 */
package mpos.transaction;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import impl.ResponseHelper;
import mpos.network.HttpPostTask;
import pojo.Environment;

import wrapper.Wrapper;

public final class MposRequest {

	/**
	 * Reply of the 1001 step; sendChargeSlip and the -1001 branch read it, and setTransactionState
	 * clears it.
	 */
	private static String lastResponse = null;
	private static MposRequest instance = null;
	private static HttpPostTask httpTask = null;
	/**
	 * Sent verbatim as the fallback parameter whenever a card reader is set; it is static, so it
	 * applies to every request.
	 */
	public static String fallbackFlag = "false";
	
    /**
     * 1001 is the first step and -1001 the follow-up; 1002 drops card data in sendRequest; any
     * other value makes onResponse forward replies unchanged.
     */
    private int transactionState;
	private StringBuffer requestBuffer = null;
	private String data = null;
	private String merchantId = null;
    private String terminalId = null;
	private Environment environment = null;
    private String customUrl = null;
	private Wrapper cardReader = null;
	private Wrapper listener = null;
	
	public MposRequest() {
		requestBuffer = new StringBuffer();
	}

	/**
	 * Lazily creates the shared instance that attachTask registers as the callback for every
	 * reply.
	 */
	public static MposRequest getInstance() {
		if(instance == null) {
			instance = new MposRequest();
		}
		return instance;
	}

	/**
	 * Must run before each execute, because a task runs only once; the reply goes to the static
	 * instance.
	 */
	private static void attachTask() {
		httpTask = HttpPostTask.getInstance();
		httpTask.setCallback(instance);
	}

	/**
	 * Environment must be set first, since a switch on null throws NullPointerException; each
	 * fixed base URL ends in "&" and any unlisted value falls back to the testing URL.
	 */
	private String getUrl() {

        String url;

        switch (environment) {

            case PROD:
                url = "https://prod.payments.example/webaxn/plugin?plugin=ipru&";
                break;

            case PRE_PROD:
                url =  "https://preprod.payments.example/webaxn/plugin?plugin=ipru&";
                break;

            case TESTING:
                url =  "https://test.payments.example/webaxn/plugin?plugin=ipru&";
                break;

            case ANYOTHER:
                // Returned as given, so a null or empty custom URL makes the callers report 8002
                // instead of sending.
                return customUrl;

            case DEVELOPMENT:
                url =  "http://203.0.113.10:9090/webaxn/plugin?plugin=ipru&";
                break;

            default:
                url = "https://test.payments.example/webaxn/plugin?plugin=ipru&";
        }

        return url;
	}

	private void resetBuffer() {
		requestBuffer.delete(0, requestBuffer.length());
	}

	public final void setTransactionState(int state) {
		// A new request starts, so no earlier request's answer is confirmed with it.
		lastResponse = null;
		transactionState = state;
	}

	/**
	 * Builds a createChargeslip request from the first result entry of lastResponse; txnId,
	 * AuthCode, MID and TID are required, and a missing one throws JSONException, which is caught
	 * so nothing is sent.
	 */
	public final void sendChargeSlip(String responseCode) {
		
		resetBuffer();
		try {
			JSONArray result = new JSONObject(lastResponse).getJSONArray("result");
			JSONObject responseObj = result.getJSONObject(0);
			requestBuffer.append("method".concat("=").concat("createChargeslip"));
			requestBuffer.append("&".concat("transactionId").concat("=").concat(responseObj.getString("txnId")));
			requestBuffer.append("&".concat("responseCode").concat("=").concat(responseCode));
			requestBuffer.append("&".concat("AuthCode").concat("=").concat(responseObj.getString("AuthCode")));
			requestBuffer.append("&".concat("mid").concat("=").concat(responseObj.getString("MID")));
			requestBuffer.append("&".concat("tid").concat("=").concat(responseObj.getString("TID")));
			// optString gives "" for an absent key, so imei, serialNo and pinBlock may be empty,
			// unlike the required fields above.
			requestBuffer.append("&".concat("imei").concat("=").concat(responseObj.optString("imei")));
			requestBuffer.append("&".concat("serialNo").concat("=").concat(responseObj.optString("serialNo")));
			// signId, tipAmount, rating and pan are fixed values, not taken from the reply.
			requestBuffer.append("&".concat("signId").concat("=").concat("?"));
			requestBuffer.append("&".concat("tipAmount").concat("=").concat("0"));
			requestBuffer.append("&".concat("rating").concat("=").concat("-1"));
			requestBuffer.append("&".concat("pan").concat("=").concat(""));
			requestBuffer.append("&".concat("pinBlock").concat("=").concat(responseObj.optString("pinBlock")));			
			attachTask();
			
			String url = getUrl();
			
			if(url != null && url.length() > 0) {
				httpTask.execute(requestBuffer.toString(), url);
			}
			else {
				JSONObject ob = ResponseHelper.buildResponse("8002", "Input is missing required parameters");
				ResponseHelper.getInstance().sendResponse(ob.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

    public final void setEnvironment(Environment env) {
        environment = env;
    }

	public final void setCardReader(Wrapper cardReaderObject) {
		cardReader = cardReaderObject;
	}

	/**
	 * data, merchantId and terminalId must be set before this call, because String.concat throws
	 * NullPointerException on null.
	 */
	public final void sendRequest() {

		resetBuffer();

		StringBuffer buffer = new StringBuffer();

		buffer.append("method".concat("=").concat("requestFromMPOSSDK"));
		buffer.append("&".concat("data").concat("=").concat(data));
		buffer.append("&".concat("mid").concat("=").concat(merchantId));
		buffer.append("&".concat("tid").concat("=").concat(terminalId));
		// Clears the field itself, so later requests also go without card data until setCardReader
		// is called again.
		if(transactionState == 1002) {
			cardReader = null;
		}
		if (cardReader != null) {
			// Track 2 data wins over TLV; with neither, no cardData parameter is sent but the
			// other reader fields still are.
			if (cardReader.getTrack2() != null) {
				buffer.append("&".concat("cardData").concat("=").concat(cardReader.getTrack2()));	
			} else if (cardReader.getTlv() != null) {
				buffer.append("&".concat("cardData").concat("=").concat(cardReader.getTlv()));
			}
			buffer.append("&".concat("dongleSerialNo").concat("=").concat(cardReader.dongleID));
            buffer.append("&".concat("customField5").concat("=").concat(cardReader.getTrackksn() == null ? "" : cardReader.getTrackksn()));
            buffer.append("&".concat("customField6").concat("=").concat(cardReader.getPinksn() == null ? "" : cardReader.getPinksn()));
            buffer.append("&".concat("customField7").concat("=").concat(cardReader.getPin() == null ? "" : cardReader.getPin()));
			// getPosEntryMode and dongleID must be non-null here, since concat does not accept
			// null.
			buffer.append("&".concat("cardType").concat("=").concat(cardReader.getPosEntryMode()));
			buffer.append("&".concat("cardDataType").concat("=").concat(cardReader.getDongleName().name()));
            buffer.append("&".concat("fallback").concat("=").concat(fallbackFlag));
		}
		// resetBuffer only emptied the old buffer; this replaces it with the newly built one that
		// execute sends.
		requestBuffer = buffer;

		attachTask();

		String url = getUrl();
		
		if(url != null && url.length() > 0) {
			httpTask.execute(requestBuffer.toString(), url);
		}
		else {
			JSONObject ob = ResponseHelper.buildResponse("8002", "Input is missing required parameters");
			ResponseHelper.getInstance().sendResponse(ob.toString());
		}
	}

	/**
	 * Dispatches on transactionState; the outer catch only prints, so a malformed reply in the
	 * -1001 branch reaches neither listener nor ResponseHelper.
	 */
	public final void onResponse(String response) {
		
        String responseCode;
        String txnId;
        String pinPromptText;
        String issuerData;
        String authCode;
        JSONArray result;
        JSONObject responseObj;
        String newToken;
        String jsonNewToken;
        String version;
        JsonObject jsonVersion;
        String versionString;
        String jsonPrintData;
        JsonObject responseObject;
        JsonObject resultObject;
        String printData = "";
        String originatedTransactionId = "";
        String jsonOriginatedTransactionId = "";
        String dealerId = "";
        String jsonDealerId = "";
        String dealerSubId = "";
        String jsonDealerSubId = "";
        String invoiceNumber = "";
        String jsonInvoiceNumber = "";
        String quotedResponseCode;

        try {

            if(transactionState == 1001) {

                try {

                    // Stored before parsing so a later sendChargeSlip or -1001 step can read it.
                    lastResponse = response;

                    result = new JSONObject(response).getJSONArray("result");
                    responseObj = result.getJSONObject(0);
                    responseCode = responseObj.getString("responseCode");
                    if(responseObj.has("issuerData")) {
                        issuerData = responseObj.getString("issuerData");
                    } else {
                        issuerData = null;
                    }

                    // For 0001 or 0002 the listener gets txnId without its first two characters,
                    // e.g. "AB1234" gives "1234"; the state stays 1001, so the next reply goes
                    // down this path again.
                    if("0001".equals(responseCode) || "0002".equals(responseCode)) {

                        txnId = responseObj.getString("txnId");
                        pinPromptText = txnId.substring(2, txnId.length());
                        listener.pinPrompt(pinPromptText);
                    }
                    else if (!(issuerData == null || "null".equals(issuerData) || issuerData.length() <= 0)) {

                        transactionState = -1001;
                        authCode = responseObj.getString("AuthCode");
                        listener.confirmTransaction(responseCode, authCode, issuerData);
                    }
                    else if("0000".equals(responseCode)) {

                        // Set before sendChargeSlip so the charge-slip reply is handled by the
                        // merge branch.
                        transactionState = -1001;
                        sendChargeSlip(responseCode);
                    }
                    else {
                        // Any other code, such as a decline, is forwarded as received.
                        ResponseHelper.getInstance().sendResponse(response);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply, or a missing responseCode or txnId, is forwarded raw.
                    ResponseHelper.getInstance().sendResponse(response);
                }
            }
            else if(transactionState == -1001) {

                String finalString;

                // toString() of a JSON string value keeps its quotes; they are cut off below
                newToken = "";
                // newToken comes from the top level of lastResponse, not from result; when absent,
                // get returns null and newToken stays "".
                jsonNewToken = Objects.toString((new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("newToken"), null);
                if(jsonNewToken != null) {
                    newToken = jsonNewToken.substring(1,jsonNewToken.length()-1);
                }

                version = "";
                jsonVersion  = (new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("result").getAsJsonArray().get(0).getAsJsonObject();
                // version is read only when result[0] has it; "V2", matched ignoring case, enables
                // the four extra fields below.
                if(jsonVersion.has("version")) {

                    versionString = (new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("result").getAsJsonArray().get(0).getAsJsonObject().get("version").toString();
                    if(versionString != null) {
                        version = versionString.substring(1,versionString.length()-1);
                    }
                }

                // An absent printData leaves printData as "", so nothing is copied for it later.
                jsonPrintData = Objects.toString((new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("result").getAsJsonArray().get(0).getAsJsonObject().get("printData"), null);
                if(jsonPrintData != null) {
                    printData = jsonPrintData.substring(1,jsonPrintData.length()-1);
                }
                if("V2".equalsIgnoreCase(version)) {
                    jsonOriginatedTransactionId = Objects.toString((new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("result").getAsJsonArray().get(0).getAsJsonObject().get("originatedTransactionId"), null);
                    if(jsonOriginatedTransactionId != null) {
                        originatedTransactionId = jsonOriginatedTransactionId.substring(1,jsonOriginatedTransactionId.length()-1);
                    }

                    jsonDealerId = Objects.toString((new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("result").getAsJsonArray().get(0).getAsJsonObject().get("dealerId"), null);
                    if(jsonDealerId != null) {
                        dealerId = jsonDealerId.substring(1,jsonDealerId.length()-1);
                    }

                    jsonDealerSubId = Objects.toString((new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("result").getAsJsonArray().get(0).getAsJsonObject().get("dealerSubId"), null);
                    if(jsonDealerSubId != null) {
                        dealerSubId = jsonDealerSubId.substring(1,jsonDealerSubId.length()-1);
                    }

                    jsonInvoiceNumber = Objects.toString((new Gson()).fromJson(lastResponse, JsonElement.class).getAsJsonObject().get("result").getAsJsonArray().get(0).getAsJsonObject().get("invoiceNumber"), null);
                    if(jsonInvoiceNumber != null) {
                        invoiceNumber = jsonInvoiceNumber.substring(1,jsonInvoiceNumber.length()-1);
                    }
                }
                // The current reply is edited in place; newToken is added at its top level
                // whatever the response code.
                responseObject = (new Gson()).fromJson(response, JsonElement.class).getAsJsonObject();
                resultObject = responseObject.getAsJsonArray("result").get(0).getAsJsonObject();
                responseObject.addProperty("newToken", newToken);
                // responseCode must exist in result[0]; its quotes are cut off as with the fields
                // above, e.g. "\"0000\"" becomes 0000.
                quotedResponseCode = resultObject.get("responseCode").toString();
                responseCode=quotedResponseCode.substring(1,quotedResponseCode.length()-1);
                // Only on 0000 are printData and the V2 fields copied into result[0]; values that
                // isMissingValue rejects are skipped, so empty fields never overwrite the reply's
                // own.
                if("0000".equalsIgnoreCase(responseCode)) {
                    if(printData != null && !"null".equalsIgnoreCase(printData)) {
                        resultObject.addProperty("printData", printData);
                    }
                    if("V2".equalsIgnoreCase(version)) {
                        if(!ResponseHelper.isMissingValue(originatedTransactionId)) {
                            resultObject.addProperty("originatedTransactionId", originatedTransactionId);
                        }

                        if(!ResponseHelper.isMissingValue(dealerId)) {
                            resultObject.addProperty("dealerId", dealerId);
                        }

                        if(!ResponseHelper.isMissingValue(dealerSubId)) {
                            resultObject.addProperty("dealerSubId", dealerSubId);
                        }

                        if(!ResponseHelper.isMissingValue(invoiceNumber)) {
                            resultObject.addProperty("invoiceNumber", invoiceNumber);
                        }
                    }
                }
                finalString = responseObject.toString();
                ResponseHelper.getInstance().sendResponse(finalString);
            }
            else {
                // Any state other than 1001 or -1001 passes the reply through unchanged.
                ResponseHelper.getInstance().sendResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public final void setListener(Wrapper wrapper) {
		listener = wrapper;
	}

	public final void setData(String data) {
		this.data = data;
	}

	public final void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public final void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

    public final void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }
	
}
