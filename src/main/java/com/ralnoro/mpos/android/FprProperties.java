/*
 * Gives each property an ID from 0x01 to 0x0B in declaration order. getParamId returns that ID.
 */
package com.ralnoro.mpos.android;

public enum FprProperties {
	CAPTURE_IMAGE(0x01),
	STREAM_IMAGE(0x02),
	EXTRACT_FEATURE(0x03),
	MATCH(0x04),
	IDENTIFY(0x05),
	STORAGE(0x06),
	CALIBRATION(0x07),
	RESOLUTION(0x08),
	IMAGE_FORMAT(0x09),
	IMAGE_HEIGHT(0x0A),
	IMAGE_WIDTH(0x0B);

    private int paramId;

   private FprProperties(int paramId) {
        this.paramId = paramId;
    }

    public final int getParamId() {
        return paramId;
    }
	
}
