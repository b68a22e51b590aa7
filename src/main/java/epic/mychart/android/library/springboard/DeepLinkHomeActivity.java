package epic.mychart.android.library.springboard;

import android.os.Bundle;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.general.DeepLinkHandler;

/**
 * The springboard home screen opened to run a deep link (passed in EXTRA_DEEP_LINK) on top of it.
 */
public class DeepLinkHomeActivity extends MainActivity {
    public static final String EXTRA_DEEP_LINK = "DeepLinkHomeActivity.EXTRA_DEEP_LINK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Object deepLink = extras == null ? null : extras.get(EXTRA_DEEP_LINK);
        if (savedInstanceState == null && deepLink instanceof IDeepLink) {
            DeepLinkHandler.Companion.executeDeepLink(this, (IDeepLink) deepLink);
        }
    }
}
