/*
 * Keeps per-account community state and tells the rest of the app when it changes. Connections
 * marked new live in a SharedPreferences file whose name ends with the signed-in account id, so
 * each account on the device sees only its own keys; setConnectionNew writes that file and
 * getOrgIds reads its keys back. Changes are announced through LocalBroadcastManager, so only
 * receivers registered in this app process get the connection-update and data-refresh intents,
 * found by the action and extra constants declared here. The feature checks ask the current
 * Session, and loadOrgIcon fetches a logo off the main thread and sets it back on it.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Community (linked organizations) support: the connections kept on the device and the broadcasts about them.
 */
public final class CommunityUtil {
    /**
     * The action and extra names are public so receivers can register for the broadcasts sent
     * below and read their extras by the same keys.
     */
    public static final String ACTION_COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE";
    public static final String ACTION_COMMUNITY_DATA_REFRESH = "epic.mychart.android.library.utilities.COMMUNITY_DATA_REFRESH";
    public static final String EXTRA_ADDED_ORG_IDS = "epic.mychart.android.library.utilities.CommunityUtil#added";
    public static final String EXTRA_REMOVED_ORG_IDS = "epic.mychart.android.library.utilities.CommunityUtil#removed";
    public static final String EXTRA_REFRESH_INFO = "epic.mychart.android.library.utilities.CommunityUtil#refreshinfo";

    /** The user's consent to community data sharing, as the server reports it. */
    public enum CommunityConsentStatus {
        /**
         * Only one constant is declared, so getEnum returns NoStatus for any value passed to it.
         */
        NoStatus(0);

        private final int value;

        CommunityConsentStatus(int value) {
            this.value = value;
        }

        /**
         * Linear search over values(); a value that matches no constant falls back to NoStatus
         * rather than null, so callers need no null check.
         */
        public static CommunityConsentStatus getEnum(int value) {
            for (CommunityConsentStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return NoStatus;
        }
    }

    private CommunityUtil() {
    }

    /**
     * Each check asks Session for one feature flag; nothing is cached here, so the answer follows
     * whatever Session holds at the time of the call.
     */
    public static boolean isCommunityEnabled() {
        return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED);
    }

    public static boolean isCommunityManageSupported() {
        return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS);
    }

    public static Intent getCommunityIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        Intent intent = new Intent(context, WebCommunityManageMyAccountsActivity.class);
        // The update context travels as its getValue() string under the key
        // communityUpdateContextURL, and whatever reads it must use that exact key.
        intent.putExtra("communityUpdateContextURL", updateContext.getValue());
        return intent;
    }

    /** The preferences holding the connections marked new: connection key to its text. */
    public static String getPreferencesName() {
        return "epic.mychart.android.library.utilities.CommunityUtil#" + Session.getUserAccountId();
    }

    public static List<String> getOrgIds(Context context) {
        // Returns a fresh list of the stored keys, so callers may change it without touching the
        // preferences; the order is whatever the map's key set gives, not sorted.
        return new ArrayList<>(prefs(context).getAll().keySet());
    }

    /** Marks the connection key as new (with its text), or clears the mark. */
    public static void setConnectionNew(Context context, boolean isNew, String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the change
        // because SharedPreferences updates its in-memory copy first; removing a key that was
        // never marked leaves the file as it was.
        SharedPreferences.Editor editor = prefs(context).edit();
        if (isNew) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    public static String getRefreshTimestamp() {
        // Wall-clock milliseconds written as a decimal string, e.g. a 13-digit count, so later
        // timestamps compare as larger numbers once parsed.
        return String.valueOf(System.currentTimeMillis());
    }

    public static void broadcastRefreshInfo(Context context, CommunityDataSourceRefreshView.CommunityDataRefreshInfo info) {
        Intent intent = new Intent(ACTION_COMMUNITY_DATA_REFRESH);
        // The info object goes in as an intent extra; a local broadcast stays inside this process,
        // so receivers get it back through getExtra with EXTRA_REFRESH_INFO.
        intent.putExtra(EXTRA_REFRESH_INFO, info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastCommunityUpdate(Context context, String addedOrgIds, String removedOrgIds) {
        Intent intent = new Intent(ACTION_COMMUNITY_CONNECTION_UPDATE);
        // Both id lists travel as plain strings; a null argument reaches receivers as null from
        // getStringExtra.
        intent.putExtra(EXTRA_ADDED_ORG_IDS, addedOrgIds);
        intent.putExtra(EXTRA_REMOVED_ORG_IDS, removedOrgIds);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Shows the organization's logo, loaded in the background, in the view. */
    public static void loadOrgIcon(Activity activity, OrganizationInfo info, ImageView view) {
        String url = info.getLogoUrl();
        // A null or empty logo URL leaves the view as it is and starts no work.
        if (StringHelper.isNullOrEmpty(url)) {
            return;
        }
        // The handler is bound to the main looper because only the main thread may touch the
        // ImageView.
        Handler main = new Handler(Looper.getMainLooper());
        // Download and decoding run on a new single-thread executor, so the calling thread is
        // never blocked by the network.
        Executors.newSingleThreadExecutor().execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode; then nothing is posted and
                // the view keeps its current image.
                if (bitmap != null) {
                    main.post(() -> {
                        // The activity may have finished while the download ran, so the bitmap is
                        // dropped in that case instead of being set on a view of a finishing
                        // screen.
                        if (!activity.isFinishing()) {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            } catch (Exception ignored) {
                // the logo is optional: the name is shown without it
            }
        });
    }

    /**
     * Every read and write goes through this, so they all share the per-account file; MODE_PRIVATE
     * keeps it readable by this app only.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }
}
