/*
 * Stops an active swiper session when a broadcast with the incoming-call action arrives, using the
 * controller of the shared G2XDeviceManager. Broadcasts with other actions are ignored.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bbpos.swiper.SwiperController.SwiperControllerState;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

final class IncomingCallReceiver extends BroadcastReceiver {
	private G2XDeviceManager manager;

	IncomingCallReceiver(G2XDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("com.bbpos.swiper.INCOMING_CALL")) {
			LogUtils.write(manager.logTag, "Incoming call detected!");
			
			try {
				// Only a non-idle controller is stopped. An IllegalStateException from the state
				// query or the stop is logged and swallowed.
				if (manager.swiperController.getSwiperState() != SwiperControllerState.STATE_IDLE) {
					manager.swiperController.stopSwiper();
				}
			} catch (IllegalStateException e) {
				LogUtils.write(manager.logTag, "Invalid state");
			}
		}
	}
}
