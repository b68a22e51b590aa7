/*
 * Sends the care team and goals requests for the logged-in user's patient index through
 * CustomAsyncTask, in the MyChart 2017 service namespace without a progress indicator. Filtered
 * results go to the listener interfaces. Callers can check isServerUpdated and the two security
 * methods first; the service calls themselves check none of them. Success passes the parsed lists,
 * and failure calls the listener's "not" method with no error details.
 */
package epic.mychart.android.library.clinical;

import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Calls to the MyChart clinical web services (care team, goals) for the current patient.
 */
public final class ClinicalService {
    public interface CareTeamListener {
        void onGetCareTeam(List<Provider> primaryCareProviders, List<OrganizationInfo> organizations);

        void onNotGetCareTeam();
    }

    public interface GoalsListener {
        void onGetGoals(List<Goal> goals, boolean removedUnreadables);

        void onNotGetGoals();
    }

    private ClinicalService() {
    }

    /** Whether the server has the clinical services. */
    public static boolean isServerUpdated() {
        return Session.hasAvailable2016Feature(AuthenticateResponse.Available2016Features.CLINICAL_INFO);
    }

    /**
     * Each check builds a one-item set with a security point name and asks the session whether the
     * current patient has it: "PROVIDERWIDGETLIST" for the care team, "GOALS" for goals.
     */
    public static boolean hasCareTeamSecurity() {
        return Session.matchesCurrentPatient(new HashSet<>(Collections.singletonList("PROVIDERWIDGETLIST")));
    }

    public static boolean hasGoalsSecurity() {
        return Session.matchesCurrentPatient(new HashSet<>(Collections.singletonList("GOALS")));
    }

    /** Loads the current patient's care team: the providers and the organizations they belong to. */
    public static void getCareTeam(final CareTeamListener listener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Providers pass through unfiltered; only organizations are screened with isValid,
                // so a reply with two organizations, one invalid, yields a one-item organization
                // list.
                List<Provider> providers = JsonUtil.fromJsonResultSet(response, "Provider", Provider.class).getItems();
                List<OrganizationInfo> organizations = new ArrayList<>();
                for (OrganizationInfo org : JsonUtil.fromJsonResultSet(response, "Organization", OrganizationInfo.class).getItems()) {
                    if (org.isValid()) {
                        organizations.add(org);
                    }
                }
                listener.onGetCareTeam(providers, organizations);
            }

            @Override
            public void onFailure(ServiceError error) {
                listener.onNotGetCareTeam();
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.setShowProgress(false);
        // GetCareTeam is sent with no extra parameters.
        task.callService("GetCareTeam", Session.getLocalUserIndex(), null);
    }

    /**
     * Loads the current patient's goals, leaving out those that can't be shown.
     *
     * @param goalType the kind of goals to load, or empty for all
     */
    public static void getGoals(String goalType, final GoalsListener listener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                List<Goal> goals = new ArrayList<>();
                // Set once any goal is dropped, so the listener knows some goals were left out,
                // even when the returned list is empty.
                boolean removedUnreadables = false;
                // Three goals named "Walk", "" and "Sleep" give a two-goal list with
                // removedUnreadables true.
                for (Goal goal : JsonUtil.fromJsonResultSet(response, "Goal", Goal.class).getItems()) {
                    if (goal.isReadable()) {
                        goals.add(goal);
                    } else {
                        removedUnreadables = true;
                    }
                }
                listener.onGetGoals(goals, removedUnreadables);
            }

            @Override
            public void onFailure(ServiceError error) {
                listener.onNotGetGoals();
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.setShowProgress(false);
        // A null or empty goal type sends no parameters; otherwise the type is the single
        // parameter.
        task.callService("GetGoals", Session.getLocalUserIndex(), StringHelper.isNullOrEmpty(goalType) ? null : new String[]{goalType});
    }
}
