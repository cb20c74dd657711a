/*
 * Stops a running swipe on the shared G2XDeviceManager's swiper controller when the incoming-call
 * broadcast arrives. An idle controller is left untouched, and the manager must already hold a
 * controller when this receiver gets the broadcast.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bbpos.swiper.SwiperController;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Handles incoming call as a broadcast intent. This is for the use with G4X
 * devices
 * 
 */
final class G4XIncomingCallReceiver extends BroadcastReceiver {
	G4XIncomingCallReceiver(G2XDeviceManager manager) {
		this.manager = manager;
	}

	private G2XDeviceManager manager;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.bbpos.swiper.INCOMING_CALL")) {
			LogUtils.write(manager.logTag,
					"Incoming call detected!");
			try {
				if (manager.swiperController.getSwiperState() != SwiperController.SwiperControllerState.STATE_IDLE) {
					manager.swiperController.stopSwiper();
				}
			} catch (IllegalStateException ex) {
				// An IllegalStateException from either the state query or stopSwiper is logged and
				// swallowed, so onReceive itself never throws it.
				LogUtils.write(manager.logTag,"Invalid state");
			}
		}
	}
}
