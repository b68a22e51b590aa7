package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum BaseFeatureType {

    ;

    // static field of all the enum values as an EnumSet
    private static final EnumSet<BaseFeatureType> ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);

    // Icon Map
    private static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);


    /**
     * All subclasses must implement this to provide the icon used when no icon was loaded from the web server.
     *
     * @param context current context with which to load drawable resources.
     * @return the default icon to display for the current feature.
     */
    @Nullable
    public abstract Drawable getDefaultIcon(Context context);


    /**
     * Returns the {@link Bitmap} of this springboard icon. Bitmaps are
     * held in a static map.
     * @return The icon associated with this feature, or null if not specified
     */
    @Nullable
    public Bitmap getBitmap() {
        return WEB_ICON_MAP.get(this);
    }

    /**
     * Sets the {@link Bitmap} of this feature icon in a static map. This map
     * is used by {@link #getBitmap} and {@link #getIcon(Context)}.
     * @param img The icon associated with this feature
     */
    public void putWebIcon(@Nullable Bitmap img) {
        WEB_ICON_MAP.put(this, img);
    }

    /**
     * @return the icon to display for the current feature: the saved icon if there is one, otherwise the
     * default icon.
     */
    @Nullable
    public Drawable getIcon(Context context) {
        Drawable iconDrawable = null;
        Bitmap webIcon = getBitmap();

        // Get the user-customized icon defined on the web server, if there is one
        if (webIcon != null) {
            iconDrawable = new BitmapDrawable(context.getResources(), webIcon);
        }

        // Use default icon if there is no user-customized icon
        if (iconDrawable == null) {
            iconDrawable = getDefaultIcon(context);
        }

        return iconDrawable;
    }

    public abstract String getName(Context context);

    /**
     * Sets a custom springboard icon name. Values set here will be returned by {@link #getName(Context)}.
     * Passing null clears the custom name.
     */
    public abstract void setName(String name);

    /**
     * Returns the set of security points associated with this feature
     * @return set of security point strings
     */
    public abstract Set<String> getSecurityPointStrings();

    /**
     * All subclasses return an array of alert types associated with the feature. This array should contain all the alert types
     * which will contribute to the total number of alerts for the feature. Since there can be more than one alert for each
     * type, the number returned will be the sum total of alerts with a matching type.
     *
     * @return list of alert types
     */
    @Nullable public abstract AlertType[] getAlertTypes();

    public abstract boolean isServerSupported();

    /**
     * All subclasses must implement addToSpringboard to add their items to the springboard.
     *
     * @param featureString A string passed on to the feature.
     * @param featureItems A list into which SpringboardItems representing the features should be added.
     * @param alertCounts A map of alertTypeString->alertCount that can be queried for counts of each type.
     * @param featuresSubsumed A set into which all feature types which will be represented by this feature
     *                         should be added.
     */
    public abstract void addToSpringboard(String featureString, List<SpringboardItem> featureItems, Map<String, Integer> alertCounts, Set<BaseFeatureType> featuresSubsumed);


    /**
     * Subclasses should implement customizeFeatureString if the subclass feature can be customized on the WP.
     * @return The string used to customize the feature on WP, null or empty if the feature is incompatible with customization
     */
    public abstract String customizeFeatureString();

    /**
     * @return True if the feature is supported by the customer and has proper security, false otherwise.
     */
    public boolean isFeatureEnabled() {
        return isFeatureEnabled(Session.getCurrentPerson());
    }

    /**
     * @return True if the feature is supported by the customer and has proper security for the user specified, false otherwise.
     */
    public boolean isFeatureEnabled(IWPPerson user) {
        return isServerSupported() && isSecurityEnabled(user);
    }


    /**
     * Returns whether the current user has security for this feature
     * @return whether the current user has security for this feature
     */
    public boolean isSecurityEnabled() {
        return isSecurityEnabled(Session.getCurrentPerson());
    }

    public boolean isComponentFeature() {
        return false;
    }

    public boolean isComponentFeature(String data) {
        return isComponentFeature();
    }

    public Intent getComponentIntent(Context context, PatientContext currentPracticeSession) {
        return null;
    }

    public Intent getComponentIntent(Context context, PatientContext currentPracticeSession, String patientId) {
        return getComponentIntent(context, currentPracticeSession);
    }

    public void modifyIntent(Intent intent, Context context) {

    }

    public abstract Class<? extends AppCompatActivity> getActivityClass();

    public String getActivityDescriptor() {
        return null;
    }
    /**
     * Returns whether this feature can be displayed based on the security that the user has.
     * @param person The user to check the feature against
     * @return Whether the feature should be enabled (i.e. displayed to the user)
     */
    public boolean isSecurityEnabled(IWPPerson person) {
        Set<String> securityPoints = getSecurityPointStrings();
        for (String securityPoint : securityPoints) {
            if (Session.personHasCategory(securityPoint, person)) {
                return true;
            }
        }
        return securityPoints.isEmpty();
    }

  public int makeBadgeNum(Map<String, Integer> alertCounts) {
        int total = 0;
        if (this.getAlertTypes() != null) {
            for (AlertType alertType : this.getAlertTypes()) {
                if (alertType != null) {
                    if (!alertType.equals(AlertType.NONE)) {
                        if (alertCounts.containsKey(alertType.getTypeString())) {
                            Integer numUnreadAlertsForType = alertCounts.get(alertType.getTypeString());
                            total += (numUnreadAlertsForType == null) ? 0 : numUnreadAlertsForType;
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Returns the features of the given set that are supported by the server.
     * @return the server-supported features
     */
    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> in) {
        Set<BaseFeatureType> out = new HashSet<>(in.size());
        for (BaseFeatureType type : in) {
            if (type.isServerSupported()) {
                out.add(type);
            }
        }
        return out;
    }

    /**
     * Filter the feature set for available features on the backend as well as whether or not a specific user is actually allowed access
     * to these features
     */
    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient user, Set<BaseFeatureType> in) {
        Set<BaseFeatureType> out = new HashSet<>(in.size());
        for (BaseFeatureType type : in) {
            if (type.isFeatureEnabled(user)) {
                out.add(type);
            }
        }
        return out;
    }

    /**
     * Returns the feature types in springboard order.
     */
    public static List<BaseFeatureType> getAllTypesInOrder() {
        return Arrays.asList(
                TEST_RESULTS_LIST,
                MESSAGES_LIST,
                APPOINTMENTS_LIST,
                COVID_STATUS,
                SCHEDULE_APPOINTMENT,
                WEB_SCHEDULE_APPOINTMENT,
                MEDICATIONS_LIST,
                TODO,
                ONMYWAY,
                MY_DOCUMENTS,
                HEALTH_REMINDERS_LIST,
                HEALTH_SUMMARY,
                BILLING_ACCOUNTS_LIST,
                PREMIUM_BILLING,
                PATIENT_ESTIMATES,
                LETTERS,
                QUESTIONNAIRES,
                TRACK_MY_HEALTH,
                SHARE_EVERYWHERE,
                INSURANCE_LEGACY,
                QUICKSCHEDULE,
                EVISIT,
                SYMPTOMCHECKER,
                EDUCATION

        );
    }

    /**
     * Creates a map from the customization string of each customizable feature to that feature.
     *
     * NOTE: not all features are customizable from the WP; features with no customization string are left out.
     */
    public static Map<String, BaseFeatureType> getAllCustomFeatureMap() {
        Map<String, BaseFeatureType> allFeatureTypes = new HashMap<>();
        for (BaseFeatureType type : BaseFeatureType.values()) {
            String customizableString = type.customizeFeatureString();
            if (!StringHelper.isEmpty(customizableString)) {
                allFeatureTypes.put(customizableString, type);
            }
        }
        return allFeatureTypes;
    }

    /**
     * Parses and returns the CSN associated to the "nowencountercsn" query parameter on the web feature
     * @return the CSN associated with the webfeature, null if the CSN does not exist
     */
    private static String getNowEncounterCSN(String webFormat) {
        String parsedcsn = null;
        int startIndex = webFormat.toLowerCase().indexOf("nowencountercsn=");
        if (startIndex >= 0) {
            String nowEncounterCSNOnward = webFormat.substring(startIndex);
            // parse out the following query parameters just to make sure we only get the CSN value itself!
            parsedcsn = nowEncounterCSNOnward.split("&")[0];
            try {
                parsedcsn = parsedcsn.split("=")[1];
            }
            catch (ArrayIndexOutOfBoundsException ae) {
                parsedcsn = null;
            }
        }
        return parsedcsn;
    }

    /* Builds an encounter context for the given CSN from the organization, user and patient
    * of the given patient context.
    * */
    @NonNull
    private static EncounterContext getEncounterContext(PatientContext currentPracticeSession, String csn) {
        return ContextProvider.getInstance()
                .createBedsideContext(currentPracticeSession.getOrganization(),
                        currentPracticeSession.getUser(),
                        currentPracticeSession.getPatient(), csn);
    }

    /**
     * @return a copy of the set of all features.
     */
    public static Set<BaseFeatureType> getFeatureSet() {

        return EnumSet.copyOf(ALL_FEATURES);
    }

    /**
     * Returns a set of the security point strings passed in.
     * @param securityPoints security points to convert to a set of security points
     * @return set of security point strings
     */
    @NonNull
    private static Set<String> getSecurityPoints(String ...securityPoints) {
        Set<String> points = new HashSet<>();
        Collections.addAll(points, securityPoints);

        return points;
    }

    /**
     * @return true if this feature's activity descriptor is in the given list, false otherwise
     */
    static boolean isFeatureFiltered(BaseFeatureType featureType, List<String> appsToIgnore) {
        boolean shouldSkip = false;

        if(appsToIgnore != null && featureType.getActivityDescriptor() != null && appsToIgnore.contains(featureType.getActivityDescriptor())) {
            shouldSkip = true;
        };

        return shouldSkip;
    }

    /**
     * Transfers serializable information about how to manage the web component from the current Bundle object
     * to the new Bundle object that is about to be launched
     * @param currentArgs the Bundle that contains information about how the Activity we are currently on is being managed
     * @param newArgs the Bundle that is about to be launched
     * @return the new bundle that will be launched
     */
    @NonNull
    public static Bundle mergeExistingWebManagerArgsIntoNewBundle(Bundle currentArgs, Bundle newArgs) {
        newArgs.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", currentArgs.getSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS"));
        newArgs.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", currentArgs.getBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS"));

        return newArgs;
    }

    /**
     * Clears the contents of {@link #WEB_ICON_MAP} and resets all feature names to null.
     */
    public static void resetAllFeatures() {
        WEB_ICON_MAP.clear();
        for (BaseFeatureType feature : EnumSet.allOf(BaseFeatureType.class)) {
            feature.setName(null);
        }
    }

    /**
     * Determines whether or not the page needs the user info displayed in the title bar
     *
     * @param url Url of the web page to be navigated to
     * @return true if ?showUserInfoInTitleBar=1, false otherwise
     */
    private static boolean shouldShowUserInfoInTitleBar(String url) {
        if (url == null) {
            return false;
        }

        String showUserInfoInTitleBar = Uri.parse(url).getQueryParameter("showUserInfoInTitleBar");

        if (StringHelper.isEmpty(showUserInfoInTitleBar)) {
            return false;
        }

        // Return whether or not the received value corresponds to 1, which signifies true.
        return "1".equals(showUserInfoInTitleBar);
    }
}
