/*
 * Turns attached USB devices into serial drivers: findAllDrivers() walks each device UsbManager
 * reports and passes it to probeDevice(). probeDevice() looks up the device's vendor and product
 * IDs in the ProbeTable and, on a match, creates the registered driver class through its UsbDevice
 * constructor. Devices without a match are skipped.
 */
package com.ralnoro.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UsbSerialProber
{
	  private final ProbeTable probeTable;

	  public UsbSerialProber(ProbeTable probeTable)
	  {
	    this.probeTable = probeTable;
	  }

	  /**
	   * The default table registers CdcAcmSerialDriver alone.
	   */
	  public static ProbeTable getDefaultProbeTable()
	  {
	    ProbeTable table = new ProbeTable();
	    table.addDriver(CdcAcmSerialDriver.class);
	    return table;
	  }

	  public static UsbSerialProber getDefaultProber()
	  {
	    return new UsbSerialProber(getDefaultProbeTable());
	  }

	  public List findAllDrivers(UsbManager usbManager)
	  {
	    ArrayList drivers = new ArrayList();
	    Iterator iterator = usbManager.getDeviceList().values().iterator();
	    while (iterator.hasNext())
	    {
	      // A null result means no driver class matched, and such devices are left out of the
	      // returned list.
	      UsbSerialDriver driver = probeDevice((UsbDevice)iterator.next());
	      if (driver != null)
	        drivers.add(driver);
	    }
	    return drivers;
	  }

	  public UsbSerialDriver probeDevice(UsbDevice usbDevice)
	  {
	    int vendorId = usbDevice.getVendorId();
	    int productId = usbDevice.getProductId();
	    Class driverClass = this.probeTable.findDriver(vendorId, productId);
	    if (driverClass != null)
	      try
	      {
	        // The driver class must declare a public constructor taking a UsbDevice, as
	        // CdcAcmSerialDriver does; any reflective failure is rethrown unchecked rather than
	        // returned as null.
	        UsbSerialDriver driver = (UsbSerialDriver)driverClass.getConstructor(new Class[] { UsbDevice.class }).newInstance(new Object[] { usbDevice });
	        return driver;
	      }
	      catch (NoSuchMethodException e)
	      {
	        throw new RuntimeException(e);
	      }
	      catch (IllegalArgumentException e)
	      {
	        throw new RuntimeException(e);
	      }
	      catch (InstantiationException e)
	      {
	        throw new RuntimeException(e);
	      }
	      catch (IllegalAccessException e)
	      {
	        throw new RuntimeException(e);
	      }
	      catch (InvocationTargetException e)
	      {
	        throw new RuntimeException(e);
	      }
	    return null;
	  }
}
