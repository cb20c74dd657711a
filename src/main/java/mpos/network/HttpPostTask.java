/*
 * Sends a text body by HTTP POST on a background thread and hands the reply text to an MposRequest
 * on the main thread. A caller gets a new task from getInstance, sets the callback and executes it
 * with the body and then the URL. doInBackground runs postForm, which returns an empty string when
 * anything fails. onPostExecute swaps in a 9999 timeout JSON when ResponseHelper.isMissingValue
 * rejects the reply, then passes the text to the callback's onResponse.
 */
package mpos.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import impl.ResponseHelper;
import mpos.transaction.MposRequest;

public final class HttpPostTask extends AsyncTask<String, Void, String> {
	
	private static HttpPostTask instance = null;
	private MposRequest callback = null;
	
	/**
	 * Builds a new task on every call and overwrites the static reference, since an AsyncTask can
	 * be executed only once.
	 */
	public static HttpPostTask getInstance() {
		instance = new HttpPostTask();
		return instance;
	}
	
	/**
	 * Joins reply lines without their line breaks, so "a\nb" becomes "ab"; on any exception it
	 * logs and returns what was read so far, usually "".
	 */
	private static String postForm(String body, String url) {
		
		URL requestUrl;
		BufferedWriter wr = null;
		HttpURLConnection con = null;
		String response = "";
		BufferedReader br = null;
	
		try {
			requestUrl = new URL(url);  
			// Only this development address is opened as plain HTTP; any other URL is cast to
			// HttpsURLConnection, so an http URL there throws and the caller gets "".
			if(url.contains("203.0.113.10:9090/webaxn/plugin")) {
				con = (HttpURLConnection)requestUrl.openConnection();
			}
			else {
				con = (HttpsURLConnection)requestUrl.openConnection();
			}
			Log.d("hitting for httpsurl connection " ,"hitting for httpsurl connection ");

			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			
			Log.d("hitting for setDoOutput " ,"hitting for setDoOutput ");

			con.setRequestProperty("content-type","text/plain");
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);

			con.connect();
			Log.d("connect", "connected to MPOS gateway");

			wr =new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
			wr.write(body);
			wr.flush();
			          
			// Reading the input stream sends the request and waits for the reply, bounded by the
			// 10 s connect and 30 s read timeouts set above.
			br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String temp = "";
			while((temp = br.readLine()) != null)  {
				response += temp;
			}

			Log.i("responseCode", String.valueOf(con.getResponseCode()));
			
		} catch(Exception ex) {
			ex.printStackTrace();
			Log.e("Exception", "Exception in MPOS Connection");
		}
		finally{
			try {
				if(br != null) {
					br.close();
				}
				if(wr != null) {
					wr.close();
				}
				if(con != null) {
					con.disconnect();
				}
			} catch(IOException e) {
				Log.e("IOException", "IOException in MPOS Connection"+ e.getMessage());
			}
		}

		return response;
	} 
	
	public final void setCallback(MposRequest requestCallback) {
		callback = requestCallback;
	}
	
	@Override
	protected final String doInBackground(String... params) {
		// params[0] must be the body and params[1] the URL, the order MposRequest passes to
		// execute.
		return postForm(params[0], params[1]);
	}

	@Override
	protected final void onPostExecute(String result) {
		
		super.onPostExecute(result);
		
		String res = result;

		if(ResponseHelper.isMissingValue(res)) {
			JSONObject ob = ResponseHelper.buildResponse("9999", "TIMED OUT. Please try again later.");
			res = ob.toString();
		}
		callback.onResponse(res);
	}
}
