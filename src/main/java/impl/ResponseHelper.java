/*
 * Builds JSON error replies, checks request fields, and forwards text to the IMPOS callback that
 * PlugNPlay.getInstance registers. The send methods call that callback directly, so setImpos must
 * run before any of them.
 */
package impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.IMPOS;

/**
 * 
 * Singleton class created to send response to application, e.g. in case of invalid request.
 * 
 * 
 */
public class ResponseHelper
{
	private static ResponseHelper instance = null;

    private IMPOS impos;
	public static ResponseHelper getInstance()
	{
		if(instance==null)
		{
			instance = new ResponseHelper();
		}
		return instance;
	}

	/**
	 * The result has the shape {StatusCode:"0", StatusMessage, result:[{message, responseCode}]},
	 * so the outer status stays "0" even for errors and the real code sits inside result. A
	 * JSONException is printed, and the partly built object is still returned.
	 */
	public static JSONObject buildResponse(String responseCode, String message) 
	{
		JSONObject serviceResponse = new JSONObject();
		JSONObject invalidResponse = new JSONObject();
		JSONArray results = new JSONArray();
		try { 
			invalidResponse.put("message", message);
			invalidResponse.put("responseCode", responseCode) ;
			results.put(invalidResponse);
			serviceResponse.put("StatusCode", "0");
			serviceResponse.put("StatusMessage", "success message 0");
			serviceResponse.put("result", results);
		} catch (JSONException e) {
			System.out.println("invalidRequest JSONException ===>"+e.getMessage());
			e.printStackTrace();
		}
		System.out.println(serviceResponse.toString());
		return serviceResponse;
	}

	/**
	 * to validate required parameter for inpurt ositional parameter. 
	 * @param value to be validated
	 * @return true if validation fails,else false.
	 */
	public static boolean isMissingValue(String value) 
	{
		// Null, the word "null" in any letter case, or blank text count as missing; for example,
		// "NULL" and "  " return true, while " 0" returns false.
		if (value == null || "null".equalsIgnoreCase(value) || value.trim().length() <= 0)
		{
			return true;
		}    
		return false;
	}

	public final void sendResponse(String jsonData) 
	{
        impos.onResponse(jsonData);
    }
	public final void setImpos(IMPOS impos) 
	{
        this.impos = impos;
    }

	/**
	 * Uses the same stored callback as sendResponse, but through its separate dongle-ID method.
	 */
	public final void sendDongleId(String dongleId)
	{
        impos.onReturnDongleId(dongleId);
    }
	public final void sendMessage(String message)
	{
        impos.onResponse(message);
    }
}
