package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Something that supplies an icon to show for it.
 */
public interface IconSource {
    Drawable getIcon(Context context);

    /** Where the icon's image is downloaded from, or null. */
    String getImageUrl();
}
