package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Maps activity identifiers and deep links onto DeepLinkHandler access checks and intents.
 */
public class WPAPIActivity {

    /**
     * Returns the level of access the participant has for the desired activity.
     * @param identifier The identifying activity
     * @param person The participant the check access for
     */
    public static @NonNull WPAPIAccessResult accessResultForActivity(@NonNull WPAPIActivityIdentifier identifier, IWPPerson person) {
        // When StringHelper.isEmpty reports the URL empty, "" is passed instead, so the @NonNull
        // String overload never gets that raw value.
        return accessResultForActivity(StringHelper.isEmpty(identifier.deepLinkUrl()) ? "" : identifier.deepLinkUrl(), person);
    }

    /**
     * Creates an intent for the given activity, provided the correct level of access.
     * @param identifier The activity identifier to create the intent for
     * @param context The context creating the intent
     * @return Intent for the given activity.
     */
    public static @Nullable Intent makeIntentForActivity(@NonNull WPAPIActivityIdentifier identifier, Context context) {
        String deepLinkUrl = identifier.deepLinkUrl();

        // Only null is replaced with ""; any other value, empty or not, passes through unchanged.
        return makeIntentForActivity(deepLinkUrl == null ? "" : deepLinkUrl, context);
    }

    /**
     * Returns the level of access the participant has for the activity associated with the given deep link
     * @param deepLink The link to check access of
     * @param person The participant the check access for
     */
    public static @NonNull WPAPIAccessResult accessResultForActivity(@NonNull IWPDeepLink deepLink, IWPPerson person) {
        return accessResultForActivity(deepLink.getUrl(), person);
    }

    /**
     * Returns the level of access the participant has for the activity associated with the given deep link
     * @param deepLinkUrl The url of the link being checked
     * @param person The participant the check access for
     */
    public static @NonNull WPAPIAccessResult accessResultForActivity(@NonNull String deepLinkUrl, IWPPerson person) {
        // apiValue converts the handler's internal result into the public WPAPIAccessResult.
        return DeepLinkHandler.checkUrlAccess(deepLinkUrl, person).apiValue();
    }

    /**
     * Creates an intent for the given deep link, provided the correct level of access.
     * @param deepLink The link to create the intent for
     * @param context The context to create the intent with
     */
    public static @Nullable Intent makeIntentForActivity(@NonNull IWPDeepLink deepLink, Context context) {
        // Both deep link overloads pass null as the third argument and a new one-element option
        // set holding FromFeatureAndCodeModule.
        return DeepLinkHandler.getDeepLinkIntent(deepLink.getUrl(), context, null, new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }

    /**
     * Creates an intent for the given deep link, provided the correct level of access.
     * @param deepLinkUrl The url of link to create the intent for
     * @param context The context to create the intent with
     */
    public static @Nullable Intent makeIntentForActivity(@NonNull String deepLinkUrl, Context context) {
        // Builds the same arguments as the IWPDeepLink overload, so both overloads resolve a URL
        // the same way.
        return DeepLinkHandler.getDeepLinkIntent(deepLinkUrl, context, null, new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }


}
