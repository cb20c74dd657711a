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
	
	void injectKeys(String messageKey, String messageIV);
	
	void pause();
	
	void pinPrompt(String message);
	
	void resume();

	void emvApplication(int selection);
	
	void confirmTransaction(String message, String message1, String type);
	
	void readCard(String cardReadType);
	
	void fallback(String fallbackCheck);
	
	/**
	 * Implementations may return null, and QPOS always does.
	 */
	String returnStatus(String valueSource);
	
	void startDevice();
	
	void destroy();
	
	void stopTransaction();

}
