/*
 * Splits a hex data reply into typed fields. The first two hex characters select the kind (01 msr,
 * 02 nfc, 03 fpr, 04 icc, 05 fallback), the last 62 hex characters carry the device serial, and
 * the part in between is parsed according to the kind. For icc the payload is copied to emvData
 * and walked by parseEmvTlv into keyTagValue. Any exception ends parsing, and the fields already
 * set keep their values.
 */
package com.ralnoro.mpos.android.response;

import android.util.Log;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.LogUtils;

import java.util.HashMap;

public class GenericDataResponse implements IResponse {

    /**
     * Filled by parseEmvTlv for icc replies only; keys and values are both hex, and a repeated tag
     * keeps its last value.
     */
    private HashMap keyTagValue;
    /**
     * Stays null when the kind code is none of the five handled, and in that case serialNumber is
     * the only other field that may be set.
     */
    public String type;
    public String msrKsn;
    public String msrTrackData;
    public String msrPan;
    public String nfcKsn;
    public String nfcData;
    public String nfcPan;
    /**
     * Holds the icc payload only until parseEmvTlv consumes it, so it is always empty once the
     * constructor returns.
     */
    public String emvData;
    public String serialNumber;


    //For FPr
    public String mobileAadharNum;
    private String fprksn;
    public String fprData;

    public GenericDataResponse(String responseString){
        keyTagValue = new HashMap<String,String>();
        String fType;
        try {

            fType = responseString.substring(0,2);
            // Needs at least 64 hex characters; a shorter reply makes substring throw, so only
            // keyTagValue gets created.
            String data = responseString.substring(2,responseString.length()-62);
            String sNo=responseString.substring(responseString.length()-62);
            String serialNo= DataTypeConverter.hexStringToString(sNo);

            LogUtils.write("GenericDataResponse",serialNo);

            // Only a 31-character serial text is shortened, to "KT" plus the four characters
            // before the last "(" plus the last nine; other lengths leave serialNumber null.
            if(serialNo.length()==31) {
                int md1 = serialNo.lastIndexOf("(");
                String ver = serialNo.substring(md1-4,md1);
                String sno = serialNo.substring(serialNo.length()-9);
                this.serialNumber = "KT"+ver+sno;
            }


            LogUtils.write("GenericDataResponse",this.serialNumber);


            if(fType.equalsIgnoreCase("01")){

                this.type = "msr";
                // Track data, a 20-hex-character KSN and a trailing 20-hex-character PAN part are
                // cut from the end: with 100 hex characters of data the track is 0 to 59, the KSN
                // 60 to 79 and the PAN part 80 to 99.
                this.msrTrackData = data.substring(0,data.length()-40);
                this.msrKsn = data.substring(data.length()-40,data.length()-20);
                String msr = data.substring(this.msrTrackData.length()+20);
                String msr_data = DataTypeConverter.hexStringToString(msr);
                this.maskMsrPan(msr_data);

            }else if(fType.equalsIgnoreCase("02")){

                this.type = "nfc";
                this.nfcData = data.substring(0,data.length()-40);
                this.nfcKsn = data.substring(data.length()-40,data.length()-20);
                String nfc = data.substring(this.nfcData.length()+20);
                String nfc_data = DataTypeConverter.hexStringToString(nfc);
                // Nine asterisks are inserted after the first six PAN characters; a PAN text under
                // six characters throws and ends parsing.
                this.nfcPan = nfc_data.substring(0,6)+"*********"+nfc_data.substring(6);

            }else if(fType.equalsIgnoreCase("04")){

                this.emvData = data;
                this.type = "icc";
                this.parseEmvTlv();

            }else if(fType.equalsIgnoreCase("03")){
                this.type = "fpr";
                // The first four hex characters, once converted, give the decimal character count
                // N of the mobile number; a count of 12, for example, takes the next 24 hex
                // characters as the number.
                String mbAdaahar = Integer.toString(Integer.parseInt(DataTypeConverter.hexStringToString(data.substring(0,4))));
                String mbAdaahar_data = DataTypeConverter.hexStringToString(data.substring(4,(Integer.parseInt(mbAdaahar) * 2)+4));
                // The last 18 hex characters are the KSN, and everything between the number and
                // the KSN is the fingerprint data.
                fprksn = data.substring(data.length()-18);

                fprData = data.substring((Integer.parseInt(mbAdaahar) * 2)+4,data.length()-18);
                mobileAadharNum = mbAdaahar_data;

            } else if (fType.equalsIgnoreCase("05")) {
                // Uses the same layout as kind 01 and differs only in the type label.
                this.type = "fallback";
                this.msrTrackData = data.substring(0,data.length()-40);
                this.msrKsn = data.substring(data.length()-40,data.length()-20);
                String msr = data.substring(this.msrTrackData.length()+20);
                String msr_data = DataTypeConverter.hexStringToString(msr);
                this.maskMsrPan(msr_data);
            }



        }catch(Exception e){
            // Every failure, from a short reply to bad hex, is logged and swallowed here.
            Log.i("Generic Data Response: ", "Exception");
        }
    }


