package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A To Do change action recording that a message was sent to a provider.
 */
public class MessageSentChangeAction extends ToDoChangeAction implements Parcelable {
    private boolean singleRecipientInfoAvailable; // Whether the one recipient's details are known
    private EscalationProvider providerContacted;  // The provider the message went to

    public MessageSentChangeAction(ChangeActionType changeActionType, boolean singleRecipientInfoAvailable, EscalationProvider providerContacted) {
        super(changeActionType);
        this.singleRecipientInfoAvailable = singleRecipientInfoAvailable;
        this.providerContacted = providerContacted;
    }

    /**
     * Sets the inherited changeActionType from the int that getValue wrote, then reads the flag
     * byte and the provider in writeToParcel's order.
     */
    public MessageSentChangeAction(Parcel in) {
        changeActionType = ChangeActionType.fromInt(in.readInt());
        singleRecipientInfoAvailable = in.readByte() != 0;
        providerContacted = in.readParcelable(EscalationProvider.class.getClassLoader());
    }

    public static final Creator<MessageSentChangeAction> CREATOR = new Creator<MessageSentChangeAction>() {
        @Override
        public MessageSentChangeAction createFromParcel(Parcel in) {
            return new MessageSentChangeAction(in);
        }

        @Override
        public MessageSentChangeAction[] newArray(int size) {
            return new MessageSentChangeAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written first because the Parcel constructor reads it first. Moving it would
        // misread every field after it.
        dest.writeInt(changeActionType.getValue());
        dest.writeByte((byte) (singleRecipientInfoAvailable ? 1 : 0));
        dest.writeParcelable(providerContacted, flags);
    }
}
