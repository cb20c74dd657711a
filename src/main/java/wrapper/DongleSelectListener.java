/*
 * Records the tapped row, closes the dongle dialog, then identifies the dongle by the name at that
 * index of the Wrapper's deviceNames, the list the dialog displays.
 */
package wrapper;

import android.view.View;
import android.widget.AdapterView;

final class DongleSelectListener implements AdapterView.OnItemClickListener{

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		wrapper.selectedIndex = position;
		wrapper.dialog.dismiss();
		wrapper.identifyDongle(wrapper.deviceNames.toArray()[wrapper.selectedIndex].toString());
	}

	private Wrapper wrapper;
	DongleSelectListener(Wrapper wrapper){
		this.wrapper = wrapper;
	}

}
