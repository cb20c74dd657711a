/*
 * Status codes numbered 0x00 to 0x0C in sequence, plus 0x63 for a transmission failure.
 */
package com.ralnoro.mpos.android;

public enum ErrorCodes {
	
	FP_SUCCESS(0x00),
	FP_FAILURE(0x01),
	E_METHOD_NOT_SUPPORTED(0x02),
	E_NOMEM(0x03),
	E_INTERNAL(0x04),
	E_DEVICE_FAILURE(0x05),
	E_DEVICE_BUSY(0x06),
	E_TIMED_OUT(0x07),
	E_CANCELED(0x08),
	E_BAD_CAPTURE(0x09),
	E_READER_DIRTY(0x0A),
	E_INVALID_PARAMETER(0x0B),
	E_OUT_OF_RANGE(0x0C),
	E_TRANSMISSION_FAILURE(0x63);
		
	private ErrorCodes(int code) {
			
	}
		
}
