/*
 * Splits a "|"-separated reply, converted with hexStringToString, into eight text fields in fixed
 * order: owner name, registration number, date of birth, issuing authority, issue date, sequence
 * number, valid-till and vehicle class. There are no setters, so the values are fixed once the
 * object is built.
 */
package com.ralnoro.mpos.android.response;

import android.util.Log;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class ICCDLResponse implements IResponse {
    private String ownerName;
    private String registrationNumber;
    private String dateOfBirth;
    private String issuingAuthority;
    private String issueDate;
    private String dlSeqNum;
    private String validTill;
    private String classOfVehicle;


    public ICCDLResponse(String responseString) {
        String data = DataTypeConverter.hexStringToString(responseString);
        String delims = "\\|";
        // split drops trailing empty fields, so a record whose last fields are blank yields fewer
        // tokens.
        String[] tokens = data.split(delims);
        Log.i("SPlit Data size",""+tokens.length);
        // At least eight tokens are required; fewer make the constructor throw
        // ArrayIndexOutOfBoundsException, and extra tokens are ignored.
        ownerName = tokens[0];
        registrationNumber = tokens[1];
        dateOfBirth = tokens[2];
        issuingAuthority = tokens[3];
        issueDate = tokens[4];
        dlSeqNum = tokens[5];
        validTill = tokens[6];
        classOfVehicle = tokens[7];
    }


    public String getClassOfVehicle() {
        return classOfVehicle;
    }

    public String getDLSeqNum() {
        return dlSeqNum;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getValidTill() {
        return validTill;
    }
}
