package com.ralnoro.android.usbserial.driver;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps vendor and product IDs to the driver class that serves them.
 */
public class ProbeTable
{
	private final Map<String, Class> drivers = new LinkedHashMap<String, Class>();

	/**
	 * Registers every device that the driver's static getSupportedDevices() lists.
	 */
	public ProbeTable addDriver(Class driverClass)
	{
		try
		{
			Method method = driverClass.getMethod("getSupportedDevices");
			Map<Integer, int[]> devices = (Map<Integer, int[]>) method.invoke(null);
			for (Map.Entry<Integer, int[]> entry : devices.entrySet())
				for (int productId : entry.getValue())
					drivers.put(entry.getKey() + ":" + productId, driverClass);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return this;
	}

	public Class findDriver(int vendorId, int productId)
	{
		return drivers.get(vendorId + ":" + productId);
	}
}
