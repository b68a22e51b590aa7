/*
 * Sets the messaging mode to DETAILS and keeps a MessageType in the extras bundle, so the type
 * survives being rebuilt from extras. The type decides whether the organization picker is shown.
 */
package com.brivitra.patientengagement.messaging

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class OutpatientConversationDetailsWebFragmentManager: OutpatientConversationWebViewFragmentManager {
    enum class MessageType(val value: Int) : Parcelable {
        CONVERSATION(0),
        LEGACY_MESSAGE(1);

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeInt(value)
        }

        companion object CREATOR : Parcelable.Creator<MessageType> {
            override fun createFromParcel(parcel: Parcel): MessageType {
                val value = parcel.readInt()
                // An integer with no matching constant makes first throw NoSuchElementException.
                return values().first { it.value == value }
            }

            override fun newArray(size: Int): Array<MessageType?> = arrayOfNulls(size)
        }
    }

    private var messageType: MessageType? = null

    /**
     * The no-argument form still writes a null MESSAGE_TYPE into the extras.
     */
    constructor() : this(null)

    override fun setExtras(extras: Bundle?) {
        super.setExtras(extras)
        // Extras that lack the key, or a null bundle, keep the type already held.
        messageType = extras?.getParcelable(MESSAGE_TYPE) ?: messageType
    }

    constructor(messageType: MessageType?): super(MessagingMode.DETAILS) {
        this.messageType = messageType
        getExtras().putParcelable(MESSAGE_TYPE, this.messageType)
    }

    /**
     * Only CONVERSATION shows the picker; LEGACY_MESSAGE and a null type both hide it.
     */
    override fun shouldShowOrganizationPicker() = messageType == MessageType.CONVERSATION

    companion object {
        private val MESSAGE_TYPE = "KEY_MESSAGE_TYPE"
    }
}
