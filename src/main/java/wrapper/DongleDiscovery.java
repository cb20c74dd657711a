/*
 * Runs a Bluetooth discovery and a reader search together, and collects readers into static maps
 * that other code reads and replaces. startDongleDiscovery must be called first because it stores
 * the context, wrapper and adapter that findDevices and destroy use. It also resets the maps and
 * turns Bluetooth on. The search listener records audio-jack readers in dongleMap. After each
 * search it starts another while the map is empty, up to three searches in all, then sets
 * discoveryComplete.
 */
package wrapper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Dongle Discovery Class
 * <p>
 * 
 * retryCount - Retry Count<br>
 * retryCounter - Retry Counter<br>
 * context - Context<br>
 * bluetoothAdapter - Bluetooth Adapter<br>
 * commonWrapper - Wrapper<br>
 * dongleMap - Dongle List<br>
 * bluetoothDeviceMap - List Of BT Devices
 * 
 * 
 */
public class DongleDiscovery {
    /**
     * The single receiver instance is registered for both found-device and discovery-finished
     * broadcasts, and is unregistered in destroy.
     */
    public static final BroadcastReceiver DEVICEFOUND = new DiscoveryReceiver();
    /**
     * Raw maps keyed by the reported Device. The listener stores Dongle.RI as the value. Starting
     * a discovery replaces them with new instances rather than clearing them.
     */
    public static Map dongleMap;
    public static Map bluetoothDeviceMap;
    static Context context;
    static BluetoothAdapter bluetoothAdapter;
    static Wrapper commonWrapper;
    /**
     * False while a discovery run is in progress; the listener sets it true once searching stops.
     */
    public static boolean discoveryComplete = false;
    /**
     * Counts completed reader searches in the current run; the listener sets it back to 0 when the
     * run ends.
     */
    protected static int retryCount = 0;
    protected static int retryCounter = 0;
    /**
     * RI Search Listener.
     * <p>
     */
    private static SearchListener searchListener = new RP750xDongleSearchListener();

    /**
     * Bound to the RP750x device type once, when the class loads.
     */
    private static DeviceManager deviceManager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP750x);

    private DongleDiscovery() {
    }

    /**
     * It is used to destroy the dongle discovery.
     * <p>
     */
    public static void destroy() {
        // Android throws IllegalArgumentException when the receiver is not registered, for example
        // when destroy runs twice. It is caught here, so the call returns normally.
        try {
            if (null != context && null != DEVICEFOUND) {
                context.unregisterReceiver(DEVICEFOUND);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Explicitly starts Dongle Discovery
     * <p>
     * 
     * context - ApplicationContext <br>
     * wrapper - CommonWrapper
     * 
     * @param context
     * @param wrapper
     */
    public static void startDongleDiscovery(Context context, Wrapper wrapper) {
        DongleDiscovery.commonWrapper = wrapper;
        DongleDiscovery.context = context;
        discoveryComplete = false;
        dongleMap = new HashMap();
        bluetoothDeviceMap = new HashMap();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() works asynchronously, so the caller waits, up to five seconds, for the adapter
        // to report it is on.
        for (int wait = 0; !bluetoothAdapter.isEnabled() && wait < 50; wait++) {
            bluetoothAdapter.enable();
            SystemClock.sleep(100);
        }
        findDevices();
    }

    /**
     * Searches For Devices.
     */
    public static void findDevices() {

        context.registerReceiver(DEVICEFOUND, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        context.registerReceiver(DEVICEFOUND, new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // A discovery that is already running is cancelled first, so startDiscovery begins a fresh
        // scan.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        } 
        bluetoothAdapter.startDiscovery();

        // The reader search runs alongside the Bluetooth scan, and its results arrive on
        // searchListener.
        deviceManager.searchDevices(context, searchListener);
    }

	public static int getRetryCount() {
		return retryCount;
	}

	public static void setRetryCount(int retryCount) {
		DongleDiscovery.retryCount = retryCount;
	}

    public static class RP750xDongleSearchListener implements SearchListener {

    	public RP750xDongleSearchListener() {
    	}

        @Override
        public void onDeviceDiscovered(Device device) {
        	// Only audio-jack readers are recorded. Their name and identifier are both overwritten
        	// with "AudioJack".
        	if(device.getConnectionType().equals(CommunicationType.AudioJack)) {
        		device.setName("AudioJack");
                device.setIdentifier("AudioJack");
                DongleDiscovery.dongleMap.put(device, Dongle.RI);
            }
        }

        @Override
        public void onDiscoveryComplete() {
        	// With an empty map, completions 1 and 2 start new searches. Completion 3, or any
        	// completion once a reader is found, resets the count to 0 and marks discovery
        	// complete.
        	DongleDiscovery.retryCount ++;
        	if(DongleDiscovery.dongleMap.isEmpty() && DongleDiscovery.retryCount < 3){
        		DongleDiscovery.findDevices();
        	}else {
        	    DongleDiscovery.retryCount = 0;
        	    DongleDiscovery.discoveryComplete = true;
        	}
        }
    }
}
