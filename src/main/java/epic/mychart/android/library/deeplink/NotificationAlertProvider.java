/*
 * Supplies the alert that a push notification deep link shows when it belongs to another
 * organization than the current one. The dialog offers to log out. Accepting queues the
 * notification's organization ID and then logs out; canceling does nothing.
 */
package epic.mychart.android.library.deeplink;

import android.content.Context;
import android.content.DialogInterface;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.pushnotifications.NotificationQueue;
import epic.mychart.android.library.utilities.ActivityUtil;

/**
 * Alerts for a push notification deep link: one for another organization than the current one offers to log out,
 * keeping the notification's organization for the next login.
 */
public class NotificationAlertProvider implements IDeepLinkAlertProvider {
    /**
     * Organization the notification belongs to, fixed at construction.
     */
    private final String orgId;

    public NotificationAlertProvider(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public void showMismatchedOrgAlert(final Context context, IDeepLink deepLink) {
        // Title and positive button IDs of 0 make DialogHelper show no title and the default OK
        // button; the dialog stays cancelable.
        DialogHelper.showMessageDialog(context, 0, R.string.wp_pn_wrong_org_logout_android, 0, android.R.string.cancel, true,
                new DialogHelper.DialogCallback2() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // Queued before logout starts, so the ID is already stored when logout
                        // runs.
                        NotificationQueue.getInstance().enqueue(orgId);
                        ActivityUtil.logout(context, false, false);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                    }
                });
    }
}
