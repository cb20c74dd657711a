/*
 * Fetches the controller's firmware version and the swiper API version on a background thread and
 * reports them as a ReadVersion response, using the controller held by G2XDeviceManager. The
 * background step yields null unless the controller is idle. onPostExecute, which runs on the UI
 * thread, maps a null or empty result to ERROR_READING_VERSION and any other string to Success,
 * with the text under ReaderVersion.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bbpos.swiper.SwiperController;
import com.bbpos.swiper.SwiperController.SwiperControllerState;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;

final class G4XReadVersionTask extends AsyncTask
{
	private G2XDeviceManager manager;
	private DeviceResponseHandler handler;

	G4XReadVersionTask(G2XDeviceManager manager, DeviceResponseHandler callback)
	{
		this.manager = manager;
		this.handler = callback;
	}

	@Override
	protected final Object doInBackground(Object[] args)
	{
	    // A controller in any state other than idle is not queried; for example, during a pending
	    // swipe the task reports an error.
	    if(manager.swiperController.getSwiperState() == SwiperControllerState.STATE_IDLE) {
            return("Firmware Version : " + manager.swiperController.getSwiperFirmwareVersion() + " API Version: " + SwiperController.getSwiperAPIVersion());
        }

        return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		String version = (String) result;
		EnumMap<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
		responseData.put(Parameter.Command, Command.ReadVersion);
		
		// TextUtils.isEmpty treats the null from a busy reader and an empty string alike.
		if (TextUtils.isEmpty(version)) {
			responseData.put(Parameter.ResponseCode, ResponseCode.Error);
			responseData.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_VERSION);
		} else {
			responseData.put(Parameter.ResponseCode, ResponseCode.Success);
			responseData.put(Parameter.ReaderVersion, version);
		}
		
		handler.onResponse(responseData);
	}
}
