/*
 * Receives paypad callbacks. Requests are ignored, and each response is passed to a
 * PaypadResponseHandler that runs on the wrapper's UI thread, reached through the stored JP.
 */
package ralnoro;

import com.ralnoro.mpos.android.contract.IPaypadListener;
import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.paypad.PayPadResponse;

final class PaypadListener  implements IPaypadListener{
	
	JP jp;
	
	PaypadListener(JP jp){
		this.jp = jp;
	}

	@Override
	public final void processRequest(IRequest request) {
	}

	@Override
	public final void processResponse(PayPadResponse response) {
            jp.wrapper.runOnUiThread(new PaypadResponseHandler(this, response));
	}
}
