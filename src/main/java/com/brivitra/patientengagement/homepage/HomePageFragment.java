/*
 * Builds the home page in code within onCreateView. newInstance stores the user context and only
 * the person's identifier; when the view is created, the identifier is resolved back to a person
 * through HomePageComponentAPI.findPerson. The root FrameLayout holds a vertical page (header,
 * menu, health feed) and can also hold an overlay for the onboarding fragment. The menus are
 * requested from the server each time the view is created, and the menu view refreshes when they
 * arrive. A flag in shared preferences keeps the onboarding from showing again.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.header.CovidQuickLinkButton;
import com.brivitra.patientengagement.homepage.itemfeed.HealthFeedView;
import com.brivitra.patientengagement.homepage.menu.HomeMenuView;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkModel;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingHostFragment;

/**
 * The native home page: the header's menu button and COVID-19 quick link (where the person has COVID-19 status), the
 * home menu of the person's features (loaded from the server) and the health feed of the person. Shows the quick access onboarding once, unless the organization suppresses it.
 */
public class HomePageFragment extends Fragment {
    private static final String KEY_USER_CONTEXT = "HomePageFragment.userContext";
    private static final String KEY_PERSON_ID = "HomePageFragment.personId";
    /**
     * Stored in a private preferences file named after this class; once it is true, the onboarding
     * is never added again.
     */
    private static final String PREF_ONBOARDING_SHOWN = "HomePageFragment.covidQuickAccessOnboardingShown";

    public static HomePageFragment newInstance(UserContext userContext, IPEPerson person) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        // Only the identifier is stored, so the person is looked up again from the user context
        // when the view is built; a null identifier falls back to the current person.
        args.putString(KEY_PERSON_ID, person != null ? person.getIdentifier() : null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Depends on newInstance having set the arguments; a fragment created any other way has
        // none.
        UserContext userContext = getArguments().getParcelable(KEY_USER_CONTEXT);
        IPEPerson person = HomePageComponentAPI.findPerson(userContext, getArguments().getString(KEY_PERSON_ID));

        FrameLayout root = new FrameLayout(context);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        root.addView(page);

        LinearLayout header = new LinearLayout(context);
        page.addView(header);
        HomeMenuView menu = new HomeMenuView(context, person);
        Button menuButton = new Button(context);
        menuButton.setText(R.string.wp_home_menu_button);
        // The same button opens or closes the menu, depending on its current state.
        menuButton.setOnClickListener(v -> {
            if (menu.isOpen()) {
                menu.close();
            } else {
                menu.open();
            }
        });
        header.addView(menuButton);
        // A failed menu load leaves the menu as it is; a successful load refreshes the menu view
        // so that it shows the new menus.
        new MenusLiveModel() {
            @Override
            public void onMenuLoadFailed() {
            }

            @Override
            public void onMenuLoadSucceeded() {
                menu.refresh();
            }
        }.getMenus(context, userContext);

        // Worked out once, and used to gate both the quick link button and the onboarding below.
        boolean covidQuickLink = hasCovidStatus(userContext, person);
        if (covidQuickLink) {
            CovidQuickLinkButton quickLink = new CovidQuickLinkButton(context);
            // The quick link icon is tinted with the organization theme's tint color.
            int iconColor = userContext.getOrganization().getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            quickLink.setQuickLinkModel(new QuickLinkModel(getString(R.string.wp_home_onboarding_covid_quick_access_title), iconColor));
            quickLink.getButton().setOnClickListener(v -> HomePageComponentAPI.openFeature(v.getContext(), person,
                    "epichttp://" + DeepLinkFeatureIdentifier.COVID_STATUS.getFeatureString()));
            header.addView(quickLink);
        }
        page.addView(menu);
        // Zero height with a weight of 1 lets the feed fill whatever vertical space the header and
        // menu leave.
        page.addView(new HealthFeedView(context, getViewLifecycleOwner(), userContext, person),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        SharedPreferences preferences = context.getSharedPreferences(HomePageFragment.class.getName(), Context.MODE_PRIVATE);
        // The onboarding is added only on a first creation, not a restore, and only if the quick
        // link is shown, the organization does not suppress onboarding, and the flag has not been
        // set yet.
        if (savedInstanceState == null && covidQuickLink && !userContext.getOrganization().shouldSuppressHomepageOnboarding(context)
                && !preferences.getBoolean(PREF_ONBOARDING_SHOWN, false)) {
            FrameLayout overlay = new FrameLayout(context);
            // A generated ID gives the child fragment transaction a container to target.
            overlay.setId(View.generateViewId());
            root.addView(overlay);
            getChildFragmentManager().beginTransaction().add(overlay.getId(), HomePageOnboardingHostFragment.newInstance(userContext)).commit();
            // The flag is set as soon as the onboarding is added, so it counts as shown even if
            // the user never finishes it.
            preferences.edit().putBoolean(PREF_ONBOARDING_SHOWN, true).apply();
        }
        return root;
    }

    private static boolean hasCovidStatus(UserContext userContext, IPEPerson person) {
        IInfectionControlComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        // Only an IPEPatient can qualify. A patient context is built from the organization, the
        // user and that patient, and the result must be exactly ACCESS_ALLOWED; without an
        // infection control component, the result is false.
        return api != null && person instanceof IPEPatient && api.getCovidStatusAccess(ContextProvider.getInstance().createPatientContext(
                userContext.getOrganization(), userContext.getUser(), (IPEPatient) person)) == ComponentAccessResult.ACCESS_ALLOWED;
    }
}
