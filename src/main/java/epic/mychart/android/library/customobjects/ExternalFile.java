package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.File;

/**
 * A file in the app's external storage that other apps (e.g. an image cropper) are given access to.
 */
public class ExternalFile {
    private final String fileName;

    public ExternalFile(String fileName) {
        this.fileName = fileName;
    }

    /** @return the content Uri other apps can read and write the file through. */
    public Uri getUri(Context context) {
        File file = FileUtil.getFile(context, FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT, fileName);
        return FileProvider.getUriForFile(context, FileUtil.getFileProviderAuthority(context), file);
    }
}
