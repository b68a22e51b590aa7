/*
 * Declares the infection control component's contract: access checks from a patient context, a
 * titled status fragment, and status views built from a phonebook entry and a theme. The prelogin
 * and ForActivity view methods take identical parameters, while ForFragment takes a Fragment in
 * place of the activity. A LiveModel from an earlier widget can be handed to any of the three view
 * methods.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API of the infection control (COVID status) component.
 */
public interface IInfectionControlComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getComponentAccessResult(PatientContext patientContext);

    ComponentAccessResult getCovidStatusAccess(PatientContext patientContext);

    // UI
    Fragment getCovidStatusFragment(PatientContext patientContext, String title);

    /**
     * @param liveModel the model of a widget shown before for the organization, or null to start loading
     */
    View getPreloginCovidStatusView(Context context, FragmentActivity activity, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                    IPETheme theme, LiveModel liveModel);

    /**
     * The LiveModel rule documented on getPreloginCovidStatusView applies here too; only the
     * hosting fragment differs.
     */
    View makeCovidStatusViewForFragment(Context context, Fragment fragment, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                        IPETheme theme, LiveModel liveModel);

    View makeCovidStatusViewForActivity(Context context, FragmentActivity activity, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                        IPETheme theme, LiveModel liveModel);
}
