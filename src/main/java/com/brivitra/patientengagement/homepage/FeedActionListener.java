package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.HomeMenuActions;

/**
 * Handles the actions of home page feed items.
 */
public interface FeedActionListener {
    void onFeedAction(Context context, IPEPerson person, HomeMenuActions feedAction);

    /**
     * @param actionType the action's URI
     * @param labelText  the label of the button the action came from
     */
    void onFeedActionWithLabels(Context context, IPEPerson person, String actionType, String labelText);
}
