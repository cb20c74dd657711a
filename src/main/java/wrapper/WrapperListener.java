package wrapper;

import java.util.ArrayList;

/**
 * 
 * Interface with all the callback methods which the front end service layer should override in
 * WrapperServices class.
 *
 *
 */
public interface WrapperListener {

	public void onCompleteConfirm(Wrapper caller);

	public void onCompleteReadCard(Wrapper caller);

	public void onReturnPin(Wrapper caller);

	/**
	 * Called only in app mode, with the deduplicated names of all discovered dongles.
	 */
	public void onCompleteDiscovery(ArrayList deviceNames);

	public void onDongleConnected(boolean connected);
	
	public void onError(String message, String code);

	public void onReturnDongleID(String dongleID);
	
	public void onFallback();
}
