/*
 * Handles the answer to the USB permission request made by RalnoRo.initializeUSB. On a grant it
 * reruns initializeUSB to open the port, sets Utilities.mPermission and names the device by its
 * product ID. On a denial it clears the connection and permission flags and shows a toast.
 */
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
	
	UsbPermissionReceiver(RalnoRo ralnoRo){
		this.ralnoRo =  ralnoRo;
	}
	
	public final void onReceive(Context context, Intent intent)
	{
		// Must match the action RalnoRo.initializeUSB puts in the permission request.
		if ("com.kanha.jio.usbTest.USB_PERMISSION".equals(intent.getAction()))
		{
			synchronized (this)
			{
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
				{
					UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
					if (device != null && usbManager != null && usbManager.hasPermission(device))
					{
						// Now that hasPermission holds, initializeUSB takes the branch that opens
						// the port instead of asking for permission again.
						this.ralnoRo.initializeUSB(this.ralnoRo.mContext);
						Utilities.mPermission = true;
						// Any other product ID leaves deviceName unchanged.
						if (device.getProductId() == 0x300)
							ralnoRo.deviceName = "RalnoRo2800";
						else if (device.getProductId() == 0x1411)
							ralnoRo.deviceName = "RalnoRo3850";
					}
				}
				else 
				{
					// A denial leaves usb_bt unchanged, and only the connected and permission
					// flags are cleared.
					Utilities.UsborBtConnected = false;
					Utilities.mPermission = false;
					Toast.makeText(context, "Usb Permission Denied for device", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
