/*
 * Passes the tapped row index to the Wrapper's emvApplication, then closes the shared dialog the
 * list is shown in.
 */
package wrapper;

import android.view.View;
import android.widget.AdapterView;

final class ApplicationSelectListener implements AdapterView.OnItemClickListener {

	private Wrapper wrapper;
	
	ApplicationSelectListener (Wrapper caller) {
		wrapper = caller;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		wrapper.emvApplication(position);
		wrapper.dialog.dismiss();
	}
}
