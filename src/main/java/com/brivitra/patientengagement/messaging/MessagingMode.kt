/*
 * Maps each messaging view to the string the web page uses for it, and parcels a constant by
 * writing only that string.
 */
package com.brivitra.patientengagement.messaging

import android.os.Parcel
import android.os.Parcelable

/**
 * Determines what conversations view is displayed on the messages H2G webpage.
 */
enum class MessagingMode(val value: String) : Parcelable {
    LIST("commcenter"),
    DETAILS("conversation"),
    COMPOSE("askquestion"),
    MEDICAL_ADVICE("medicaladvice"),
    CUSTOMER_SERVICE("customerservice"),
    BILLING_CUSTOMER_SERVICE("billingcustsvc"),
    EDUCATION_QUESTION("educationquestion");

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<MessagingMode> {
        override fun createFromParcel(parcel: Parcel): MessagingMode {
            val value = parcel.readString() ?: ""
            // A null read becomes an empty string; any string with no matching constant makes
            // first throw NoSuchElementException.
            return values().first { it.value == value }
        }

        override fun newArray(size: Int): Array<MessagingMode?> = arrayOfNulls(size)
    }
}
