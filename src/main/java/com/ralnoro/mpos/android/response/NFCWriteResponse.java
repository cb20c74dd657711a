/*
 * Reads a "|"-separated reply into a UID and a card type, both returned as hex: the reply is
 * converted to text with hexStringToString, split, and each field is turned back into hex with
 * stringToHexString.
 */
package com.ralnoro.mpos.android.response;

import android.util.Log;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class NFCWriteResponse implements IResponse {

    private String uID;
    private String cardType;

    public NFCWriteResponse(String responseString) {
        Log.i("Before Conversion Response","Write response  :"+ responseString +" Length is "+responseString.length());
        String readString = DataTypeConverter.hexStringToString(responseString);
        Log.i("NFC Write Response","NFC read response  :"+ readString +" Length is "+readString.length());
        String delims = "\\|";
        // At least two tokens are needed; fewer throw ArrayIndexOutOfBoundsException, and fields
        // after the second are ignored.
        String[] tokens = readString.split(delims);
        uID = tokens[0];
        cardType = tokens[1];

        // Because of this re-encoding, getuID and getCardType return hex rather than the text held
        // after splitting.
        uID = DataTypeConverter.stringToHexString(uID);
        cardType= DataTypeConverter.stringToHexString(cardType);

        System.out.println("hexstring :" +uID + ", ct :"+ cardType );

    }


    public String getCardType() {
        return cardType;
    }

    public String getuID() {
        return uID;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }
}
