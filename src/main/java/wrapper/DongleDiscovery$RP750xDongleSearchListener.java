package wrapper;

import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.data.Device;

public class DongleDiscovery$RP750xDongleSearchListener implements SearchListener {
    
	public DongleDiscovery$RP750xDongleSearchListener() {
	}

    @Override
    public void onDeviceDiscovered(Device device) {
    	// Only audio-jack devices are kept, each renamed to the same fixed name and identifier.
    	if(device.getConnectionType().equals(CommunicationType.AudioJack)) {
    		device.setName("AudioJack");
            device.setIdentifier("AudioJack");
            DongleDiscovery.dongleMap.put(device, Dongle.RI);
        }
    }

    @Override
    public void onDiscoveryComplete() {
    	DongleDiscovery.retryCount ++;
    	// There are at most three searches. After the third, or once a device is found, discovery
    	// completes, possibly with an empty map.
    	if(DongleDiscovery.dongleMap.isEmpty() && DongleDiscovery.retryCount < 3){
    		DongleDiscovery.findDevices();
    	}else {
    	    DongleDiscovery.retryCount = 0;
    	    DongleDiscovery.discoveryComplete = true;
    	}
    }
}
