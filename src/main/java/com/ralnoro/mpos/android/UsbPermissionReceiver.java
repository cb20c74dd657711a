package com.ralnoro.mpos.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.ralnoro.mpos.android.utils.Utilities;

final class UsbPermissionReceiver extends BroadcastReceiver
{
	private RalnoRo ralnoRo;
	
	UsbPermissionReceiver(RalnoRo paramRalnoRo){
		this.ralnoRo =  paramRalnoRo;
	}
	
	public final void onReceive(Context context, Intent intent)
	{
		// Must match the action RalnoRo.initializeUSB puts in the permission request.
		if ("com.kanha.jio.usbTest.USB_PERMISSION".equals(intent.getAction()))
		{
			synchronized (this)
			{
				UsbDevice localUsbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
				{
					UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
					if (localUsbDevice != null && usbManager != null && usbManager.hasPermission(localUsbDevice))
					{
						// initializeUSB runs before mPermission is set, so getUsbDevices returns
						// "" until it returns.
						this.ralnoRo.initializeUSB(this.ralnoRo.mContext);
						Utilities.mPermission = true;
						// Product IDs are parsed from hex: 0x300 is 768 and 0x1411 is 5137. Any
						// other ID leaves deviceName unchanged.
						if (localUsbDevice.getProductId() == Integer.parseInt("300", 16))
							ralnoRo.deviceName = "RalnoRo2800";
						else if (localUsbDevice.getProductId() == Integer.parseInt("1411", 16))
							ralnoRo.deviceName = "RalnoRo3850";
					}
				}
				else 
				{
					// A denial marks the link as down and clears the permission flag.
					Utilities.UsborBtConnected = false;
					Utilities.mPermission = false;
					Toast.makeText(context, String.valueOf("Usb Permission Denied for device"), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