    /**
     * Walks emvData as TLV elements. The tag is two bytes when the low five bits of its first byte
     * are all set, otherwise one byte. The length is the byte after the tag, or, when that byte
     * is above 7F (the "81 NN" form), the byte after it.
     */
    private void parseEmvTlv(){
        // Each pass takes one element from the front of emvData and shortens it. Example:
        // "9F0206000000001000" has 0x9F & 0x1F = 31, giving tag 9F02 and length 06, so six bytes
        // (12 hex characters) form the value and emvData becomes empty.
        do {

            String data = this.emvData;
            try{
                if(data.length()>0){

                    String fb = data.substring(0, 2);
                    int f = DataTypeConverter.hexStringToByte(fb) & 0x1F;
                    String tag, len;
                    int skip;


                    if (f == 31) {

                        tag = data.substring(0, 4);

                        int t = (int) Long.parseLong(data.substring(4,6),16);

                        if (t > 127) {

                            len = data.substring(6, 8);
                            skip = 8;

                        } else {

                            len = data.substring(4, 6);
                            skip = 6;

                        }

                    } else {

                        tag = data.substring(0, 2);

                        int t = (int) Long.parseLong(data.substring(2, 4),16);

                        if (t > 127) {

                            len = data.substring(4, 6);
                            skip = 6;

                        } else {

                            len = data.substring(2, 4);
                            skip = 4;

                        }

                    }

                    String ft = tag.substring(0, 2);

                    // A first tag byte of DF is stored as 00, so tag DF01 becomes key 0001 and
                    // callers must look such tags up under the 00 form.
                    if (ft.equalsIgnoreCase("df")) {
                        tag = "00" + tag.substring(2);
                    }

                    // Doubling turns the byte count into a hex-character count; a value that runs
                    // past the end makes substring throw.
                    int length = (int) (Long.parseLong(len,16) << 1);

                    String value = data.substring(skip, skip + length);

                    this.emvData = data.substring(skip + length);

                    keyTagValue.put(tag,value);
                }
                }catch(Exception e){
                LogUtils.write("Tag","Error processing the TLV");
                // malformed data cannot advance, so stop parsing
                this.emvData = "";
            }
        } while(this.emvData.length()>0);
    }

    private void maskMsrPan(String data){
        String msr_data = data;
        this.msrPan = msr_data.substring(0,6)+"*********"+msr_data.substring(6);
    }

    public String getFprData() {
        return fprData;
    }

    public String getFprksn() {
        return fprksn;
    }

    /**
     * Returns the map itself, so a caller's changes show in this object.
     */
    public HashMap getKeyTagValue() {
        return keyTagValue;
    }

    public String getMobileAadharNum() {
        return mobileAadharNum;
    }

    public String getMsrKsn() {
        return msrKsn;
    }

    public String getMsrPan() {
        return msrPan;
    }

    public String getMsrTrackData() {
        return msrTrackData;
    }

    public String getNfcData() {
        return nfcData;
    }

    public String getNfcKsn() {
        return nfcKsn;
    }

    public String getNfcPan() {
        return nfcPan;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setFprData(String fprData) {
        this.fprData = fprData;
    }

    public void setFprksn(String fprksn) {
        this.fprksn = fprksn;
    }

    public void setMobileAadharNum(String mobileAadharNum) {
        this.mobileAadharNum = mobileAadharNum;
    }

    public void setMsrKsn(String msrKsn) {
        this.msrKsn = msrKsn;
    }

    public void setMsrTrackData(String msrTrackData) {
        this.msrTrackData = msrTrackData;
    }

    public void setNfcData(String nfcData) {
        this.nfcData = nfcData;
    }

    public void setNfcKsn(String nfcKsn) {
        this.nfcKsn = nfcKsn;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setType(String type) {
        this.type = type;
    }
}
