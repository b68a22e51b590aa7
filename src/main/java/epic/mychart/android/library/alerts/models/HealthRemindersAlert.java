package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPHealthRemindersAlert;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Model object representing Health Maintenance Reminders alert.
 */
public class HealthRemindersAlert extends BaseAlert implements IWPHealthRemindersAlert {
    //region Members
    private String healthReminderName;
    //endregion

    //region Constructors
    public HealthRemindersAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        // The name may be null or blank, and either one switches getDisplayString to the wording
        // that carries no name.
        healthReminderName = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
    }
    //endregion

    //region IAlert Overrides
    @Override
    public boolean isNavigable() {
        // This is hard-coded to false for every instance, whatever the session holds; createIntent
        // still returns an intent if it is called.
        return false;
    }

    @Override
    public String getHealthReminderName() {
        return healthReminderName;
    }

    @Override
    public boolean isAccountAlert() {
        return false;
    }

    /**
     * Returns whether or not the OP can navigate to the HealthRemindersList.
     *
     * @return True if the OP should be able to navigate to the HealthRemindersList.  False otherwise.
     */
    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public Intent createIntent(@NonNull Context context) {
        Intent intent;

        // The session may have no patient context, and that rules out the preventive care
        // destination.
        PatientContext patientContext = Session.getPatientContext();

        IPreventiveCareComponentAPI preventiveCareComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
        // The conditions short-circuit, so getPreventiveCareAccess runs only with a non-null
        // context and an available component.
        if (patientContext != null && preventiveCareComponentAPI != null && preventiveCareComponentAPI.getPreventiveCareAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            intent = BaseFeatureType.PREVENTIVE_CARE.getComponentIntent(context, patientContext);
        } else {
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            IToDoComponentAPI toDoComponentAPI = null;
            // The ToDo feature is only checked when the home page component is present but not accessible
            if (homePageComponentAPI != null && homePageComponentAPI.getHomePageAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
                toDoComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            }
            if (toDoComponentAPI != null && toDoComponentAPI.getToDoHistoryAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                intent = BaseFeatureType.TODO.getComponentIntent(context, patientContext);
            } else {
                // This is the fallback destination, and it is passed this alert so the activity is
                // built for it.
                intent = HealthAdvisoriesActivity.makeIntent(context, this);
            }
        }
        return intent;
    }

    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        int count = getCount();
        // Blank or whitespace-only names count as missing here, so a name of "  " uses the generic
        // wording.
        if (!StringUtils.isNullOrWhiteSpace(getHealthReminderName())) {
            String displayString = context.getResources().
                    getQuantityString(R.plurals.wp_alert_healthadvisory, count, getHealthReminderName(), count);
            // The patient-name variant replaces the string built above and adds the nickname
            // before the reminder name and count.
            if (ActivityUtil.shouldShowPatientName(getPatient())) {
                displayString = context.getResources().
                        getQuantityString(R.plurals.wp_alert_healthadvisory_pt, count, getPatient().getNickname(), getHealthReminderName(), count);
            }
            return displayString;
        } else {
            // The count is passed both to pick the plural form and as the only format argument;
            // for example, a count of 3 picks the plural form.
            String displayString = context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_2010, count, count);
            if (ActivityUtil.shouldShowPatientName(getPatient())) {
                displayString = context.getResources()
                        .getQuantityString(R.plurals.wp_alert_healthadvisory_pt_2010, count, getPatient().getNickname(), count);
            }
            return displayString;
        }
    }

    @Override
    public Bitmap getIcon() {
        // The bitmap comes from the health reminders list feature, while getIconResource returns a
        // separate drawable id.
        return BaseFeatureType.HEALTH_REMINDERS_LIST.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_healthadvisories;
    }
    //endregion

}
