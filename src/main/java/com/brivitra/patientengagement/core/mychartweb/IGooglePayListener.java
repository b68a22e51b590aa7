package com.brivitra.patientengagement.core.mychartweb;

/**
 * Told when the web page reports that a card was (or was not) added to Google Pay.
 */
public interface IGooglePayListener {
    void onGooglePayStatusChanged(boolean googlePayAdded);
}
