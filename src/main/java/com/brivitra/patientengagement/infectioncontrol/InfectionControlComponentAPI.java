/*
 * Entry point other components use to reach the COVID-19 status feature. It decides whether a
 * patient may see the feature, builds the status fragment, and builds the status widget used
 * before and after login. All three widget methods go through makeWidget and differ only in which
 * object supplies the lifecycle and the view model store. Access to the status screen is the same
 * check as access to the component as a whole.
 */
package com.brivitra.patientengagement.infectioncontrol;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.views.PreloginCovidStatusWidget;

/**
 * Infection control: the patient's COVID-19 status, in MyChart and on the login screen.
 */
public class InfectionControlComponentAPI implements IInfectionControlComponentAPI {

    @Override
    public ComponentAccessResult getComponentAccessResult(PatientContext patientContext) {
        // A missing patient context, patient or organization all count as not signed in; this is
        // checked first so the organization is never dereferenced when it is null.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // With a patient present, only the organization's COVID_STATUS feature flag decides; when
        // the flag is absent the result is MISSING_SERVER_UPDATE rather than a plain refusal.
        return patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_STATUS)
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public ComponentAccessResult getCovidStatusAccess(PatientContext patientContext) {
        return getComponentAccessResult(patientContext);
    }

    @Override
    public Fragment getCovidStatusFragment(PatientContext patientContext, String title) {
        return CovidStatusFragment.newInstance(patientContext, title);
    }

    @Override
    public View getPreloginCovidStatusView(Context context, FragmentActivity activity, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                           IPETheme theme, LiveModel liveModel) {
        // The activity is both the lifecycle owner and the view model store, so this widget shares
        // one CovidStatusViewModel with anything else in the activity that requests it.
        return makeWidget(context, activity, activity, phonebookEntry, theme, liveModel);
    }

    @Override
    public View makeCovidStatusViewForFragment(Context context, Fragment fragment, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                               IPETheme theme, LiveModel liveModel) {
        // Scoping to the fragment ties both the observation and the view model to that fragment,
        // so they end with the fragment rather than with its activity.
        return makeWidget(context, fragment, fragment, phonebookEntry, theme, liveModel);
    }

    @Override
    public View makeCovidStatusViewForActivity(Context context, FragmentActivity activity, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                               IPETheme theme, LiveModel liveModel) {
        return makeWidget(context, activity, activity, phonebookEntry, theme, liveModel);
    }

    /**
     * ViewModelProvider hands back the store's existing CovidStatusViewModel when there is one, so
     * widgets built for the same owner share its state. A live model of any other type, or null,
     * reaches the widget as null.
     */
    private static View makeWidget(Context context, LifecycleOwner owner, ViewModelStoreOwner store,
                                   IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme, LiveModel liveModel) {
        PreloginCovidStatusWidget widget = new PreloginCovidStatusWidget(context);
        widget.bind(owner, new ViewModelProvider(store).get(CovidStatusViewModel.class), phonebookEntry, theme,
                liveModel instanceof PreloginCovidStatusModel ? (PreloginCovidStatusModel) liveModel : null);
        return widget;
    }
}
