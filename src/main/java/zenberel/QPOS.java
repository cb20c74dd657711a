/*
 * Satisfies the common dongle interface with empty bodies. Every call returns without effect, and
 * returnStatus always returns null, whatever status code is given.
 */
package zenberel;

import android.app.Activity;
import android.content.Context;

import wrapper.CommonInterface;
import wrapper.Wrapper;

public class QPOS extends Activity implements CommonInterface {


	/**
	 * Both arguments are ignored and no state is kept, so the instance behaves the same whatever
	 * context or wrapper it is built with.
	 */
	public QPOS(Context applicationContext, Wrapper wrapper) {

	}

	@Override
	public void dongleWakeUp() {

	}

	@Override
	public void getDongleID() {

	}

	@Override
	public void initializeDongle() {

	}

	@Override
	public void injectKeys(String aidValues, String publicKeyValues) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void pinPrompt(String message) {

	}

	@Override
	public void emvApplication(int selection) {

	}

	@Override
	public void confirmTransaction(String responseCode, String authCode, String issuerData) {

	}

	@Override
	public void readCard(String amount) {

	}

	@Override
	public void fallback(String fallbackCheck) {

	}

	@Override
	public String returnStatus(String statusCode) {
		// Callers get null for every status code, so the result must be null-checked before use.
		return null;
	}

	@Override
	public void resume() {

	}

	@Override
	public void startDevice() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void stopTransaction() {

	}

}
