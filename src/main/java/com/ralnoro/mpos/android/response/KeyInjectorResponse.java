/*
 * Carries a block number and a remote key, set only through setters, with the same block encoding
 * as CSRKeyResponse.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class KeyInjectorResponse implements IResponse {

    private String blockNum;
    private String remoteKey;

    public String getBlockNum() {
        return blockNum;
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public void setBlockNum(String blockNum) {

        // Decimal text becomes two bytes, low byte first, and then hex: "258" (0x0102) gives
        // {0x02, 0x01}. Empty input stores "", while null or non-numeric input throws.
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
