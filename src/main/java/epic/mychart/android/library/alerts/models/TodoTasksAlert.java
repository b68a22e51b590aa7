package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPTodoTasksAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Defines the todo tasks alert.
 */
public class TodoTasksAlert extends BaseAlert implements IWPTodoTasksAlert {
    //region Constructor
    public TodoTasksAlert(@NonNull DummyAlert dummyAlert) {
        super(dummyAlert);
    }
    //endregion

    //region BaseAlert Overrides
    @Override
    public Intent createIntent(@NonNull Context context) {
        // No access check is made here. The session's server, user and the patient access at this
        // alert's index are built into a fresh context on every call.
        return BaseFeatureType.TODO.getComponentIntent(context,
                ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getPatientAccess(getPatientIndex())));
    }

    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        int count = getCount();
        // The count selects the plural form and fills the only placeholder; the proxy form below
        // replaces it and adds the nickname first.
        String displayString = context.getResources().getQuantityString(R.plurals.wp_alert_todo_pt, count, count);
        if (ActivityUtil.shouldShowPatientName(getPatient())) {// Proxy access
            displayString = context.getResources().getQuantityString(R.plurals.wp_alert_todo_proxy, count, getPatient().getNickname(), count);
        }

        return displayString;
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public int getIconResource() {
        // No bitmap is provided by getIcon, so this drawable id is the only icon this alert
        // supplies.
        return R.drawable.branding_springboard_todo;
    }

    @Override
    public boolean isNavigable() {
        return true;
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
