/*
 * Logs in to the home page through the HomePageTest helpers and checks the COVID-19 quick link
 * button and the onboarding page that introduces it. The link test taps the button and reads the
 * started intent's extras to see which fragment and arguments it requests. The onboarding test
 * walks the fragments from the activity to the home page, the onboarding host and the page, taps
 * the last navigation button, and checks that the onboarding is removed and stays gone on a new
 * home page. After each test the app is pointed back to its own server.
 */
package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.homepage.header.CovidQuickLinkButton;
import com.brivitra.patientengagement.homepage.onboarding.CovidQuickAccessFragment;
import com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingHostFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page's COVID-19 quick link and its onboarding page: what they show, the link opening COVID-19 status, the last page ending the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class CovidQuickAccessTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void pointAppBack() throws Exception {
        // Runs even when a test fails, so the next test starts against the app's own server.
        HomePageTest.leaveAppsOwnServer(context);
    }

    @Test
    public void quickLinkShowsTheCovidIconAndOpensCovidStatus() throws Exception {
        Activity home = HomePageTest.loginToHomePage(context);
        // Looks up the quick link anywhere under the decor view.
        CovidQuickLinkButton link = Portal.find(home.getWindow().getDecorView(), CovidQuickLinkButton.class);
        assertEquals(home.getString(R.string.wp_home_onboarding_covid_quick_access_title), link.getButton().getText());
        // The label and the content description use the same title string.
        assertEquals(home.getString(R.string.wp_home_onboarding_covid_quick_access_title), link.getButton().getContentDescription());
        assertNotNull(((LayerDrawable) link.getButton().getIcon()).findDrawableByLayerId(R.id.qr_code_icon)); // the COVID quick access icon
        // The tap goes to the button's first child, the inner view that takes the click.
        link.getButton().getChildAt(0).performClick();
        Intent opened = Portal.await(() -> shadowOf(home).getNextStartedActivity());
        // The started activity names the fragment it hosts by class, in this string extra.
        assertEquals(CovidStatusFragment.class.getName(), opened.getStringExtra("epic.mychart.android.library.components.ComponentActivity#fragmentClass"));
        // The arguments bundle is matched through its toString, so only a value ending in
        // =COVID-19 is checked, not its key.
        assertTrue(opened.getBundleExtra("fragmentArguments").toString().contains("=COVID-19")); // the COVID-19 status feature, under its title
    }

    @Test
    public void onboardingPageShowsTheQuickAccessOnceAndEndsTheOnboarding() throws Exception {
        FragmentActivity home = (FragmentActivity) HomePageTest.loginToHomePage(context);
        // Index 0 in each fragment manager is taken to be the home page and then the onboarding
        // host. If the order differs, these casts fail.
        Fragment homePage = home.getSupportFragmentManager().getFragments().get(0);
        HomePageOnboardingHostFragment host = (HomePageOnboardingHostFragment) homePage.getChildFragmentManager().getFragments().get(0);
        // Idled before the host's children are read, so its first page fragment has been added.
        shadowOf(Looper.getMainLooper()).idle();
        CovidQuickAccessFragment page = (CovidQuickAccessFragment) host.getChildFragmentManager().getFragments().get(0);
        LinearLayout root = (LinearLayout) page.getView();
        // Children 1 and 2 of the page root are the title and description, and child 3 is the
        // navigation row.
        assertEquals(home.getString(R.string.wp_home_onboarding_covid_quick_access_title), ((TextView) root.getChildAt(1)).getText().toString());
        assertEquals(home.getString(R.string.wp_home_onboarding_covid_quick_access_description), ((TextView) root.getChildAt(2)).getText().toString());
        ViewGroup navigation = (ViewGroup) root.getChildAt(3);
        navigation.getChildAt(navigation.getChildCount() - 1).performClick(); // next, on the last page
        shadowOf(Looper.getMainLooper()).idle();
        // Removal takes effect only once the looper runs the transaction, which is why the looper
        // is idled just above.
        assertEquals(0, homePage.getChildFragmentManager().getFragments().size()); // the onboarding is done and removed
        assertNull(host.getView());
        // the next home page doesn't show it again
        FragmentActivity again = (FragmentActivity) Portal.start(home.getIntent());
        assertEquals(0, again.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().size());
    }
}
