package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.homepage.header.CovidQuickLinkButton;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkModel;
import com.brivitra.patientengagement.homepage.onboarding.CovidQuickAccessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home page's COVID-19 quick link and its onboarding page: what they show, and the last page ending the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class CovidQuickAccessTest {
    /** An onboarding of the one COVID quick access page, as a home page host would give it. */
    public static class Host extends OnboardingHostFragment {
        @Override
        protected void configureOnboardingView(OnboardingView onboardingView) {
            onboardingView.setAdapterFragmentList(List.of(CovidQuickAccessFragment.newInstance(null, false, true)));
        }
    }

    @Test
    public void quickLinkShowsTheModelWithTheCovidIcon() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CovidQuickLinkButton link = new CovidQuickLinkButton(activity);
        link.setQuickLinkModel(new QuickLinkModel("My COVID-19", Color.RED));
        assertEquals("My COVID-19", link.getButton().getText());
        assertEquals(activity.getString(R.string.wp_home_onboarding_covid_quick_access_title), link.getButton().getContentDescription());
        LayerDrawable icon = (LayerDrawable) link.getButton().getIcon();
        assertNotNull(icon.findDrawableByLayerId(R.id.qr_code_icon)); // the COVID quick access icon
    }

    @Test
    public void onboardingPageShowsTheQuickAccessAndEndsTheOnboarding() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        CovidQuickAccessFragment page = (CovidQuickAccessFragment) host.getChildFragmentManager().getFragments().get(0);
        LinearLayout root = (LinearLayout) page.getView();
        assertEquals(activity.getString(R.string.wp_home_onboarding_covid_quick_access_title), ((TextView) root.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.wp_home_onboarding_covid_quick_access_description), ((TextView) root.getChildAt(2)).getText().toString());
        ViewGroup navigation = (ViewGroup) root.getChildAt(3);
        navigation.getChildAt(navigation.getChildCount() - 1).performClick(); // next, on the last page
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty()); // the onboarding is done and removed
        assertNull(host.getView());
    }
}
