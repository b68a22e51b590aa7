package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility that contains methods for validating Android network connection.
 */
public final class ConnectivityHelper {

    /**
     * @return The active network info, or null if there is none.
     */
    public static NetworkInfo getActiveNetworkInfo(Activity activity) {
        // The activity must be attached to a base context, or this lookup fails.
        ConnectivityManager connMgr = (ConnectivityManager) activity.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Either a missing service or no active network yields null.
        if (connMgr != null && connMgr.getActiveNetworkInfo() != null) {
            return connMgr.getActiveNetworkInfo();
        }

        return null;
    }

    /**
     * Checks whether or not the device is connected to a network.
     *
     * @param activity The activity that is making this check. Needed for access to the class context for system calls.
     *
     * @return True if the device is connected, and false otherwise.
     */
    public static boolean isConnected(Activity activity) {
        NetworkInfo networkInfo = getActiveNetworkInfo(activity);

        // Having network info is not enough; the network must also report itself as connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
