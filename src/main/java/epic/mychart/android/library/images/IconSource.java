package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Something that supplies an icon to show for it.
 */
public interface IconSource {
    Drawable getIcon(Context context);
}
