package com.ralnoro.mpos.android.utils;

import java.util.zip.CRC32;

/**
 * CRC-32 of a frame given as hex, as 8 upper-case hex digits.
 */
public class Crc32 {
    public String getcrc32Checksum(String hexFrame) {
        CRC32 crc = new CRC32();
        crc.update(DataTypeConverter.hexStringToByteArray(hexFrame));
        return String.format("%08X", crc.getValue());
    }
}
