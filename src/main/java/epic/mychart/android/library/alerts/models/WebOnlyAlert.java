package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

/**
 * Model representing WebOnly alert.
 */
public class WebOnlyAlert extends BaseAlert {

    //region Members
    private String label; // The link label of a web only link.
    private int itemCount; // The item count of a web only link.
    //endregion

    //region Constructors
    public WebOnlyAlert(@NonNull String label, int itemCount, int patientIndex) {
        // No DummyAlert backs this alert, so the inherited fields are assigned directly below.
        super(null);

        this.patientIndex = patientIndex;
        // count is always 1 regardless of itemCount; itemCount only selects the plural form of the
        // text.
        this.count = 1;
        this.alertType = AlertType.WEB_ONLY;
        // Integer.MIN_VALUE is the smallest int, so no other alert can have a lower priority
        // value.
        this.priority = Integer.MIN_VALUE;

        this.label = label;
        this.itemCount = itemCount;
    }
    //endregion

    //region IAlert Overrides

    @Override
    public Intent createIntent(@NonNull Context context) {
        // N/A
        return null;
    }

    @Override
    public boolean isNavigable() {
        return true;
    }

    @Override
    public boolean isAccountAlert() {
        return false;
    }

    /**
     * Returns whether or not the OP can navigate to the WebOnly feature.
     *
     * @return True if the OP should be able to navigate to the WebOnly feature.  False otherwise.
     */
    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        boolean enableWebOnlyJump = Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.WEB_ONLY_ALERT_JUMP);
        String displayString;
        // The label appears only for users with more than one patient or for proxy users; others
        // get fixed text with no label or count. The jump variants are used when
        // WEB_ONLY_ALERT_JUMP is available.
        if (Session.getPatientAccessCount() > 1 || Session.isProxyUser()) {
            // itemCount only chooses the plural form; the label is the sole format argument.
            displayString = context.getResources().getQuantityString(
                    enableWebOnlyJump ? R.plurals.wp_alert_webonly_pt_jump : R.plurals.wp_alert_webonly_pt, getItemCount(), getLabel());
        } else {
            displayString = context.getResources().getString(enableWebOnlyJump ? R.string.wp_alert_webonly_jump : R.string.wp_alert_webonly);
        }

        return displayString;
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.wp_alert_jump;
    }
    //endregion

    //region Getters
    /**
     * @return The link label of a web only link.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return The item count of a web only link.
     */
    public int getItemCount() {
        return itemCount;
    }
    //endregion

}
