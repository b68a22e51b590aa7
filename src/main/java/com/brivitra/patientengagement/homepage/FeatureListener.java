package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.HomeMenuActions;

/**
 * Handles the links of home page feed items (logout, sign up, switching to an account...) and fills the home menu.
 */
public interface FeatureListener {
    void handleLinkAction(Context context, IPEPerson person, String uri, String organizationId);

    void populateMenu(Context context, IPEPerson person, HomeMenuActions menuActions);
}
