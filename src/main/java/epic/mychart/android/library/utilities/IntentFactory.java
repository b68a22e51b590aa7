package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.pushnotifications.NotificationActivity;

import java.util.Map;

/**
 * Factory for building Intents used commonly throughout the application.
 *
 */
public final class IntentFactory {

    /**
     * Creates the Intent used to send the user to another app to crop an image.
     * @param context Context used to launch the intent
     * @param externalFile The ExternalFile to crop
     * @param outputY The Y dimension of the output
     * @param outputX The X dimension of the output
     * @param oldExtFilesToDelete A mapping of content Uris to File objects (not used)
     * @param forResult Not used
     * @return the Intent used to send the user to another app to crop an image.
     */
    public static Intent createCropImageIntent(Context context, ExternalFile externalFile,
                                               int outputY, int outputX, Map<String, StoredFile> oldExtFilesToDelete,
                                               boolean forResult) {
        // Asks another app to crop the image to a square (1:1) of outputX by outputY pixels, saved
        // as JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(externalFile.getUri(context), "image/*");
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", "JPEG");
        // The output Uri is the input Uri, so the cropped result replaces the original content.
        intent.putExtra("output", externalFile.getUri(context));

        // The crop app needs write access to store its result at the shared Uri.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // setFlags replaces any flags already on the intent.
        intent.setFlags(flags);

        return intent;
    }

    public static Intent createNotificationIntent(Context context, RemoteMessage message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        // The extra key is a fixed string, and whatever reads it must use identical text.
        intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#remotemessage", message);
        return intent;
    }

    public static Intent createNotificationIntentForOrg(Context context, String orgId, String pnServer) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid", orgId);
        // An empty server is left off, so a reader finds the extra absent rather than empty.
        if(!StringHelper.isEmpty(pnServer)) {
            intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver", pnServer);
        }

        return intent;
    }

    /**
     * Creates an Intent to view the given Uri, with the mime type if one is given.
     * @param uri The Uri to view
     * @param mimetype The mime type of the data, may be empty
     * @return newIntent
     */
    public static Intent createViewFileIntent(Uri uri, String mimetype) {
        Intent newIntent = new Intent(Intent.ACTION_VIEW);

        // Without a mime type, the receiver works out the type from the Uri.
        if (!StringHelper.isEmpty(mimetype)) {
            newIntent.setDataAndType(uri, mimetype);
        }
        else {
            newIntent.setData(uri);
        }

        // Write permission is granted too, so the viewing app may change the file.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        newIntent.setFlags(flags);

        return newIntent;
    }
}
