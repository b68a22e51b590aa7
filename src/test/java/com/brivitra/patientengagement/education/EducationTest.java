/*
 * Logs in, opens education fragments from the component API inside a component activity, and
 * compares the rendered list text with the titles and dates the login's server returns. The list
 * text is flattened into one string joined by |. One test opens a title and checks its chapters.
 * The other registers an encounter with the context provider before building a bedside context for
 * it.
 */
package com.brivitra.patientengagement.education;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.Session;

/** The patient's education titles from the portal stand-in, and a title's chapters. */
@RunWith(RobolectricTestRunner.class)
public class EducationTest {
    /**
     * Looked up once per test instance under the Education key.
     */
    private final IEducationComponentAPI api =
            ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);

    /**
     * Walks the view tree depth first. A TextView yields its text, a group joins its children's
     * results with |, and any other view yields an empty string. A child with no text therefore
     * leaves an empty field, as the || in an expected string below shows.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> out = new ArrayList<>();
        // Because instanceof is part of the loop condition, the loop ends at once for a view that
        // is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join("|", out);
    }

    /** Opens the fragment as the springboard does and returns the titles list once loaded. */
    private static RecyclerView open(Fragment fragment) throws Exception {
        // Wraps the fragment in the component activity, as a launched feature would be.
        Activity activity = Portal.start(ComponentActivity.makeIntent(RuntimeEnvironment.getApplication(), fragment));
        RecyclerView list = activity.findViewById(R.id.wp_education_titles_recyclerview);
        // The list stays hidden until its data loads; await returns once it is visible.
        Portal.await(() -> list.getVisibility() == View.VISIBLE ? list : null);
        // Measured and laid out by hand at 1080 by 4000, so the RecyclerView binds rows for every
        // title before their text is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void titlesListNewestFirstAndOpeningOneShowsItsChapters() throws Exception {
        Session.clearValues();
        Portal.loginToHome(RuntimeEnvironment.getApplication(), "arivera", "Blue-Kite-42");
        // The patient context comes from the logged-in session's server, user and current patient.
        RecyclerView list = open(api.getEducationListFragment(
                ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()), "Education"));
        // Newest assignment first. Each row gives a title and its assigned date, and newlines
        // inside texts are removed before comparing.
        assertEquals("Using Your Inhaler|Assigned November 20, 2026|Managing Asthma|Assigned November 2, 2026|Healthy Eating|Assigned September 14, 2026",
                texts(list).replace("\n", ""));

        // Child 1 is the second row, the asthma title.
        list.getChildAt(1).performClick();
        // The chapters appear asynchronously in the activity's content view. Polling ends once the
        // Action plan heading is present.
        View book = Portal.await(() -> {
            View v = ((Activity) list.getContext()).findViewById(android.R.id.content);
            return texts(v).contains("Action plan") ? v : null;
        });
        // The regex drops everything before the first occurrence of the title, such as toolbar
        // text, so only the book's own text is compared.
        assertEquals("Managing Asthma|What is asthma?|Your airways|Triggers to avoid|Action plan|Green, yellow and red zones",
                texts(book).replaceAll("^.*?Managing Asthma", "Managing Asthma"));
    }

    @Test
    public void encounterTitlesShowCompletedOnesApart() throws Exception {
        Session.clearValues();
        Portal.loginToHome(RuntimeEnvironment.getApplication(), "arivera", "Blue-Kite-42");
        // The visit is registered under the same identifier the bedside context is built with on
        // the next line, and before that context is created.
        ContextProvider.getInstance().setEncounters(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess(), List.of(new Visit("CSN-501")));
        RecyclerView list = open(api.getEncounterEducationFragment(ContextProvider.getInstance().createBedsideContext(
                Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess(), "CSN-501"), "Education", true));
        // Assignments in progress come first, then a Complete heading and the completed ones with
        // their completion dates.
        assertEquals("In progress|Managing Asthma|Assigned November 2, 2026|Complete||Healthy Eating|Completed October 20, 2026",
                texts(list).replace("\n", ""));
    }

    /** The hospital visit a bedside app would hand to the library. */
    private static final class Visit implements IPEEncounter {
        /**
         * Used as both identifier and display name. The secondary identifier and web service URL
         * are null, and the visit has no alerts.
         */
        private final String csn;

        Visit(String csn) {
            this.csn = csn;
        }

        @Override
        public String getIdentifier() {
            return csn;
        }

        @Override
        public String getSecondaryIdentifier() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return csn;
        }

        @Override
        public String getWebServiceUrl(UrlType urlType) {
            return null;
        }

        @Override
        public List<com.brivitra.patientengagement.core.alerts.IPEEncounterAlert> getAlerts(com.brivitra.patientengagement.core.session.IPEPatient patient) {
            return List.of();
        }
    }
}
