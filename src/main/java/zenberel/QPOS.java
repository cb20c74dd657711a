package zenberel;

import android.app.Activity;
import android.content.Context;

import wrapper.CommonInterface;
import wrapper.Wrapper;

/**
 * Every CommonInterface method here has an empty body, and the constructor stores neither
 * argument.
 */
public class QPOS extends Activity implements CommonInterface {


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
	public void injectKeys(String messageKey, String messageIV) {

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
	public void confirmTransaction(String message, String message1, String type) {

	}

	@Override
	public void readCard(String cardReadType) {

	}

	@Override
	public void fallback(String swipedData) {

	}

	@Override
	public String returnStatus(String sts) {
		// Always null, so callers of returnStatus must allow null.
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
