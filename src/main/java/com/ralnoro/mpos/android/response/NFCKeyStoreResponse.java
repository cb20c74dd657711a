/*
 * Keeps a reply exactly as received, as hex and unconverted, and stores "0" in place of an empty
 * reply.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;

public class NFCKeyStoreResponse implements IResponse{

    private String nfcResponse;

    public NFCKeyStoreResponse( String responseString ){
        System.out.println("response data: "+responseString);

        // Only the empty string is replaced; a null reply throws NullPointerException here.
        if(responseString.equalsIgnoreCase(""))
            this.nfcResponse="0";
        else
            this.nfcResponse = responseString;

        System.out.println("nfc response data: " + responseString);


    }

    public String getNfcResponse() {
        return nfcResponse;
    }
}
