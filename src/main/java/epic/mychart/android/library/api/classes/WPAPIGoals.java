package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateGoalsFragmentListener;
import epic.mychart.android.library.clinical.ClinicalService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.springboard.GoalsFragment;
import epic.mychart.android.library.utilities.ActivityUtil;

import java.util.List;

/**
 * Use this static class to interact with the Goals API.  You will only need to use this class if you are
 * showing a user's Goals.
 *
 * <b>Retrieving a Goals Fragment</b>
 *
 * A Goals Fragment can be retrieved through WPAPIGoals
 * by calling {@link #makeGoalsFragment(IWPOnCreateGoalsFragmentListener)}.
 *
 * If the user has Goals available, the listener's onCreated callback receives the Goals fragment.  If there are no
 * Goals available, onCreated is called with a null value.  If the user does not have the correct access or the
 * request fails, the listener's onFailed callback is called.
 *
 * <b>Setting up your Goals Button</b>
 *
 * Use {@link #accessResultForGoals()} to determine whether your own UI entry point for Goals should be shown.
 */

public class WPAPIGoals {

    /**
     * Private constructor to prevent external instantiation
     */

    private WPAPIGoals() {
        // private constructor
    }

    /**
     * Gets an access result for the Goals feature
     *
     * @return an access result for the Goals feature
     */
    public static WPAPIAccessResult accessResultForGoals() {
        // Checks run in order and the first failure wins, so login problems mask a missing server
        // update or missing security.
        if (!ActivityUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        if (!ClinicalService.isServerUpdated()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        if (!ClinicalService.hasGoalsSecurity()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;

    }

    /**
     * Creates a fragment that can be shown to the user as Goals and passes it to the listener. If there are no
     * Goals, null is passed; if the user does not have the correct access, onFailed is called.
     *
     * @param createGoalsListener a callback where the result of the Goals creation is passed and a Fragment
     *                            is returned, or an error is given
     */
    public static void makeGoalsFragment(@NonNull final IWPOnCreateGoalsFragmentListener createGoalsListener) {
        // The default branch handles MISSING_SECURITY, the only remaining value
        // accessResultForGoals can return.
        switch (accessResultForGoals()) {
            case ACCESS_ALLOWED:
                ClinicalService.getGoals("", new ClinicalService.GoalsListener() {
                    @Override
                    public void onGetGoals(List<Goal> goals, boolean removedUnreadables) {
                        // removedUnreadables is ignored. If every goal was removed as unreadable,
                        // the empty list still gives onCreated(null) rather than a failure.
                        if (goals.isEmpty()) {
                            createGoalsListener.onCreated(null);
                        } else {
                            GoalsFragment goalsFragment = GoalsFragment.newInstance(goals);
                            createGoalsListener.onCreated(goalsFragment);
                        }
                    }

                    @Override
                    public void onNotGetGoals() {
                        // Any server failure is reported as GENERIC_FAILURE.
                        createGoalsListener.onFailed(new WPAPIError("Server error occurs while getting goals", WPAPIErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                createGoalsListener.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                createGoalsListener.onFailed(new WPAPIError("Server not updated to use Goals feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
                break;
            default:
                createGoalsListener.onFailed(new WPAPIError("Goals security point is missing", WPAPIErrorType.MISSING_SECURITY));
        }
    }
}
