package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API of the linked accounts (community / Happy Together) management.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /** The page of linked account management to open; its value is the page's URL path. */
    enum CommunityUpdateContext {
        MANAGEMYACCOUNT("managemyaccount");

        private final String value;

        CommunityUpdateContext(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    boolean isCommunityEnabled();

    void refreshCommunity(Context context);

    void handleCommunityAction(String action);

    Intent getCommunityIntent(PatientContext patientContext, Context context, CommunityUpdateContext communityUpdateContext);
}
