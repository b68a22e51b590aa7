package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.appointments.Models.FeatureDetails;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.images.IconSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomFeature extends BaseSpringboardItem implements IParcelable, FeatureItem, IconSource, IExtensibilityWebServiceListener
{

    /**
     * Fields must be read in exactly the order writeToParcel writes them, and the superclass state
     * comes first on both sides; moving, adding or dropping one read shifts every value after it.
     */
    protected CustomFeature(Parcel in)
    {
        super(in);
        url = in.readString();
        String typeString = in.readString();
        featureType = WPFeatureType.valueOf(typeString);
        packageName = in.readString();
        className = in.readString();
        securityPoints = in.createStringArrayList();
        allowedHosts = in.createStringArrayList();
        imageVersion = in.readInt();
        imageUrl = in.readString();
        details = in.readString();
        imageLabel = in.readString();
        webModeUrl = in.readString();
        // A null activityType is written as an empty string, so a blank name here means none;
        // BaseFeatureType.valueOf("") would throw, which is why the read is guarded.
        String activityTypeName = in.readString();
        if(!StringUtils.isNullOrWhiteSpace(activityTypeName))
        {
            activityType = BaseFeatureType.valueOf(activityTypeName);
        }
        isHidden = in.readByte() != 0;
        fdiId = in.readString();
        // readBooleanArray needs an array of the same length as the one written, which is one
        // element here.
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        fdiFlag = boolArray[0];
        // resolvedType and launchMode are always written by name and parsed back with valueOf, so
        // both must be non-null when parcelling, and a name that is not a constant throws.
        resolvedType = WPFeatureType.valueOf(in.readString());
        launchMode = GetExtensibleLinkResponse.LaunchMode.valueOf(in.readString());
        extras = (HashMap<String, String>)in.readSerializable();
        fdiLabel = in.readString();
        fdiSource = in.readString();
        fdiNote = in.readString();
        appStoreUrl = in.readString();
        fdiTarget = in.readString();
        fdiRef = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(featureType.name());
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeStringList(securityPoints);
        dest.writeStringList(allowedHosts);
        dest.writeInt(imageVersion);
        dest.writeString(imageUrl);
        dest.writeString(details);
        dest.writeString(imageLabel);
        dest.writeString(webModeUrl);
        if(activityType != null)
        {
            dest.writeString(activityType.name());
        }
        else
        {
            dest.writeString("");
        }
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(fdiId);
        dest.writeBooleanArray(new boolean[] {fdiFlag});
        dest.writeString(resolvedType.name());
        dest.writeString(launchMode.name());
        dest.writeSerializable(extras);
        dest.writeString(fdiLabel);
        dest.writeString(fdiSource);
        dest.writeString(fdiNote);
        dest.writeString(appStoreUrl);
        dest.writeString(fdiTarget);
        dest.writeString(fdiRef);
    }

    public static final Parcelable.Creator<CustomFeature> CREATOR = new Parcelable.Creator<CustomFeature>()
    {
        @Override
        public CustomFeature createFromParcel(Parcel in)
        {
            return new CustomFeature(in);
        }

        @Override
        public CustomFeature[] newArray(int size)
        {
            return new CustomFeature[size];
        }
    };

    // The various types of features that a custom feature item can be.
    public enum WPFeatureType
    {
        APP(0),
        WEB(1),
        STANDARD(2),
        INTERNAL(3),
        FDI(4),
        CONTEXTUAL_FDI(5),
        WEB_MODE_JUMP(6),
        EPIC_HTTP_JUMP(7),
        UNKNOWN(-1);

        private int mValue;

        WPFeatureType(int value)
        {
            this.mValue = value;
        }

        /**
         * Linear search; values with no constant, for example 9, map to UNKNOWN, as does -1.
         */
        public static WPFeatureType getEnum(int value)
        {
            for(WPFeatureType type : values())
            {
                if(type.getValue() == value)
                {
                    return type;
                }
            }

            return UNKNOWN;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    /**
     * The interface that allows an {@link Activity} to receive the {@link CustomFeature#launchWithListener} callback.
     */
    public interface FeatureCallback
    {
        /**
         * This method is called when feature launch flow is finished.
         * Activity can do anything to cleanup after feature launch.
         */
        void onSuccess();

        /**
         * This method is declared in order to be able to
         * cleanup anything that need to be cleaned.
         *
         * @param showErrorMessage A boolean value to decide if we need to show an error message
         *                         1) If "true", we will have to show an error message to the user and stop the user from proceeding with the process.
         *                         2) If "false", we will allow the user to to proceed with the current process.
         */
        void onFinished(boolean showErrorMessage);
    }

    private String url;
    private WPFeatureType featureType = WPFeatureType.UNKNOWN;
    private String imageUrl;
    private String imageLabel;
    private String details;
    private String webModeUrl;

    private int imageVersion;

    /**
     * The bitmap, when present, takes priority over the installed app's icon in getIcon.
     */
    private Bitmap bitmap = null;
    private Drawable iconDrawable = null;
    private boolean iconSet = false;
    private BaseFeatureType activityType;
    private boolean isHidden;
    private String fdiId;
    private boolean fdiFlag;
    // Provides the label for the FDI item
    private String fdiLabel;
    // Provides the source for the FDI item
    private String fdiSource;
    // Provides the note for the FDI item
    private String fdiNote;
    // Provides the app store url for the FDI item
    private String appStoreUrl;
    // Provides the target for the FDI item
    private String fdiTarget;
    // Provides the fdi ref for this contextual link
    private String fdiRef;


    private String packageName = "";
    private String className = "";
    // The security points that decide whether this resource is visible to a patient
    private final ArrayList<String> securityPoints;
    private ArrayList<String> allowedHosts = new ArrayList<>();
    private boolean isWebRtc;
    private boolean showWebRtcWarning;

    // The type of resolved resource for FDI.
    private WPFeatureType resolvedType = WPFeatureType.UNKNOWN;
    private GetExtensibleLinkResponse.LaunchMode launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;
    // The extras for opening an app that will be passed when creating the intent.
    private HashMap<String, String> extras = new HashMap<>();

    private FeatureCallback callback;
    private Activity activity;
    private boolean showPopup;

    /**
     * Both lists start empty, so they are never null for an object built here.
     */
    public CustomFeature()
    {
        super("", 0); // Initialize our base items
        securityPoints = new ArrayList<>(0);
        allowedHosts = new ArrayList<>(0);
    }

    public void setImageUrl(String url)
    {
        imageUrl = url;
    }

    public String getImageLabel()
    {
        return imageLabel;
    }

    public void setImageLabel(String label)
    {
        imageLabel = label;
    }

    private void setImageVersion(int version)
    {
        imageVersion = version;
    }

    public void setFdiInfo(String id, boolean filter)
    {
        fdiId = id;
        fdiFlag = filter;
    }

    private void setLaunchMode(GetExtensibleLinkResponse.LaunchMode linkLaunchMode)
    {
        launchMode = linkLaunchMode;
    }

    /**
     * Null is ignored, and hosts are added to the existing list rather than replacing it.
     */
    private void setAllowedHosts(List<String> hosts)
    {
        if(hosts != null)
        {
            allowedHosts.addAll(hosts);
        }
    }

    private void setAppStoreUrl(String appStorUrl)
    {
        appStoreUrl = appStorUrl;
    }

    private void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * Sets whether or not WebRTC alert is shown before launching the webview
     * @param isShown The boolean value to check if WebRTC alert is shown
     */
    public void setShowWebRtcWarning(boolean isShown)
    {
        showWebRtcWarning = isShown;
    }

    /**
     * Sets the webRTC flag, used to tell whether or not this webview is webRTC or not
     * @param isWebRtc The boolean value if the webview is webRTC or not
     */
    public void setIsWebRtc(boolean isWebRtc)
    {
        this.isWebRtc = isWebRtc;
    }

    /**
     * Parses the list of security points from a string.
     *
     * @param securityPoints Security points to parse.
     */
    private void addSecurityPoints(String securityPoints)
    {
        // Read in the various security points associated with this resource
        String[] points = securityPoints.split(",");
        for(String point : points)
        {
            if(StringUtils.isNullOrWhiteSpace(point))
            {
                continue;
            }

            this.securityPoints.add(point.trim());
        }
    }

    /**
     * Adds the allowed hosts derived from the given web resource URL.
     *
     * @param string The URL to take allowed hosts from.
     */
    private void addUrlParams(String string)
    {
        UrlHelper.addAllowedHostsFrom(string, allowedHosts);
    }

    private void addAllowedHosts(String hosts)
    {
        // This property list should be split by a comma
        String[] eachHost = hosts.split(",");
        for(String host : eachHost)
        {
            if(!StringUtils.isNullOrWhiteSpace(host))
            {
                allowedHosts.add(host.trim());
            }
        }
    }

    /**
     * Lets you checked if the activity associated with this feature should be hidden.
     *
     * @return A boolean representing if the activity associated with this feature should be hidden.
     */
    public boolean isHidden()
    {
        return isHidden;
    }

    /**
     * Gets the generic (BaseFeatureType) type of activity.
     *
     * @return the generic type of activity.
     */
    public BaseFeatureType getActivityType()
    {
        return activityType;
    }

    public String getDetails()
    {
        return details;
    }

    /**
     * Returns null for a blank or unrecognised name; a STANDARD feature without an activity type
     * is invalid.
     */
    private static BaseFeatureType findActivityType(String type)
    {
        if(!StringUtils.isNullOrWhiteSpace(type))
        {
            final BaseFeatureType resolvedType = BaseFeatureType.getAllCustomFeatureMap().get(type);
            if(resolvedType != null)
            {
                return resolvedType;
            }
        }
        return null;
    }


    /**
     * The type of the resource associated with a deep link. This is only valid for FDI links.
     *
     * @param type the type of resource
     */
    private void setDeepLinkResolvedType(final WPFeatureType type)
    {
        resolvedType = type;
    }

    private void clearDeepLinkResolvedType()
    {
        resolvedType = WPFeatureType.UNKNOWN;
    }

    /**
     * Sets the uri for this resource.
     *
     * @param uri The resource URL.
     */
    public void setUrl(String uri)
    {
        url = uri;
    }


    /**
     * Points containing "deny" in any case are deny entries; all others grant. Example: points "A"
     * and "A_DENY" show the feature only to a patient with category A who lacks A_DENY. Categories
     * are compared in US upper case.
     */
    @Override
    public boolean isVisibleFor(IWPPatient patient)
    {
        // If there are no security points, then it will always be visible
        if(securityPoints.isEmpty())
        {
            return true;
        }

        // Stores the whitelisted and blacklisted security points into 2 separate lists
        final ArrayList<String> whiteList = new ArrayList<>();
        final ArrayList<String> blackList = new ArrayList<>();
        for(String securityPoint : securityPoints)
        {
            if(securityPoint.toLowerCase().contains("deny"))
            {
                blackList.add(securityPoint);
            }
            else
            {
                whiteList.add(securityPoint);
            }
        }

        // Without whitelisted points the feature is visible unless a blacklisted point matches
        boolean isVisible = whiteList.size() == 0;
        for(String secPoint : whiteList)
        {
            // If the patient has any of the whitelisted categories, then give access to the feature
            if(Session.patientHasCategory(StringHelper.toUpperCaseUs(secPoint), patient))
            {
                isVisible = true;
                break;
            }
        }

        // If the patient is blacklisted for the feature, then deny access even if a whitelist entry passes
        for(String secPoint : blackList)
        {
            if(Session.patientHasCategory(StringHelper.toUpperCaseUs(secPoint), patient))
            {
                isVisible = false;
                break;
            }
        }
        return isVisible;
    }

    /**
     * Sets the type of resource this feature links to.
     *
     * @param type The resource type
     */
    public void setType(WPFeatureType type)
    {
        featureType = type;
    }

    public WPFeatureType getType()
    {
        return featureType;
    }

    public String getFdiNote()
    {
        return fdiNote;
    }

    public String getFdiRef() { return fdiRef; }

    public boolean isFdiFlag()
    {
        return fdiFlag;
    }


    public String getFdiId()
    {
        return fdiId;
    }

    public String getFdiLabel()
    {
        return fdiLabel;
    }

    public String getFdiSource()
    {
        return fdiSource;
    }

    public String getFdiTarget()
    {
        return fdiTarget;
    }

    /**
     * Returns null for STANDARD, UNKNOWN, an INTERNAL class that cannot be found, and FDI features
     * whose resolved type is not WEB or APP.
     */
    @Override
    public Intent buildIntent(Context context)
    {
        Intent launchIntent = null;
        switch(featureType)
        {
            case WEB:
                launchIntent = buildWebIntent(context);
                break;

            case APP:
                launchIntent = buildAppIntent(context);
                break;

            case INTERNAL:
                try
                {
                    // Loads the class named packageName + "." + className by reflection; if it is
                    // not found the intent stays null.
                    launchIntent = new Intent(context, Class.forName(packageName + "." + className));
                }
                catch(ClassNotFoundException ignored) { }
                break;

            case WEB_MODE_JUMP:
                launchIntent = buildWebModeIntent(context);
                break;

            // The route is taken from url before the title is appended. The appended title is
            // stored back into the url field, so it stays in the field and in any later parcel.
            case EPIC_HTTP_JUMP:
                // Intents for this feature are handled by the DeepLinkHandler
                BaseFeatureType deepLinkType = DeepLinkRouter.featureFromUrl(url);
                // Append the title to the link
                url += "&title=" + getTitle();
                launchIntent = DeepLinkHandler.createIntent(context, deepLinkType, new DeepLink(url));
                break;

            case FDI:
            case CONTEXTUAL_FDI:
                // Shares the same way to build up the intent based on the type
                switch(resolvedType)
                {
                    case WEB:
                        launchIntent = buildWebIntent(context);
                        break;
                    case APP:
                        launchIntent = buildAppIntent(context);
                        break;
                }

                break;
        }

        return launchIntent;
    }

    public void launch(Activity activity, List<ExtensibilityContextEntry> contextList, OrganizationInfo currentOrgForContext)
    {
        launchWithListener(activity, contextList, currentOrgForContext, null);
    }

    public void launchWithListener(Activity activity, List<ExtensibilityContextEntry> contextList, OrganizationInfo currentOrgForContext, FeatureCallback callback)
    {
        launchWithPopupOption(activity, contextList, currentOrgForContext, callback, false);
    }

    /**
     * Launches a Custom Feature
     *
     * @param activity Parent's activity
     * @param contextList List of extensibility context entries, such as the currently selected organization, if applicable
     * @param currentOrgForContext The current context organization, if applicable
     * @param callback Provides the callback for the launch flow, may be null
     *  @param showPopup A boolean value of whether or not we show an educational popup prompting the user that they are leaving the MyChart to a WebView or not
     *  1) If true, we will show an educational popup.
     *  2) If false, we will NOT show an educational popup
     */
    public void launchWithPopupOption(Activity activity, List<ExtensibilityContextEntry> contextList, OrganizationInfo currentOrgForContext, FeatureCallback callback, boolean showPopup)
    {
        // The service answers through this object's listener methods, so the caller's activity,
        // callback and popup choice are kept in fields until then; a second launch before the
        // first response replaces them.
        this.callback = callback;
        this.activity = activity;
        this.showPopup = showPopup;
        ExtensibleLinkService.callGetExtensibleLink(activity, this, this, contextList, currentOrgForContext);
    }

    private Intent buildAppIntent(Context context)
    {
        Intent intent;
        if(!StringUtils.isNullOrWhiteSpace(packageName))
        {
            // Build the intent for the app package
            intent = ActivityUtil.createPackageIntent(context, packageName, className);
            // Pass the key/value pairs from the package url as extras
            for (Map.Entry<String, String> extra : extras.entrySet())
            {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        else
        {
            // Without a package, let the link be opened by an external app
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        return intent;
    }

    private Intent buildWebIntent(Context context)
    {
        Intent intent;
        // check launch mode
        if(launchMode != GetExtensibleLinkResponse.LaunchMode.External && launchMode != GetExtensibleLinkResponse.LaunchMode.Popup)
        {
            // Build page link
            intent = TitledWebViewActivity.createIntent(context, url, allowedHosts);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Keep the intent inside this app
            intent.setPackage(context.getPackageName());
            intent.putExtra("is WebRTC", isWebRtc); // Allows the webview activity to display an alert before showing webRTC content
            intent.putExtra("show popup warning for embedded WebRTC", showWebRtcWarning);
        }
        else // Launch external or popup
        {
            intent = IntentUtil.createBrowserIntent(url);
            // The browser is started in a new task, separate from this app's back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    private Intent buildWebModeIntent(Context context)
    {
        return CustomWebModeJumpActivity.makeIntent(context, getTitle(), webModeUrl);
    }

    private void showLeaveDialog(final Activity activity, final Intent intent, final CustomFeature feature, final FeatureCallback callback)
    {
        // Make sure the callback onFinished is only called if not handled
        final AtomicBoolean handled = new AtomicBoolean(false);

        // Open a leave dialog to let the user know that they are leaving the app to the link
        MyChartWebViewFragment.showOpenInBrowserDialog(activity, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                handled.set(true); // Prevents onFinished from being sent on dismiss

                // Launch the generated intent
                startFeature(feature, activity, intent, true);

                // Signal that we have successfully started the feature
                if (callback != null)
                {
                    callback.onSuccess();
                }
            }
        }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { } // Nothing to do on cancel
        }, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Signal that launch flow for feature is finished
                if (callback != null && !handled.get())
                {
                    callback.onFinished(false);
                }
            }
        });
    }

    static void startFeature(CustomFeature feature, Activity activity, Intent intent, boolean launched)
    {
        feature.startIntent(activity, intent, launched);
    }

    private void startIntent(Activity activity, Intent intent, boolean launched)
    {
        // Without an activity nothing is launched and no error is reported.
        if (activity == null)
        {
            return;
        }

        ActivityUtil.launchActivity(activity, intent, getTitle(), false, 423, getType(), launched, appStoreUrl);
    }

    // Launches the given intent for this feature
    public void launchIntent(Activity activity, Intent intent)
    {
        startIntent(activity, intent, false);
    }

    @Override
    public Drawable getIcon(Context context)
    {
        // A drawable is cached once found; while it is still null, each call tries again. A bitmap
        // set after caching is not picked up.
        if(iconDrawable == null)
        {
            PackageManager pm = context.getPackageManager();
            if(bitmap != null)
            {
                iconDrawable = new BitmapDrawable(context.getResources(), bitmap);
            }
            if(iconDrawable == null && featureType == WPFeatureType.APP)
            {
                try
                {
                    // Try and pull the icon of a built in app.
                    iconDrawable = pm.getApplicationIcon(packageName);
                }
                catch(Exception ex)
                { }
            }
        }

        return iconDrawable;
    }

    public boolean isValid()
    {
        // Items other than STANDARD need both a title and an image URL
        if(!(getType() == WPFeatureType.STANDARD) && (StringUtils.isNullOrWhiteSpace(getTitle()) || StringUtils.isNullOrWhiteSpace(getImageUrl())))
        {
            return false;
        }

        switch(featureType)
        {
            case WEB_MODE_JUMP:
                return !StringHelper.isEmpty(webModeUrl);
            case WEB:
                return !StringHelper.isEmpty(url);

            case EPIC_HTTP_JUMP:
                return !StringHelper.isEmpty(url);

            case APP:
                return !StringHelper.isEmpty(packageName) || isCustomSchemeUrl(url);

            case INTERNAL:
                return !StringHelper.isEmpty(packageName) && !StringHelper.isEmpty(className);

            case FDI:
                return !StringHelper.isEmpty(fdiId);

            case STANDARD:
                return activityType != null;

            // CONTEXTUAL_FDI and UNKNOWN are never valid here.
            default:
                return false;
        }
    }

    private boolean isCustomSchemeUrl(String url)
    {
        // Strip whitespace
        String standardizedUrl = StringUtils.stripWhitespace(url);
        if(StringUtils.isNullOrWhiteSpace(standardizedUrl))
        {
            return false;
        }

        // Plain http and https links are web resources, not app schemes.
        if(standardizedUrl.startsWith("http://") || standardizedUrl.startsWith("https://"))
        {
            return false;
        }

        // Check if the url matches a pattern where the scheme is leading off the url
        String pattern = "[a-zA-Z]([a-zA-Z]|\\d|\\+|-|\\.)*://.*";
        return url.matches(pattern);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * Resolves the link returned by the extensible-link service into a package, an app with a
     * custom scheme or a web resource, then launches it with the activity, callback and popup
     * choice stored by launchWithPopupOption. For any feature type, this call overwrites url,
     * packageName or launch data on this object.
     */
    @Override
    public void onWebServiceComplete(com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse response)
    {
        String link = response.getUrl();

        //
        // Deep Link Handling
        //
        String loweredLink = StringHelper.toLowerCaseUs(link);
        // The package prefix is matched case-insensitively, but parsePackageUrl is given the
        // original link so names and extras keep their case.
        if(loweredLink.startsWith("package="))
        {
            parsePackageUrl(link);
        }
        else if(isCustomSchemeUrl(link)) // non-http scheme
        {
            // Links with a custom scheme resolve to an app
            setUrl(link);
            setAppStoreUrl(response.getAppStoreUrl());
            setDeepLinkResolvedType(WPFeatureType.APP);
        }
        else
        {
            // Hosts are extracted from the lower-cased, decoded link, while the launched url below
            // keeps the original case.
            String webResourceUrl = UrlHelper.decodeUrl(loweredLink);
            // Any other link resolves to a web resource
            setDeepLinkResolvedType(WPFeatureType.WEB);

            // and, launch with an external app on default.
            GetExtensibleLinkResponse.LaunchMode webResourceLaunchmode = GetExtensibleLinkResponse.LaunchMode.External;
            if(response.getLaunchMode() != null)
            {
                // Overwrite launch mode with the launch mode from the actual getExtensibleLink response.
                webResourceLaunchmode = GetExtensibleLinkResponse.LaunchMode.getEnum((response.getLaunchMode().getValue()));
            }

            // Set up the link to point to the web resource.
            final String resource = UrlHelper.decodeUrl(link);
            setLaunchMode(webResourceLaunchmode);
            setUrl(resource);
            // Allowed hosts are only ever appended, so hosts from earlier responses stay in the
            // list.
            setAllowedHosts(response.getAllowedHosts());
            addUrlParams(webResourceUrl);
            setIsWebRtc(response.isWebRTC());
        }

        // Build the intent with the resolved type before it gets cleared
        Intent intent = null;
        if (activity != null)
        {
            intent = this.buildIntent(activity);
        }

        // FDI links that resolve to an internal web view are launched without the popup
        if (showPopup && featureType == WPFeatureType.FDI &&
                resolvedType == WPFeatureType.WEB &&
                launchMode == GetExtensibleLinkResponse.LaunchMode.Internal)
        {
            showPopup = false;
        }

        // Clean up
        clearDeepLinkResolvedType();

        // A missing intent or activity ends the flow with onFinished(true), asking the caller to
        // show an error.
        if(intent != null && activity != null)
        {
            // Launch the feature
            if(showPopup && featureType != WPFeatureType.INTERNAL)
            {
                showLeaveDialog(activity, intent, CustomFeature.this, callback);
                return;
            }

            // The launched flag passed on is true only when a callback is waiting.
            startIntent(activity, intent, callback != null);

            if (callback != null)
            {
                callback.onSuccess();
            }

            return;
        }

        // Signal that launch flow for feature is finished
        if (callback != null)
        {
            callback.onFinished(true);
        }
    }

    @Override
    public void onWebServiceError(WebServiceFailedException ex)
    {
        // Without a callback the user is shown a toast here; with one, error display is left to
        // the callback through onFinished(true).
        if(callback == null)
        {
            if(activity != null)
            {
                // Record the error for the user
                Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Signal that launch flow for feature is finished
            callback.onFinished(true);
        }
    }

    /**
     * Parses a package url.
     * Package url is in the format: package=PACKAGE[&amp;class=CLASSNAME][&amp;KEY=VALUE...]
     *
     * @param link the package url
     */
    private void parsePackageUrl(final String link)
    {
        // Reset the class name and the extras
        className = "";
        extras.clear();

        if(StringUtils.isNullOrWhiteSpace(link))
        {
            throw new AssertionError("Invalid URL as a package.");
        }

        // The package url is a list of [key]=[value] pairs separated by &
        final String[] params = link.split("&");

        // String.split drops trailing empty strings, so a link of only '&' characters yields no
        // parameters.
        if(params.length == 0)
        {
            throw new AssertionError("The Package is missing in the URL.");
        }

        // The first pair must be the package
        String[] pair = params[0].split("=");
        // "package=" with no value splits into one element and is rejected, as is any value
        // containing '='.
        if(pair.length != 2 || !StringHelper.toLowerCaseUs(pair[0]).equals("package"))
        {
            throw new AssertionError("The URL for package is not in a correct format.");
        }

        // Store the package name
        packageName = pair[1];

        // Resolve the resource to an app without changing the feature type
        setDeepLinkResolvedType(WPFeatureType.APP);

        if(params.length == 1)
        {
            return;
        }

        int nextIndex = 1;
        // A class name is recognised only in the second position; "class=" anywhere later becomes
        // an ordinary extra.
        if(StringHelper.toLowerCaseUs(params[1]).startsWith("class="))
        {
            pair = params[1].split("=");
            if(pair.length != 2)
            {
                throw new AssertionError("The URL for package is not in a correct format.");
            }
            className = pair[1];
            nextIndex = 2;
        }

        for(int i = nextIndex; i < params.length; i++)
        {
            pair = params[i].split("=");
            // Extras without exactly one '=' are dropped silently, for example "k" or "k=v=w".
            // Extra keys keep their case.
            if(pair.length == 2)
            {
                extras.put(pair[0], pair[1]);
            }
        }
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String sectionName) throws XmlPullParserException, IOException
    {
        String nodeName;
        for(int event = parser.next(); JsonUtil.hasNextElement(parser, event, sectionName); event = parser.next())
        {
            nodeName = StringHelper.toLowerCaseUs(JsonUtil.currentName(parser));

            switch(nodeName)
            {
                case "name":
                case "featurename":
                    setTitle(parser.nextText().trim());
                    break;
                case "uri":
                    setUrl(parser.nextText().trim());
                    break;
                case "imageurl":
                case "featureimage":
                    setImageUrl(parser.nextText().trim());
                    break;
                case "imageversion":
                    String ver = parser.nextText().trim();
                    int version = 0;
                    // An empty image version becomes 0; non-numeric text throws
                    // NumberFormatException.
                    if(!StringHelper.isEmpty(ver))
                    {
                        version = Integer.valueOf(ver);
                    }

                    setImageVersion(version);
                    break;
                case "imagelabel":
                    setImageLabel(parser.nextText().trim());
                    break;
                case "details":
                    details = parser.nextText().trim();
                    break;
                case "activity":
                    String type = parser.nextText().trim();
                    if(!type.isEmpty())
                    {
                        // The lookup uses the lower-cased name.
                        activityType = findActivityType(StringHelper.toLowerCaseUs(type));
                    }
                    break;
                case "package":
                    setPackageName(parser.nextText().trim());
                    break;
                case "classname":
                    className = parser.nextText().trim();
                    break;
                case "type":
                    // only over write featureType if it is UNKNOWN
                    if(featureType == WPFeatureType.UNKNOWN)
                    {
                        // Integer.valueOf throws NumberFormatException on non-numeric text;
                        // numbers that match no constant become UNKNOWN.
                        setType(WPFeatureType.getEnum(Integer.valueOf(parser.nextText().trim())));
                    }
                    break;
                case "fdiid":
                    fdiId = parser.nextText().trim();
                    break;
                case "securitypoints":
                    addSecurityPoints(parser.nextText().trim());
                    break;
                case "allowedhosts":
                    addAllowedHosts(parser.nextText().trim());
                    break;
                case "webmode":
                    webModeUrl = parser.nextText().trim();
                    break;
                case "hide":
                    isHidden = parser.nextText().trim().equals("1");
                    // Hidden items are treated as standard features
                    if(isHidden)
                    {
                        featureType = WPFeatureType.STANDARD;
                    }
                    break;
                case "alert":
                    // Non-numeric alert text throws NumberFormatException.
                    setAlertCount(Integer.valueOf(parser.nextText().trim()));
                    break;
                case "appstoreurl":
                    appStoreUrl = parser.nextText().trim();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Factory method to create an FDI feature item
     *
     * @param ref the FDI id
     * @param filter the FDI flag
     * @param label the FDI label
     * @param source the FDI source
     * @param note the FDI note
     * @param target the FDI target
     * @param reference the FDI ref
     * @return the new feature item
     */
    private static CustomFeature createFdiFeature(final String ref, final boolean filter, final String label, final String source, final String note, final String target, final String reference)
    {
        CustomFeature cfi = new CustomFeature();
        cfi.setFdiInfo(ref, filter);
        cfi.setType(WPFeatureType.FDI);
        cfi.fdiLabel = label;
        cfi.fdiSource = source;
        cfi.fdiNote = note;
        cfi.fdiTarget = target;
        cfi.fdiRef = reference;

        return cfi;
    }

    public static CustomFeature createSimple(final String ref, final boolean filter)
    {
        return createWithFdi(ref, filter, null, null, null);
    }

    public static CustomFeature createWithFdi(final String ref, final boolean filter, final String label, final String source, final String note)
    {
        return createWithTargets(ref, filter, label, source, note, null);
    }

    public static CustomFeature createWithTargets(final String ref, final boolean filter, final String label, final String source, final String note, final String target)
    {
        return createFdiFeature(ref, filter, label, source, note, target, null);
    }

    public static CustomFeature createWithFdiRef(final String ref, final boolean filter, final String fdiRef) {
        return createFdiFeature(ref, filter, null, null, null, null, fdiRef);
    }

    /**
     * Factory method to create an FDI CustomFeature from a FeatureDetails object
     * @param featureDetails the details to take the FDI id, image URL and title from
     * @param filter the FDI flag
     * @return the new feature item
     */
    public static CustomFeature fromFeatureDetails(FeatureDetails featureDetails, boolean filter)
    {
        // Only the FDI id, flag, image URL and title are set.
        CustomFeature cf = new CustomFeature();
        cf.setFdiInfo(featureDetails.getFdiId(), filter);
        cf.setType(WPFeatureType.FDI);
        cf.setImageUrl(featureDetails.getImageUrl());
        cf.setTitle(featureDetails.getName());
        return cf;
    }

    /**
     * @param customFeatures the list to filter
     * @return results the filtered list
     */
    public static List<CustomFeature> filterForDisplay(List<CustomFeature> customFeatures)
    {
        List<CustomFeature> results = new ArrayList<>();

        if(customFeatures == null || customFeatures.isEmpty())
        {
            return results;
        }

        if(MyChartManager.isBrandedApp())
        {
            results.addAll(customFeatures);
        }
        else
        {
            for(CustomFeature customFeature : customFeatures)
            {
                if(customFeature.getType() != WPFeatureType.INTERNAL)
                {
                    results.add(customFeature);
                }
            }
        }

        return results;
    }
}
