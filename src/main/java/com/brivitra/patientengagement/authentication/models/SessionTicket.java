/*
 * A session ticket value with its encryption method, passable between Android components as a
 * Parcelable. updateTicket can replace the value, while the method stays fixed once built.
 */
package com.brivitra.patientengagement.authentication.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;

/**
 * The session ticket handed out by the Authenticate web service, with the way it is encrypted.
 */
public class SessionTicket implements Parcelable {
    private String _value;
    private final TicketEncryptionMethod _encryptionMethod;

    public SessionTicket(String value, TicketEncryptionMethod encryptionMethod) {
        _value = value;
        _encryptionMethod = encryptionMethod;
    }

    /**
     * Reads in the same order writeToParcel writes: string first, then int, so the two must change
     * together.
     */
    protected SessionTicket(Parcel in) {
        _value = in.readString();
        // The int is mapped back to the enum through getEnum.
        _encryptionMethod = TicketEncryptionMethod.getEnum(in.readInt());
    }

    public String getValue() {
        return _value;
    }

    public TicketEncryptionMethod getEncryptionMethod() {
        return _encryptionMethod;
    }

    /** Replaces the ticket with a refreshed one the server sent back. */
    public void updateTicket(String value) {
        _value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_value);
        // The method travels as its int value, and a null method is written as 0, so it comes back
        // as whatever getEnum returns for 0.
        dest.writeInt(_encryptionMethod == null ? 0 : _encryptionMethod.getValue());
    }

    public static final Creator<SessionTicket> CREATOR = new Creator<SessionTicket>() {
        @Override
        public SessionTicket createFromParcel(Parcel in) {
            return new SessionTicket(in);
        }

        @Override
        public SessionTicket[] newArray(int size) {
            return new SessionTicket[size];
        }
    };
}
