/*
 * Splits a "|"-separated reply, converted with hexStringToString, into nine text fields in fixed
 * order: owner name, registration number and validity, issuing authority, owner serial, and
 * insurance company, policy number, type and valid-till. Only rcData has a setter; the other
 * values are fixed once the object is built.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class ICCRCResponse implements IResponse {
    /**
     * Never filled by the constructor; it stays null until setRcData is called.
     */
    private String rcData;
    private String ownerName;
    private String registrationNum;
    private String registrationValidity;
    private String issuingAuthority;
    private String ownerSerial;
    private String insuranceCompanyName;
    private String insPolicyNum;
    private String insurancetype;
    private String insuranceValidTill;

    public ICCRCResponse(String responseString) {
        String data = DataTypeConverter.hexStringToString(responseString);
        String delims = "\\|";
        // Trailing empty fields are dropped by split, so blank insurance fields at the end lower
        // the token count.
        String[] tokens = data.split(delims);
        // Needs at least nine tokens; fewer throw ArrayIndexOutOfBoundsException, and extra ones
        // are ignored.
        ownerName = tokens[0];
        registrationNum = tokens[1];
        registrationValidity = tokens[2];
        issuingAuthority = tokens[3];
        ownerSerial = tokens[4];
        insuranceCompanyName = tokens[5];
        insPolicyNum = tokens[6];
        insurancetype = tokens[7];
        insuranceValidTill = tokens[8];
    }


    public String getInsPolicyNum() {
        return insPolicyNum;
    }

    public String getInsuranceCompanyName() {
        return insuranceCompanyName;
    }

    public String getInsuranceValidTill() {
        return insuranceValidTill;
    }

    public String getInsurancetype() {
        return insurancetype;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerSerial() {
        return ownerSerial;
    }

    public String getRcData() {
        return rcData;
    }

    public String getRegistrationNum() {
        return registrationNum;
    }

    public String getRegistrationValidity() {
        return registrationValidity;
    }

    public void setRcData(String rcData) {
        this.rcData = rcData;
    }


}
