/*
 * Holds the provider a medical advice request goes to: its ID, its organization and whether it
 * receives messages. The values come from Gson or the constructor and travel between Android
 * components as a Parcelable.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The provider a To Do escalation (medical advice request) goes to.
 */
public class EscalationProvider implements Parcelable {

    @SerializedName("ProviderID")
    private String providerId;

    @SerializedName("Organization")
    private PEOrganizationInfo organization;

    @SerializedName("IsMessageRecipient")
    private boolean isMessageRecipient;

    public EscalationProvider(String providerId, PEOrganizationInfo organization, boolean isMessageRecipient) {
        this.providerId = providerId;
        this.organization = organization;
        this.isMessageRecipient = isMessageRecipient;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the ID string, then the
     * organization parcelable, then the flag byte.
     */
    protected EscalationProvider(Parcel in) {
        providerId = in.readString();
        // PEOrganizationInfo's class loader is passed so that the Parcel can rebuild that nested
        // Parcelable type.
        organization = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false. Any non-zero byte reads back
        // as true.
        isMessageRecipient = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerId);
        dest.writeParcelable(organization, flags);
        dest.writeByte((byte) (isMessageRecipient ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EscalationProvider> CREATOR = new Creator<EscalationProvider>() {
        @Override
        public EscalationProvider createFromParcel(Parcel in) {
            return new EscalationProvider(in);
        }

        @Override
        public EscalationProvider[] newArray(int size) {
            return new EscalationProvider[size];
        }
    };
}
