package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A tile on the springboard.
 */
public interface SpringboardItem {
    String getTitle();

    Drawable getIcon(Context context);

    /**
     * @return the intent that opens this tile's feature, or null if it can't be opened.
     */
    Intent buildIntent(Context context);
}
