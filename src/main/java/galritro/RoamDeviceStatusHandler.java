/*
 * Reacts to reader connect, disconnect and error callbacks by updating state held on the
 * controller passed to the constructor and reporting through that controller's wrapper. On connect
 * it marks the controller active and initialized, reports the status, and only then sends a
 * capabilities read. On disconnect it picks a message from pendingStart, clears request and device
 * state, and replaces the static discovery maps so the next discovery starts empty. On error it
 * clears only the in-progress, refund, request-count and initialized flags.
 */
package galritro;

import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;

import java.util.HashMap;

import wrapper.Dongle;
import wrapper.DongleDiscovery;
import wrapper.Messages;

/**
 * RI Status Handler
 * <p>
 */
final class RoamDeviceStatusHandler implements DeviceStatusHandler {
	private RI controller;

	RoamDeviceStatusHandler(final RI roamRawApiController) {
		this.controller = roamRawApiController;
	}

	/**
	 * RI Connected
	 * <p>
	 */
	@Override
	public final void onConnected() {
		// Reset to 1 on every connect, so the first disconnect of an active session shows the
		// disconnect prompt.
		controller.pendingStart = 1;
		controller.active = true;
		controller.wrapper.toaster(Messages.DEVICE_CONNECTED);
		controller.deviceInitialized = true;
		controller.wrapper.returnDongleStatus(controller.deviceInitialized);
		controller.executeCommand(Command.ReadCapabilities, controller.responseHandler);
	}

	/**
	 * RI Disconnected
	 * <p>
	 */
	@Override
	public final void onDisconnected() {
		if (!controller.destroyed) {
			if (controller.active) {
				controller.wrapper.setDongleActivation(false);
				controller.setActive(false);
				// The message depends on pendingStart: 0 gives the generic message, 1 or 2 gives
				// the disconnect prompt, and 3 or more gives the customer-care message. It grows
				// by one for each disconnect while active.
				if (controller.pendingStart == 0) {
					controller.wrapper.largeToaster(Messages.UNABLE_TO_PROCESS_REQUEST);
				} else if (controller.pendingStart < 3) {
					controller.wrapper.largeToaster(Messages.DEVICE_DISCONNECT);
				} else {
					controller.wrapper.largeToaster(Messages.CONTACT_CUSTOMER_CARE);
				}
				controller.pendingStart++;
			} else {
				controller.wrapper.largeToaster(Messages.UNABLE_TO_PROCESS_REQUEST);
			}
		} else {
			// Once the controller is destroyed, no message is shown and only the active flag is
			// cleared here before the common resets below.
			controller.active = false;
		}
		controller.deviceInitialized = false;
		controller.requestCount = 0;
		controller.skipConfig = false;
		RI.setInProgress(false);
		controller.wrapper.setSelectedDevice(null);
		controller.wrapper.setDongleName(Dongle.NONE);
		controller.wrapper.setSdk(0);
		DongleDiscovery.dongleMap = new HashMap();
		DongleDiscovery.bluetoothDeviceMap = new HashMap();
		DongleDiscovery.discoveryComplete = false;
		controller.wrapper.returnDongleStatus(controller.deviceInitialized);
	}

	/**
	 * RI Error
	 * <p>
	 */
	@Override
	public final void onError(final String error) {
		RI.setInProgress(false);
		controller.wrapper.setRefund(false);
		controller.requestCount = 0;
		controller.deviceInitialized = false;
	}

}
