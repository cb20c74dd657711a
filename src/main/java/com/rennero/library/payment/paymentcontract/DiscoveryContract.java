/*
 * Holds a status record (success flag, name, message, status code, transaction and reference ids)
 * that is passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must write and read the same six fields in the same order.
 */
package com.rennero.library.payment.paymentcontract;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryContract implements Parcelable {
    /**
     * These initial values remain only for objects made with the no-argument constructor; the
     * Parcel constructor overwrites all six fields.
     */
    String name = "Set Name";
    String message = "Set Message";
    int statusCode = 200;
    boolean isSuccess = true;
    String transactionId = "123qwe";
    String referenceNumber = "ert234asd";

    public DiscoveryContract() {
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Reads byte, string, string, int, string, string in exactly the order writeToParcel writes
     * them; swapping any two would shift every later field.
     */
    protected DiscoveryContract(Parcel in) {
        isSuccess = in.readByte() != 0;
        name = in.readString();
        message = in.readString();
        statusCode = in.readInt();
        transactionId = in.readString();
        referenceNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a single byte, 1 or 0, and reading treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeString(name);
        dest.writeString(message);
        dest.writeInt(statusCode);
        dest.writeString(transactionId);
        dest.writeString(referenceNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<DiscoveryContract> CREATOR = new Creator<DiscoveryContract>() {
        @Override
        public DiscoveryContract createFromParcel(Parcel in) {
            return new DiscoveryContract(in);
        }

        @Override
        public DiscoveryContract[] newArray(int size) {
            return new DiscoveryContract[size];
        }
    };
}
