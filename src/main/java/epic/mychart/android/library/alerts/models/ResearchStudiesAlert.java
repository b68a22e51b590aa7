package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPJoinResearchStudiesAlert;

/**
 * Model representing ResearchStudies alert.
 */
public class ResearchStudiesAlert extends BaseAlert implements IWPJoinResearchStudiesAlert {

    //region Constructors
    public ResearchStudiesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }
    //endregion

    //region IAlert Overrides

    @Override
    public Intent createIntent(@NonNull Context context) {
        // N/A
        return null;
    }

    /**
     * createIntent always returns null for this alert, so a navigation attempt yields no intent.
     */
    @Override
    public boolean isNavigable() {
        return true;
    }

    @Override
    public boolean isAccountAlert() {
        return false;
    }

    /**
     * Returns whether or not the OP can navigate to the ResearchStudies feature.
     *
     * @return True if the OP should be able to navigate to the ResearchStudies feature.  False otherwise.
     */
    @Override
    protected boolean isFeatureEnabled() {
        return true;
    }

    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        int count = getCount();
        // count both selects the plural form and is the only format argument; there is no
        // patient-name variant.
        String displayString = context.getResources().getQuantityString(R.plurals.wp_alerts_researchstudy, count, count);
        return displayString;
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public int getIconResource() {
        // 0 is never a valid Android resource id, so this reports no icon resource; getIcon
        // likewise returns null.
        return 0;
    }
    //endregion

}
