/*
 * Creates the app's notification channels and posts its notifications. The channel creators return
 * their channel id, so callers can pass the result straight in as a `channelId`. Each show method
 * builds a launch intent through `IntentFactory` and wraps it in an immutable `PendingIntent`
 * whose request code equals the notification id. It then hands that to `post`, which builds an
 * auto-cancelling notification in one shared group. `cancelLonelyGroupSummaries` and `logout`
 * clear notifications off the status bar.
 */
package epic.mychart.android.library.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.pushnotifications.NotificationActivity;

/**
 * Creates the app's notification channels and posts its notifications. A tap opens {@link NotificationActivity},
 * which hands on the intent the notification was made for.
 */
public final class NotificationUtil {
    /**
     * Key under which `showNotificationWithIntent` nests the caller's target intent inside the
     * launch intent.
     */
    public static final String EXTRA_LAUNCH_INTENT = "epic.mychart.android.library.utilities.NotificationUtil#launchintent";
    private static final String CHANNEL_GENERAL = "epic.mychart.android.library.general";
    private static final String CHANNEL_TODO = "epic.mychart.android.library.todo";
    private static final String CHANNEL_ARRIVAL = "epic.mychart.android.library.arrival";
    private static final String GROUP = "epic.mychart.android.library.notifications";
    /**
     * Fixed ids, so a new fitness notification replaces the previous one instead of stacking; 301
     * does the same for community updates.
     */
    private static final int FIT_NOTIFICATION_ID = 300;
    private static final int COMMUNITY_NOTIFICATION_ID = 301;

    private NotificationUtil() {
    }

    public static String createGeneralChannel(Context context) {
        return createChannel(context, CHANNEL_GENERAL, R.string.wp_notification_channel_general);
    }

    public static String createTodoChannel(Context context) {
        return createChannel(context, CHANNEL_TODO, R.string.wp_notification_channel_todo);
    }

    public static String createArrivalChannel(Context context) {
        return createChannel(context, CHANNEL_ARRIVAL, R.string.wp_notification_channel_arrival);
    }

    private static String createChannel(Context context, String id, int nameResId) {
        // Channels exist only from API 26; below that nothing is created, but the id is still
        // returned for the builder. Creating a channel whose id already exists keeps a single
        // channel and updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(id, context.getString(nameResId), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return id;
    }

    /** Posts a notification that opens the intent, through the notification screen, for the organization orgId. */
    public static void showNotificationWithIntent(Context context, int notificationId, String channelId, String orgId, Intent intent,
                                                  int pendingIntentFlags, String title, String message) {
        Intent launch = IntentFactory.createNotificationIntentForOrg(context, orgId, "");
        launch.putExtra(EXTRA_LAUNCH_INTENT, intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // `FLAG_IMMUTABLE` is OR'ed in so that no caller flags can make the intent mutable. Using
        // the notification id as the request code keeps the `PendingIntent`s of different
        // notifications apart.
        post(context, notificationId, channelId, title, message,
                PendingIntent.getActivity(context, notificationId, launch, pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE));
    }

    public static void showRemoteMessageNotification(Context context, String channelId, int notificationId, int pendingIntentFlags,
                                                     String title, String message, RemoteMessage remoteMessage) {
        Intent launch = IntentFactory.createNotificationIntent(context, remoteMessage);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        post(context, notificationId, channelId, title, message,
                PendingIntent.getActivity(context, notificationId, launch, pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE));
    }

    public static void showFitNotification(Context context, String message, String orgId) {
        Intent launch = IntentFactory.createNotificationIntentForOrg(context, orgId, "");
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null title makes `post` use the app's label; `FLAG_UPDATE_CURRENT` replaces the extras
        // of the pending intent from an earlier notification with the same id.
        post(context, FIT_NOTIFICATION_ID, createGeneralChannel(context), null, message,
                PendingIntent.getActivity(context, FIT_NOTIFICATION_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public static void showTrackMyHealthNotification(Context context, String message, String orgId) {
        showFitNotification(context, message, orgId);
    }

    /** Tells the user about connections added to or removed from the account's community. */
    public static void showCommunityUpdateNotification(Context context, String accountId, String addedOrgIds, String removedOrgIds,
                                                       String nickname, String newInfo, String newConnection) {
        // The "added" text is used only when both `addedOrgIds` and `newInfo` are non-empty.
        // Example: `addedOrgIds` "12" with an empty `newInfo` gives the "changed" text.
        String message = !StringHelper.isNullOrEmpty(addedOrgIds) && !StringHelper.isNullOrEmpty(newInfo)
                ? context.getString(R.string.wp_community_update_notification_added, nickname, newInfo)
                : context.getString(R.string.wp_community_update_notification_changed, nickname);
        // The launch targets the organization from `CustomStrings.getOrgId()`, not one taken from
        // the parameters.
        Intent launch = IntentFactory.createNotificationIntentForOrg(context, epic.mychart.android.library.general.CustomStrings.getOrgId(), "");
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        post(context, COMMUNITY_NOTIFICATION_ID, createGeneralChannel(context), null, message,
                PendingIntent.getActivity(context, COMMUNITY_NOTIFICATION_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** Removes group summaries left without any notification of their group. */
    public static void cancelLonelyGroupSummaries(Context context) {
        // `getActiveNotifications` exists only from API 23, so older devices skip the cleanup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        StatusBarNotification[] active = manager.getActiveNotifications();
        // Each summary is compared with every active notification; it is kept if any non-summary
        // notification other than itself shares its group key.
        for (StatusBarNotification summary : active) {
            if ((summary.getNotification().flags & android.app.Notification.FLAG_GROUP_SUMMARY) == 0) {
                continue;
            }
            boolean hasChild = false;
            for (StatusBarNotification other : active) {
                if (other != summary && summary.getGroupKey().equals(other.getGroupKey())
                        && (other.getNotification().flags & android.app.Notification.FLAG_GROUP_SUMMARY) == 0) {
                    hasChild = true;
                    break;
                }
            }
            if (!hasChild) {
                // Cancels by the tag and id the summary was posted with.
                manager.cancel(summary.getTag(), summary.getId());
            }
        }
    }

    /** Removes the notifications of the user signing out. */
    public static void logout(Context context) {
        // `cancelAll` removes every notification this app has posted, whichever show method
        // created it.
        NotificationManagerCompat.from(context).cancelAll();
    }

    private static void post(Context context, int id, String channelId, String title, String message, PendingIntent contentIntent) {
        // Uses the app's own icon, and `BigTextStyle` lets a long message expand. All
        // notifications share `GROUP`, and auto-cancel removes a notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setGroup(GROUP)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // notification permission not granted: nothing to show
        }
    }
}
