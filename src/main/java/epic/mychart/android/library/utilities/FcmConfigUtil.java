package epic.mychart.android.library.utilities;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Finds the Firebase app push messages come through.
 */
public final class FcmConfigUtil {
    private FcmConfigUtil() {
    }

    /** The app's Firebase app, set up from its google-services values; null when the app has none. */
    public static FirebaseApp getMessagingApp(Context context) {
        List<FirebaseApp> apps = FirebaseApp.getApps(context);
        return apps.isEmpty() ? FirebaseApp.initializeApp(context) : apps.get(0);
    }
}
