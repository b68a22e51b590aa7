package androidx.viewbinding;

import android.view.View;

/** Stand-in for androidx.viewbinding's ViewBinding (not served by the registry): a generated layout binding. */
public interface ViewBinding {
    View getRoot();
}
