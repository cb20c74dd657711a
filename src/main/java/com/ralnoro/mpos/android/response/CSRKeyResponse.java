/*
 * Carries a block number and a remote key that are filled only through the setters, since no
 * constructor reads a reply.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class CSRKeyResponse implements IResponse {

    private String blockNum;
    private String remoteKey;

    public String getBlockNum() {
        return blockNum;
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public void setBlockNum(String blockNum) {

        // The decimal text is packed as two bytes, low byte first, before conversion to hex; for
        // example "300" is 0x012C and becomes {0x2C, 0x01}. Bits above the lower 16 are dropped,
        // empty input stores "", and null or non-numeric input throws.
        if(!blockNum.isEmpty()) {
            int blockNumInt = Integer.valueOf(blockNum);
            byte[] block = {(byte) (blockNumInt), (byte) (blockNumInt >> 8)};
            this.blockNum = DataTypeConverter.byteArrayToHexString(block);
        }else{
            this.blockNum = "";
        }
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

}
