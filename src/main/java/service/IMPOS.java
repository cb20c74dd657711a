package service;

/**
 * onResponse receives a ksn string, and onReturnDongleId receives a dongle id.
 */
public interface IMPOS {
	
	void onResponse(String ksn);
	void onReturnDongleId(String id);

}
