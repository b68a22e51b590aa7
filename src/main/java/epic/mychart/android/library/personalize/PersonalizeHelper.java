package epic.mychart.android.library.personalize;

import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.utilities.Session;

/**
 * Whether the accounts can be personalized (name, photo and colour) on the current server.
 */
public final class PersonalizeHelper {
    private PersonalizeHelper() { }

    public static boolean isPersonalizeEnabled() {
        return Session.getServer() != null && Session.getServer().isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION);
    }
}
