package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * The activity or fragment that hosts component fragments and their navigation.
 */
public interface IComponentHost {
    void launchComponentFragment(Fragment fragment, NavigationType navigationType);

    void navigateToComponent(Fragment fragment, NavigationType navigationType);

    void navigateToComponentWithSharedElements(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements);

    /**
     * Closes the current component, reporting the result code to whoever launched it.
     */
    void closeComponent(int resultCode);

    void setComponentTitle(String title);

    void setToolbarVisible(boolean visible);

    void setForwardNavigationEnabled(boolean enabled);

    /**
     * Enables (true) or disables (false) the host's interaction while the component is busy.
     */
    void setHostState(boolean enabled);

    /**
     * @return true if the host handled (e.g. showed) the failure.
     */
    boolean handleWebServiceFailure(WebServiceFailedException exception);
}
