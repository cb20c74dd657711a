package wrapper;

/**
 * Common POS Dongle Interface.
 * 
 * This is an interface that contains common features across RI and QPOS.
 * 
 * 
 *
 */
public interface CommonInterface {
	
	/**
	 * Implemented per dongle type. QPOS implements every method with an empty body.
	 */
	void dongleWakeUp();
	
	void getDongleID();
	
	void initializeDongle();
	
	void injectKeys(String aidValues, String publicKeyValues);
	
	void pause();
	
	void pinPrompt(String message);
	
	void resume();

	void emvApplication(int selection);
	
	void confirmTransaction(String responseCode, String authCode, String issuerData);
	
	void readCard(String amount);
	
	void fallback(String fallbackCheck);
	
	/**
	 * Implementations may return null, and QPOS always does.
	 */
	String returnStatus(String statusCode);
	
	void startDevice();
	
	void destroy();
	
	void stopTransaction();

}
