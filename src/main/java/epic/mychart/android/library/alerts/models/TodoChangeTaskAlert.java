package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPToDoChangeTaskAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Defines the todo change task alert.
 */
public class TodoChangeTaskAlert extends BaseAlert implements IWPToDoChangeTaskAlert {
    //region Constructor
    public TodoChangeTaskAlert(@NonNull DummyAlert dummyAlert) {
        super(dummyAlert);
    }
    //endregion

    //region BaseAlert Overrides
    @Override
    public Intent createIntent(@NonNull Context context) {
        // The context is built before the component lookup, and the patient access is looked up by
        // this alert's patient index in the session.
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(),
                Session.getUser(), Session.getPatientAccess(getPatientIndex()));
        IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        Intent intent = null;
        if(toDoComponentAPI != null) {
            // ToDo component SDK is available
            Fragment fragment = toDoComponentAPI.getCompletedToDoFragment(patientContext, context, true);
            intent = ComponentActivity.makeIntent(context, fragment);
        }
        return intent;
    }

    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        // The change count picks the plural form and is also the only format argument; for
        // example, 1 picks the singular form.
        int count = getTaskChangeCount();
        String displayString  = context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_pt, count, count);
        // The proxy wording replaces the default text and puts the nickname before the count.
        if (ActivityUtil.shouldShowPatientName(getPatient())) {// Proxy access
            displayString = context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_proxy, count, getPatient().getNickname(), count);
        }

        return displayString;
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_todo_changes;
    }

    @Override
    public boolean isNavigable() {
        return true;
    }

    /**
     * @return The number of changes to ToDo.
     */
    @Override
    public int getTaskChangeCount() {
        // This is the same number as getCount, so the displayed count and the interface value
        // always agree.
        return getCount();
    }

    @Override
    public boolean isAccountAlert() {
        return false;
    }

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }
    //endregion
}
