package service;

/**
 * onResponse receives the JSON answer, and onReturnDongleId receives a dongle id.
 */
public interface IMPOS {
	
	void onResponse(String response);
	void onReturnDongleId(String id);

}
