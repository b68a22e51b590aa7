package epic.mychart.android.library.springboard;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * A springboard tile defined by the server, shown only to patients it is visible for.
 */
public interface FeatureItem extends SpringboardItem {
    boolean isVisibleFor(IWPPatient patient);
}
