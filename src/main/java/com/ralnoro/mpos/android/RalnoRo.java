/*
 * Single SDK entry point that chooses between a USB serial link and Bluetooth and passes requests
 * and responses on to RequestFactory. initializeUSB either opens the first USB serial port it
 * finds or asks for permission. Once permission is granted, UsbPermissionReceiver calls
 * initializeUSB again. The static flags in Utilities record which link is in use, and
 * isPayPadConnected reads them. initialize gives the caller's listener to the shared
 * BtProtocolPacket.
 */
package com.ralnoro.mpos.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.ralnoro.android.usbserial.driver.UsbSerialDriver;
import com.ralnoro.android.usbserial.driver.UsbSerialPort;
import com.ralnoro.android.usbserial.driver.UsbSerialProber;
import com.ralnoro.mpos.android.contract.IPaypadListener;
import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.paypad.AppPrototcol;
import com.ralnoro.mpos.android.paypad.BtProtocolPacket;
import com.ralnoro.mpos.android.paypad.DeviceResponse;
import com.ralnoro.mpos.android.paypad.RequestFactory;
import com.ralnoro.mpos.android.utils.ProtocolMapping;
import com.ralnoro.mpos.android.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Initialize the Serial And USB Class And Provide The Following Methods to access Sdk 
 **/

public class RalnoRo {

	/**
	 * Created by the first getInstance call and kept afterwards. Only the Context from that first
	 * call is stored, and the contexts passed to later calls are ignored.
	 */
	private static RalnoRo instance;
	private BtProtocolPacket protocolPacket;
	private UsbManager usbManager;
	private List<UsbSerialPort> usbPorts;
	private BroadcastReceiver usbReceiver = new UsbPermissionReceiver(this);
	protected String deviceName;
	/**
	 * Static, and copied into Utilities.dPort once chosen. It is set back to null when opening the
	 * port throws.
	 */
	public static UsbSerialPort mPort = null;
	
	public Context mContext;

	private RalnoRo(Context context) {
		this.mContext = context;
		this.protocolPacket = BtProtocolPacket.getInstance();
		
	}

	public static RalnoRo getInstance(Context context) {
		if (instance == null) {
			instance = new RalnoRo(context);
		}
		return instance;
	}

	/**
	 * GetUsbDevices Method Gives Device Name Which Is Used In API 
	 * Returns An Empty String Until USB Permission Is Granted
	 */
	
	public String getUsbDevices(){
		
		// deviceName is set only by UsbPermissionReceiver, and only for two product IDs, so it can
		// still be null after permission is granted.
		if(Utilities.mPermission)
	        return deviceName;
		else
			return "";
	}

	public void initialize(IPaypadListener listener) {
		protocolPacket.setConfigListner(listener);
	}
	
	public void initializeUSB(Context context) {
		
		// This is set before any probing, so it stays true even when the USB attempt falls back to
		// Bluetooth.
		protocolPacket.usbConnected = true;
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		
		List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
		
			try
			{
				// Only the first driver's device decides between opening ports and asking for
				// permission. With no drivers, get(0) throws and the catch below falls back to
				// Bluetooth.
				if (usbManager.hasPermission(drivers.get(0).getDevice()))
				{
					usbPorts = new ArrayList<UsbSerialPort>();
					// Ports collect across drivers, and the first driver that adds a port decides
					// the outcome, because every branch after that point returns.
					for (final UsbSerialDriver driver : drivers)
					{
						final List<UsbSerialPort> ports = driver.getPorts();
						usbPorts.addAll(ports);
						
						if (!usbPorts.isEmpty())
						{
							mPort = usbPorts.get(0);
							if (mPort != null)
							{
								Utilities.dPort = mPort; 
								UsbDeviceConnection connection = usbManager.openDevice(mPort.getDriver().getDevice());
								if (connection == null)
								{
									// usb_bt set to true selects the Bluetooth path, so
									// isPayPadConnected then reports BluetoothService.btState
									// instead of true.
									Utilities.UsborBtConnected = false;
									Utilities.usb_bt = true;
									return;
								}
								try 
								{
									mPort.open(connection);
									mPort.setParameters(115200, 8, 1, 0);
									Utilities.UsborBtConnected = true;
									Utilities.usb_bt = false;
									return;
								} catch (IOException e) 
								{
									// The failed port is closed, with any error from close
									// ignored, and mPort is cleared before falling back to
									// Bluetooth.
									try {
										mPort.close();
									} catch (IOException e2) {
										
									}
									mPort = null;
									Utilities.UsborBtConnected = false;
									Utilities.usb_bt = true;
									return;
								}
							}
						}
					}
				}
				else
				{
					// The action string must match the one UsbPermissionReceiver checks, because
					// that receiver reruns initializeUSB once permission is granted.
					IntentFilter filter = new IntentFilter("com.kanha.jio.usbTest.USB_PERMISSION");
					mContext.registerReceiver(usbReceiver, filter);
					
					PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.kanha.jio.usbTest.USB_PERMISSION"), 0);
					usbManager.requestPermission(drivers.get(0).getDevice(), mPermissionIntent);
				}
			}
			catch(Exception exp){
				exp.printStackTrace();
				Utilities.UsborBtConnected = false;
				Utilities.usb_bt = true;
			}
	}

	public boolean isPayPadConnected() {
			if (!Utilities.usb_bt)
			{		
			    return true;
			}
			else
			{
				return BluetoothService.btState;
			}
		
	}

		public void procesRequest(RequestType type, IRequest data) {
			
			int command = ProtocolMapping.RequestToMap.get(type);
			
			// The public-key and AID loads take the key request path. RequestFactory is registered
			// for key responses before the request goes out.
			if(command == AppPrototcol.LOAD_PUBLICKEYS || command == AppPrototcol.LOAD_AIDLIST){
				DeviceResponse.getInstance().registerKeyListener(RequestFactory.getInstance());
				RequestFactory.getInstance().sendKeyRequest(command, data);
			}else{
			RequestFactory.sendRequestParams(command, data);
			}
		}
	 

	public void procesResponse(RequestType type, IResponse data) {
		RequestFactory.sendResponseParams(ProtocolMapping.RequestToMap.get(type), data);
	}
	
	public void stopReceiver(){
		// usbReceiver is registered only in the permission-request branch of initializeUSB.
		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		this.mContext.unregisterReceiver(usbReceiver);
	}
}
