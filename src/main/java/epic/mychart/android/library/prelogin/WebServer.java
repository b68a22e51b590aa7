/*
 * Holds what the app knows about one organization's server: its identity, URLs, login labels,
 * colors, images and a string map of server options, exposed through the organization, theme and
 * phonebook-entry interfaces. Instances are filled from a phonebook XML entry by parseFromXml,
 * built from the branded app's resources by createBrandedServer (cached in a static field), built
 * for a user-entered custom server URL by createCustomServer, or rebuilt from a Parcel. Many
 * getters read the options map on their first call and cache the result in a field, so the options
 * must be in place before those getters run. Per-organization preferences such as the saved
 * username are stored under keys that end with the org id.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.ThemeProvider;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.ErrorDialogUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.UiUtil2;
import epic.mychart.android.library.utilities.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A class to hold data about a custom server (e.g., image, organization name, server url, etc) */
public class WebServer implements IParcelable, IPEOrganization, IPETheme, IAuthenticationComponentAPI.IPhonebookEntry {
    //region private members
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {
        @Override
        public WebServer createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must read fields in exactly the order
            // writeToParcel writes them.
            return new WebServer(in);
        }

        @Override
        public WebServer[] newArray(int size) {
            // Only allocates the array; the slots stay null until the Parcel framework fills them
            // with createFromParcel.
            return new WebServer[size];
        }
    };
    /**
     * Starts as an empty configuration so the branding getters have an object to call before
     * setBrandingConfiguration runs; the Parcel constructor replaces it with the value that was
     * written.
     */
    private MyChartBrandingConfiguration brandingConfig = new MyChartBrandingConfiguration();
    /**
     * Static, so one override applies to every instance; getBrandingUrl checks it before any other
     * source.
     */
    private static String brandingUrlOverride = null;
    private String orgId; //The organization ID
    private String orgName; //The friendly name used to identify this provider
    private String websiteName; //A friendly name used for the organization's website
    private String myChartBrandName; //The branded name to display within the MyChart app
    /**
     * Null when the raw locations string is empty. Otherwise it holds the comma-separated parts of
     * locationsRaw, each trimmed.
     */
    private String[] locations; //The list of locations at this organization
    private String locationsRaw; //The entire raw locations string
    private String serverUrl; //The url to perform WebServer or prelogin requests against
    private String imageHandleUrl;
    private String loginUsernameLabel; //The text to show for the login screen's username label
    private String loginPasswordLabel; //The text to show for the login screen's password label
    private String loginUrl; //The URL of the login page (used by branded app)
    /**
     * Built lazily by getAllowedHosts, or set directly by createBrandedServer. Once it is
     * non-null, the PRELOGINALLOWEDHOSTS option is no longer read.
     */
    private ArrayList<String> allowedHosts;
    private String country;
    private String dxoId;
    /**
     * Null until getMnemonics first splits the MNEMONICS option. After that the same array is
     * reused for every search.
     */
    private String[] mnemonics = null;
    /**
     * Key/value options from the server or from branding resources. Most lazily derived fields
     * below are read from this map, and parseFromXml adds to this same instance.
     */
    private HashMap<String, String> options = new HashMap<>();
    private Bitmap loginBannerBitmap;
    private Bitmap brandBitmap; //The bitmap to use for the organization's brand
    private boolean homePageEnabled = false;
    private String brandLogoUrl; //The branded logo which will replace the MyChart logo at the top of the home page
    private Bitmap headerBackgroundBitmap;
    private String loginImageUrl = null;
    /**
     * TRANSPARENT marks "not resolved yet"; getLoginBgColor replaces it from the LOGINBGCOLOR
     * option on first use.
     */
    private int loginBgColor = Color.TRANSPARENT;
    /**
     * Same TRANSPARENT sentinel as loginBgColor, resolved by getThemeColor from the THEMECOLOR
     * option.
     */
    private int themeColor = Color.TRANSPARENT;
    /**
     * Never null after construction. The Parcel constructor fills this existing list instead of
     * creating a new one.
     */
    private ArrayList<String> cookieList = new ArrayList<>();
    /**
     * Raw option strings cached on first check; null means the option has not been read yet.
     */
    private String disableSecondaryLogin;
    private String disableUsernamePasswordLogin;
    private String samlLoginIsSecondary;
    /**
     * Filled from the SAMLLOGINCOOKIESTOPERSIST option by getSamlLoginCookiesToPersist whenever
     * the list is still empty.
     */
    private ArrayList<String> samlLoginCookies = new ArrayList<>();
    private String samlCookieDomain;
    private boolean loadHomepageMenus = true;
    private boolean turnOffReviewCard = false;
    private String supportPhone;
    private String supportEmail;
    private String faqUrl;
    private String configFileUrl;
    private String websiteBrandingUrl;
    /**
     * Shared across the process; createBrandedServer returns it when set, and
     * setBrandingUrlOverride clears it so the next build uses the new URL.
     */
    private static WebServer cachedBrandedServer;
    private boolean hasPreloginBuild;
    /**
     * Decoded once on the first getActionBarLogo call and reused, whatever theme later calls ask
     * for.
     */
    private Bitmap actionBarLogo;
    /**
     * Null until getDefaultColor parses the DEFAULTCOLOR option; it is 0 when the option is
     * absent.
     */
    private Integer defaultColor;
    /**
     * Null means not yet read. Once read it holds the resolved SIGNUPURL option, or an empty
     * string when the option is absent.
     */
    private String signupUrl;
    private String passwordRecoveryUrl;
    private String usernameRecoveryUrl;

//endregion

    /**
     * The server type of the phonebook server.
     */
    public enum CustomServerType {
        /**
         * Defined when no custom server is being used.
         */
        CUSTOM_SERVER_NONE,
        /**
         * Defined when using a server that directly represents a single organization.
         */
        CUSTOM_SERVER_WEBSERVER,
        /**
         * Defined when using a list of organizations.
         */
        CUSTOM_SERVER_PHONEBOOK
    }

    /**
     * Leaves every field at its initializer. The options map is empty and both colors are
     * TRANSPARENT, so until the server is filled in, option-based getters fall back to their
     * defaults.
     */
    public WebServer() {/*do nothing*/}

    /** Used to determine if this server satisfies a search against certain text
     * @param searchVal A string to represent this servers (an organizations) searched value
     * @param haystack  The string in which we are searching for searchVal.
     * @return The quality of the search's match, as a CustomerSearchRank
     */
    private static CustomerSearchRank matchRank(String searchVal, String haystack) {
        // Either side empty can never match. This also covers the single empty mnemonic that
        // getMnemonics returns when no MNEMONICS option exists.
        if (StringHelper.isEmpty(searchVal) || StringHelper.isEmpty(haystack)) {
            return CustomerSearchRank.NO_MATCH;
        }

        //If the search value contains multiple words, first check for an exact match (for performance)
        String[] splitSearch = searchVal.split(" ");
        // The whole phrase counts as an exact match only when the search has more than one
        // space-separated word. For "Mercy Health" against "St Mercy Health Center" the
        // upper-cased containment test succeeds and EXACT_MATCH is returned. A one-word search
        // skips this step and can rank at best FULL_WORD_MATCH.
        if (splitSearch.length != 1 && haystack.toUpperCase(Locale.US).contains(searchVal.toUpperCase(Locale.US))) {
            return CustomerSearchRank.EXACT_MATCH;
        }

        //Next, try to find each word (as a complete word) somewhere in the potential haystack
        splitSearch = searchVal.toUpperCase(Locale.US).split(" ");
        // Returns on the first word that matches in either way, so the result reflects the
        // earliest matching word, not the best one. For "health zzz" against "Mercy Health",
        // "HEALTH" matches as a whole word and FULL_WORD_MATCH comes back before "zzz" is tried.
        for (String wordSearch : splitSearch) {
            //If the word is entirely in there, then consider this result a full word match
            Pattern reg = Pattern.compile("(?i)\\b" + Pattern.quote(wordSearch) + "\\b");
            Matcher m = reg.matcher(haystack);

            // For "heal" against "Mercy Health", \bHEAL\b fails because "Health" continues with
            // word characters, but the containment test below succeeds, giving PARTIAL_WORD_MATCH.
            if (m.find()) {
                return CustomerSearchRank.FULL_WORD_MATCH;
            } else if (haystack.toUpperCase(Locale.US).contains(wordSearch)) {
                //If the word is contained within a larger group of word characters, consider this a partial word match
                return CustomerSearchRank.PARTIAL_WORD_MATCH;
            }
        }

        // Reached only when no word occurs anywhere in the haystack, even as part of a longer
        // word.
        return CustomerSearchRank.NO_MATCH;
    }

    /**
     * @return boolean representing whether or not the app is actively using the provided org id.
     */
    public static boolean matchesOrgId(String orgId) {
        // Without a session server no org can be active, so the answer is false even for an empty
        // id.
        WebServer webserver = Session.getServer();
        if (webserver == null) {
            return false;
        } else if (StringHelper.isEmpty(orgId)) {
            //There is a webserver but should be no org - return true.
            return true;
        }

        // Accepts the exact id or a hyphen-suffixed variant. With orgId "ABC", a current id of
        // "ABC" or "ABC-2" matches, while "ABCD" does not, because the prefix test requires
        // "ABC-".
        String currentOrgId = Session.getServer().getOrgId();
        return currentOrgId.equals(orgId) || currentOrgId.startsWith(orgId + "-");
    }

    /**
     * Only URLs starting with "./" are rewritten, and only in phonebook mode. Then the scheme and
     * authority come from the stored custom server location, and the path and query of the
     * relative URL are kept. Null, absolute URLs and relative URLs in any other mode are returned
     * unchanged.
     */
    private String resolveUrl(String url) {
        // Catch relative path URL
        if (url != null && url.startsWith("./")) {
            if (getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                // Custom entry server.  Fill in the schema & authority
                String serverLoc = PreferencesStore.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
                Uri uri = Uri.parse(serverLoc);

                // Start with the url, get the schema & authority
                Uri loginUri = Uri.parse(url);
                // Starting from the relative URL keeps its path and query; only scheme and
                // authority are overwritten below.
                Uri.Builder uriBuilder = loginUri.buildUpon();

                // Set schema & authority to match the serverLoc (custom server loc)
                uriBuilder.scheme(uri.getScheme());
                uriBuilder.authority(uri.getAuthority());
                url = uriBuilder.build().toString();
            }
        }
        return url;
    }

    /** Sets the imageHandleUrl based on the value provided.  If it is relative and this is
     *  a custom server type phonebook entry, the scheme and authority of the custom server
     *  are filled in.  Otherwise the value is used as is.
     */
    private void setImageHandleUrl(String value) {
        // Resolution happens once, when the value is stored. Later readers such as
        // getLoginImageUrl get the already-absolute form.
        imageHandleUrl = resolveUrl(value);
    }

    public static void setBrandingUrlOverride(String newValue){
        // When the activity layer says overrides are ignored, neither the override nor the cached
        // branded server changes.
        if(ActivityUtil.shouldIgnoreBrandingOverride()){
            return;
        }
        WebServer.brandingUrlOverride = newValue;
        // Dropping the cache is needed because createBrandedServer stores the branding URL into
        // the server it caches. Without this step the old URL would keep being served.
        cachedBrandedServer = null;
    }

    private void setLocations(String rawString) {
        // For " North, South ,East" the raw string is kept untouched for searching, and locations
        // becomes ["North", "South", "East"] after trimming each part.
        if(!StringUtils.isNullOrEmpty(rawString)){
            this.locationsRaw = rawString;
            this.locations = rawString.split(",");
            int numLocs = locations.length;
            for(int i=0; i < numLocs; i++){
                this.locations[i] = locations[i].trim();
            }
        }
        else{
            // An empty or null input leaves locations null rather than an empty array, so callers
            // of getLocations must handle null.
            this.locationsRaw = "";
            this.locations = null;
        }
    }

    //region getters & setters
    public void setOrgId(String newOrgId) {
        orgId = newOrgId;
    }

    private void setOrgName(String newOrgName) {
        orgName = newOrgName;
    }

    private void setWebsiteName(String newWebsiteName) {
        websiteName = newWebsiteName;
    }

    private void setMyChartBrandName(String newMyChartBrandName) {
        myChartBrandName = newMyChartBrandName;
    }

    private void setLoginUsernameLabel(String newLoginUsernameLabel) {
        loginUsernameLabel = newLoginUsernameLabel;
    }

    private void setLoginPasswordLabel(String newLoginPasswordLabel) {
        loginPasswordLabel = newLoginPasswordLabel;
    }

    private void setOptions(HashMap<String, String> options) {
        this.options = options;
    }

    private void setCountry(String country) {
        this.country = country;
    }

    private String getLocationsRaw() {
        return locationsRaw;
    }

    private void setConfigFileUrl(String newConfigFileUrl) {
        this.configFileUrl = newConfigFileUrl;
    }

    private void setWebsiteBrandingUrl(String newWebsiteBrandingUrl) {
        this.websiteBrandingUrl = newWebsiteBrandingUrl;
    }

    private void setHasPreloginBuild(boolean newHasPreloginBuild) {
        this.hasPreloginBuild = newHasPreloginBuild;
    }

    public void setDxoId(String newDxoId) {
        dxoId = newDxoId;
    }

    private void setServerUrl(String url) {
        // Relative "./" URLs are completed from the custom server location in phonebook mode; see
        // resolveUrl.
        serverUrl = resolveUrl(url);
    }

    private void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    private void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    private void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    private void setHomePageEnabled(boolean isEnabled) {
        this.homePageEnabled = isEnabled;
    }

    private void setLoadHomepageMenus(boolean loadHomepageMenus) {
        this.loadHomepageMenus = loadHomepageMenus;
    }

    public void setTurnOffReviewCard(boolean turnOffReviewCard) {
        this.turnOffReviewCard = turnOffReviewCard;
    }

    public ArrayList<String> getCookieList()
    {
       // Returns the live list, so changes the caller makes are seen by this server and are
       // written to the Parcel.
       return cookieList;
    }

    public void setCookieList(ArrayList<String> cookieList)
    {
    this.cookieList = cookieList;
    }
//endregion

    public String[] getLocations(){
        return this.locations;
    }

    //region methods applicable to any WebServer

    /**
     * Method to set the username in Preferences store
     *
     * @param value String username to set
     */
    @Override
    public void setSavedUsername(String value) {
        // The username is stored only while the per-org save flag is on. Otherwise the call is
        // silently ignored and any previously stored name stays.
        if (isSaveUsername()) {
            PreferencesStore.putString(getUsernamePrefKey(), value);
        }
    }

    /**
     * @param searchText The text to be searched. This may be smaller than a fully formed string.
     * @return The rank to order the search results. The following ranks are defined, from most important to least: EXACT_MATCH, FULL_WORD_MATCH, PARTIAL_WORD_MATCH.
     */
    CustomerSearchRank getSearchRank(String searchText) {
        // Slots 0 to 2 hold the organization name, brand name and raw locations results; slot 3
        // holds the latest mnemonic result. Slot 4 is never written.
        CustomerSearchRank[] searchResults = new CustomerSearchRank[5];

        //Compare against the current server's attributes
        searchResults[0] = matchRank(searchText, getOrganizationName());
        if (searchResults[0] != CustomerSearchRank.NO_MATCH) {
            return searchResults[0];
        }

        searchResults[1] = matchRank(searchText, getMyChartBrandName());
        if (searchResults[1] != CustomerSearchRank.NO_MATCH) {
            return searchResults[1];
        }

        searchResults[2] = matchRank(searchText, getLocationsRaw());
        if (searchResults[2] != CustomerSearchRank.NO_MATCH) {
            return searchResults[2];
        }

        //Finally, search through any mnemonics
        for (String mnemonic : getMnemonics()) {
            searchResults[3] = matchRank(searchText, mnemonic);
            if (searchResults[3] != CustomerSearchRank.NO_MATCH) {
                return searchResults[3];
            }
        }

        //None of the searches returned a match. Return the last search result, which represents no match.
        return searchResults[3];
    }

    @Override
    public Collection<? extends String> getAllowedHosts() {
        // The host list is built once per instance. An empty result is also cached, so later
        // changes to the options map are not picked up.
        if (allowedHosts == null) {
            allowedHosts = new ArrayList<>();
            // For the option "a.example, ., b.example" the split and trim give three entries; the
            // "." entry is then handled below.
            final String prelogAllowedHosts = getOptions().containsKey("PRELOGINALLOWEDHOSTS") ? getOptions().get("PRELOGINALLOWEDHOSTS") : "";
            if (!StringUtils.isNullOrEmpty(prelogAllowedHosts)) {
                String[] splitStrings = prelogAllowedHosts.split(",");
                allowedHosts.ensureCapacity(splitStrings.length);
                for (String str : splitStrings) {
                    if (!StringUtils.isNullOrEmpty(str)) {
                        str = str.trim();
                        // In phonebook mode "." stands for the host of the stored custom server
                        // location, so it is replaced by that host. In any other mode "." is added
                        // literally.
                        if (str.equals(".") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                            String serverLoc = PreferencesStore.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
                            Uri uri = Uri.parse(serverLoc);
                            str = uri.getHost().trim();
                        }
                        allowedHosts.add(str);
                    }
                }
            }
        }
        return allowedHosts;
    }

    private String[] getMnemonics() {
        if (mnemonics == null) {
            // The option is pipe-separated, so "MGH|GEN" yields ["MGH", "GEN"]. When absent, a
            // single empty string keeps getSearchRank's loop running once and producing NO_MATCH.
            mnemonics = getOptions().containsKey("MNEMONICS") ? getOptions().get("MNEMONICS").split("\\|") : new String[]{""};
        }
        return mnemonics;
    }

    /**
     * Parses the turn-off-review-card option and applies it when it is not empty.
     */
    public void parseTurnOffReviewCard(String turnOffReviewCardStr) {
        // An empty value leaves the current flag unchanged. Any non-empty text other than "true"
        // (case-insensitive) turns the review card setting off, as Boolean.parseBoolean returns
        // false.
        if (!StringUtils.isNullOrEmpty(turnOffReviewCardStr)) {
            setTurnOffReviewCard(Boolean.parseBoolean(turnOffReviewCardStr));
        }
    }

    private void parseUseNewHomepage(String useNewHomeStr) {
        // Same rule as parseTurnOffReviewCard: only "true", ignoring case, enables the new home
        // page; empty input changes nothing.
        if (!StringUtils.isNullOrEmpty(useNewHomeStr)) {
            setHomePageEnabled(Boolean.parseBoolean(useNewHomeStr));
        }
    }
    //endregion

    /**
     * Clears the logged in username string in PreferenceStore.
     */
    @Override
    public void clearUsername() {
        // Removes only the stored username. The separate save-username flag under
        // getSavedUsernamePrefKey is left as it is.
        PreferencesStore.remove(getUsernamePrefKey());
    }

    /**
     * Resets the passcode and disables biometrics for this organization.
     *
     * @param context
     */
    @Override
    public void clearSecurityData(Context context) {
        // Both device-store entries are keyed by this server's org id, so other organizations'
        // passcodes and biometric settings are untouched.
        DeviceStore.resetPasscode(context, getOrgId());
        DeviceStore.disableBiometrics(context, getOrgId());
    }

    @Override
    public void resetPasscode(Context context) {
        DeviceStore.resetPasscode(context, getOrgId());
    }

    @Override
    public void disableBiometrics(Context context) {
        DeviceStore.disableBiometrics(context, getOrgId());
    }

    /**
     * Parses the surrounding XML tag for any values and assigns them to this
     * object.
     * @param xmlPullParser
     * @param mainElement
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parseFromXml(XmlPullParser xmlPullParser, String mainElement)
            throws XmlPullParserException, IOException {
        // The first event after the opening tag is read up front. The loop then processes events
        // until JsonUtil reports that the parser has left mainElement.
        int eventType = xmlPullParser.next();
        while (JsonUtil.isInsideElement(xmlPullParser, eventType, mainElement)) {
            if (eventType == XmlPullParser.START_TAG) {
                // nextText in each branch below consumes the element's text and moves the parser
                // to its end tag, so the next loop iteration starts after that element.
                String name = JsonUtil.getTagName(xmlPullParser);

                // OrgID and DxoID are tested with separate if statements, while the remaining tags
                // form one else-if chain. A tag matching one of these two still goes on to be
                // tested against the chain.
                if (name.equalsIgnoreCase("OrgID")) {
                    setOrgId(xmlPullParser.nextText());
                }

                if (name.equalsIgnoreCase("DxoID")) {
                    setDxoId(xmlPullParser.nextText());
                }

                if (name.equalsIgnoreCase("country")) {
                    setCountry(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("name")) {
                    setOrgName(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("MyChartBrandName")) {
                    setMyChartBrandName(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("locations")) {
                    // Locations go through setLocations, so both the raw string used for search
                    // and the trimmed array are set together.
                    setLocations(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("url")) {
                    // URL and imageHandle values pass through resolveUrl, so relative "./" entries
                    // in a phonebook become absolute at parse time.
                    setServerUrl(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("imageHandle")) {
                    setImageHandleUrl(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("loginIDlabel")) {
                    setLoginUsernameLabel(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("loginPWlabel")) {
                    setLoginPasswordLabel(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("ArrayOfOptions")) {
                    // The options are read generically as key/value pairs; known keys are applied below.
                    JsonUtil.parseKeyValueArray("ArrayOfOptions", "key", "value", xmlPullParser, options);
                    // These options are copied into fields only here. Options-backed values read
                    // lazily elsewhere, such as allowed hosts or colors, come straight from the
                    // map instead.
                    if (this.options.containsKey("USENEWHOMEPAGE")) {
                        parseUseNewHomepage(this.options.get("USENEWHOMEPAGE"));
                    }
                    if (this.options.containsKey("TURNOFFARCARD")) {
                        parseTurnOffReviewCard(this.options.get("TURNOFFARCARD"));
                    }
                    if (this.options.containsKey("SUPPORTPHONENUMBER")) {
                        setSupportPhone(this.options.get("SUPPORTPHONENUMBER"));
                    }
                    if (this.options.containsKey("SUPPORTEMAILADDRESS")) {
                        setSupportEmail(this.options.get("SUPPORTEMAILADDRESS"));
                    }
                    if (this.options.containsKey("FAQURL")) {
                        setFaqUrl(this.options.get("FAQURL"));
                    }
                } else if (name.equalsIgnoreCase("WebsiteName")) {
                    setWebsiteName(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("loginConfigUrl")) {
                    setConfigFileUrl(xmlPullParser.nextText());
                } else if (name.equalsIgnoreCase("hasPreloginBuild")) {
                    // Boolean.parseBoolean makes anything but "true", ignoring case, into false.
                    setHasPreloginBuild(Boolean.parseBoolean(xmlPullParser.nextText()));
                } else if (name.equalsIgnoreCase("websiteBrandingUrl")) {
                    setWebsiteBrandingUrl(xmlPullParser.nextText());
                }
            }
            eventType = xmlPullParser.next();
        }
    }

    public void setBrandingConfiguration(MyChartBrandingConfiguration config) {
        // The theme color is pushed into the new configuration right away. getThemeColor resolves
        // it from the THEMECOLOR option (white when absent) if it has not been resolved yet.
        this.brandingConfig = config;
        brandingConfig.setThemeColor(getThemeColor());
    }

    // The branded server is built once and cached until the branding URL override changes.
    public static WebServer createBrandedServer(Context context) {

        // A cached server is returned before the branded-app check, so the only way to rebuild it
        // is for setBrandingUrlOverride to clear the cache.
        if (cachedBrandedServer != null) return cachedBrandedServer;

        HashMap<String, String> options = new HashMap<>();
        Resources resources = context.getResources();

        if (!MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer server = new WebServer();
        String orgId = context.getString(R.string.Branding_OrganizationID).trim();

        // A blank organization ID resource falls back to the fixed id "self-submitted", so per-org
        // preference keys and equality still have a value to use.
        if(orgId.isEmpty()){
            orgId = "self-submitted";
        }
        server.setOrgId(orgId);
        server.setOrgName(context.getString(R.string.Branding_OrganizationName).trim());
        server.setMyChartBrandName(context.getString(R.string.Branding_MyChartBrandName).trim());
        // The same banner bitmap serves as both the login banner and the brand image.
        Bitmap bitmap = ((BitmapDrawable) UiUtil2.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
        server.setLoginBannerBitmap(bitmap);
        server.setBrandBitmap(bitmap);
        server.setImageHandleUrl("");
        server.setLoginUsernameLabel(context.getString(R.string.Branding_Login_UsernameHint).trim());
        server.setLoginPasswordLabel(context.getString(R.string.Branding_Login_PasswordHint).trim());
        // The server URL comes from getBrandingUrl, so an active override, or the custom server
        // location in single-webserver mode, takes the place of the Branding_URL resource.
        server.setServerUrl(getBrandingUrl(context));

        String websiteName = context.getString(R.string.Branding_WebsiteName).trim();
        if(!StringHelper.isEmpty(websiteName)){
            server.setWebsiteName(websiteName);
        }


        options.put("ANDROIDCUSTOMLOGIN", context.getString(R.string.Branding_Login_URL).trim());
        // The login URL is kept both as a field, read by getLoginUrl and getPreloginUrl, and as
        // the ANDROIDCUSTOMLOGIN option.
        server.loginUrl = options.get("ANDROIDCUSTOMLOGIN");

        // stick them into an array and encode them as an option as well
        final String[] strarr = resources.getStringArray(R.array.Branding_Login_AllowedHosts);
        // Setting the host list directly means getAllowedHosts returns this resource list as it
        // is, without reparsing the option built below.
        server.allowedHosts = new ArrayList<>(strarr.length);
        Collections.addAll(server.allowedHosts, strarr);
        // The option mirrors the list as a comma-joined string: ["a.example", "b.example"] becomes
        // "a.example,b.example". An empty resource array adds no option at all.
        if(server.allowedHosts.size() > 0){
            StringBuilder sb = new StringBuilder(server.allowedHosts.get(0));
            for(int i = 1; i < server.allowedHosts.size(); i++){
                sb.append(",").append(server.allowedHosts.get(i));
            }
            options.put("PRELOGINALLOWEDHOSTS", sb.toString());
        }
        //Put the branded allowed languages
        String allowedLanguages = context.getString(R.string.Branding_AllowedLanguages).trim();
        if(allowedLanguages.length() > 0){
            options.put("ALLOWEDLANGUAGES", allowedLanguages);
        } else{
            // With no allowed languages configured, the app is limited to English.
            options.put("ALLOWEDLANGUAGES", "en"); //Default to English only
        }

        String defaultLanguage = context.getString(R.string.Branding_DefaultLanguage).trim();
        if (defaultLanguage.length() > 0) {
            options.put("DEFAULTLANGUAGE", defaultLanguage);
        }

        //Put the branded LOCALE
        String formatterLocale = context.getString(R.string.Branding_FormatterLocale).trim();
        if(formatterLocale.length() > 0){
            options.put("FORMATTERLOCALE", formatterLocale);
        }

        //Put the DisableSecondaryLoginBool
        if(context.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login)){
            options.put("DISABLESECONDARYLOGIN", "true");
        }

        if(context.getResources().getBoolean(R.bool.Branding_Disable_Username_Password_Login)){
            options.put("DISABLEUSERNAMEPASSWORDLOGIN", "true");
        }

        //Put the samlLoginIsSecondary
        if(context.getResources().getBoolean(R.bool.Branding_SAML_Login_Is_Secondary_Method)){
            options.put("SAMLLOGINISSECONDARYMETHOD", "true");
        }

        //Put the branded SIGNUPURL
        String signupUrl = context.getString(R.string.Branding_Signup_URL).trim();
        if(signupUrl.length() > 0){
            options.put("SIGNUPURL", signupUrl);
        }

        String passwordRecovU = context.getString(R.string.Branding_Recover_Password_URL).trim();
        if(passwordRecovU.length() > 0){
            options.put("PASSWORDRECOVERYURL", passwordRecovU);
        }

        String usernameRecovUrl = context.getString(R.string.Branding_Recover_Username_URL).trim();
        if(usernameRecovUrl.length() > 0){
            options.put("USERNAMERECOVERYURL", usernameRecovUrl);
        }

        try {
            int lbgc = resources.getColor(R.color.Branding_LoginBackground);
            // Forcing the top byte to 0xff makes the color opaque. For example, 0x00336699 becomes
            // 0xff336699. The result can never equal Color.TRANSPARENT (0), so getLoginBgColor
            // keeps it instead of re-reading the option.
            lbgc |= 0xff000000; // set alpha to full so the color is not transparent
            server.loginBgColor = lbgc;
        }
        catch (Resources.NotFoundException e) {
            server.loginBgColor = Color.WHITE;
        }
        // The option stores the color as hex without a leading "#": 0xff336699 becomes "ff336699",
        // and white becomes "ffffffff".
        options.put("LOGINBGCOLOR", Integer.toHexString(server.loginBgColor));

        try {
            int tc = resources.getColor(R.color.Branding_ThemeColor);
            tc |= 0xff000000; // set alpha to full so the color is not transparent
            server.themeColor = tc;
        } catch (Resources.NotFoundException e) {
            // A missing theme color resource gives white, which is also stored as the THEMECOLOR
            // option just below.
            server.themeColor = Color.WHITE;
        }
        options.put("THEMECOLOR", Integer.toHexString(server.themeColor));

        // The local map replaces the instance's empty one completely. Every option above must be
        // put in before this line.
        server.setOptions(options);
        // Runs after setOptions, so the server passed in already carries the completed options
        // map.
        LocaleUtil.setServerLocale(server, resources);

        server.setHomePageEnabled(context.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));
        server.setLoadHomepageMenus(context.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));
        server.setTurnOffReviewCard(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Mobile_App_Review_Card));

        // Unlike the other string resources, this URL and the website branding and FAQ URLs are
        // not trimmed before the empty check.
        String configFileUrl = context.getResources().getString(R.string.Branding_Login_Config_File_Url);
        if(!StringUtils.isNullOrEmpty(configFileUrl)) {
            server.setConfigFileUrl(configFileUrl);
        }

        server.setHasPreloginBuild(context.getResources().getBoolean(R.bool.Branding_Has_Prelogin_Build));

        String websiteBranding = context.getResources().getString(R.string.Branding_Login_Website_Branding_Url);
        if (!StringUtils.isNullOrEmpty(websiteBranding)) {
            server.setWebsiteBrandingUrl(websiteBranding);
        }

        String supportPhone = context.getString(R.string.Branding_Support_Phone_Number).trim();
        if (!StringUtils.isNullOrEmpty(supportPhone)) {
            server.setSupportPhone(supportPhone);
        }
        String supportEmail = context.getResources().getString(R.string.Branding_Support_Email_Address).trim();
        if (!StringUtils.isNullOrEmpty(supportEmail)) {
            server.setSupportEmail(supportEmail);
        }
        String faqUrl = context.getResources().getString(R.string.Branding_FAQ_URL);
        if (!StringUtils.isNullOrEmpty(faqUrl)) {
            server.setFaqUrl(faqUrl);
        }

        // Only a fully built server is cached. The non-branded path returns null earlier and
        // leaves the cache empty.
        cachedBrandedServer = server;
        return server;
    }

    /**
     * Creates a server for the custom server URL. Returns null in branded apps.
     * @param context
     * @param myChartBrandName
     * @param loginUsernameLabel
     * @param loginPasswordLabel
     * @return
     */
    /**
     * @return The branded app's server, or null if this is not a branded app.
     */
    public static WebServer getBrandedServer(Context context) {
        // Outside a branded app the result is null without touching the cache.
        return MyChartManager.isBrandedApp() ? createBrandedServer(context) : null;
    }

    /** The session's server, else the branded app's server (null when neither). */
    public static WebServer getCurrentServer(Context context) {
        // The session's server wins whenever one is set. Before login, or without a session, a
        // branded app falls back to its branded server, and other apps get null.
        return Session.getServer() != null ? Session.getServer() : getBrandedServer(context);
    }

    public static WebServer createCustomServer(Context context, String myChartBrandName, String loginUsernameLabel, String loginPasswordLabel){

        Resources resources = context.getResources();

        // Custom servers exist only in non-branded builds. A branded app gets null here.
        if(MyChartManager.isBrandedApp()){
            return null;
        }

        WebServer server = new WebServer();
        // Every custom server shares this one fixed org id. Saved username, passcode and biometric
        // settings are therefore shared by all custom server URLs, and equals treats any two
        // custom servers as the same.
        server.setOrgId("CUSTOMSERVERORGID");

        Bitmap bitmap = ((BitmapDrawable) UiUtil2.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
        server.setLoginBannerBitmap(bitmap);
        server.setBrandBitmap(bitmap);
        server.setImageHandleUrl("");
        server.setOrgName(myChartBrandName);
        server.setMyChartBrandName(myChartBrandName);
        server.setLoginUsernameLabel(loginUsernameLabel);
        server.setLoginPasswordLabel(loginPasswordLabel);
        server.setServerUrl(PreferencesStore.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl));
        server.setCountry("US"); //Default to US
        // Setting locations to the server URL lets searching for text from the URL match this
        // entry through getSearchRank.
        server.setLocations(server.getUrl()); //For custom servers, the "locations" can be the server URL

        HashMap<String, String> options = new HashMap<>();
        // Color.parseColor on a six-digit "#RRGGBB" string gives an opaque color, so the value is
        // 0xfff5edef, stored as "fff5edef". Because it is non-zero, getLoginBgColor keeps it.
        int logBgColor = Color.parseColor("#F5EDEF"); //Default to white-ish
        options.put("LOGINBGCOLOR", Integer.toHexString(logBgColor));
        server.loginBgColor = logBgColor;

        server.setOptions(options);

        return server;
    }

    /**
     * @param context
     * @return The server location to use for branding: the override if set, the custom server url, or the branded url.
     */
    public static String getBrandingUrl(Context context) {

        // A non-empty override always wins over both the custom server setting and the
        // Branding_URL resource.
        if (!StringUtils.isNullOrEmpty(brandingUrlOverride))
            return brandingUrlOverride;

        // Only single-webserver mode uses the stored custom location directly. Phonebook mode,
        // whose location names an XML list, falls through to Branding_URL.
        boolean isCustomServer = getCustomServerType() == CustomServerType.CUSTOM_SERVER_WEBSERVER;

        return isCustomServer
                ? PreferencesStore.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl)
                : context.getString(R.string.Branding_URL).trim();
    }

    public static String getServerLocation(Context context) {
        return getBrandingUrl(context);
    }

    public static CustomServerType getCustomServerType() {
        MyChartManager mychartManager;
        // Any exception while getting the manager is treated as "no custom server" rather than
        // passed on to the caller.
        try {
            mychartManager = MyChartManager.getMyChartManager();
        }
        catch (Exception ex) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }
        if (!mychartManager.isCustomServerEnabled()) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        // Custom server mode being enabled is not enough; an empty stored location still yields
        // CUSTOM_SERVER_NONE through determineServerType.
        String serverLoc = PreferencesStore.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
        return determineServerType(serverLoc);
    }

    /**
     * Determines the server type based on the location path.
     * @param loc The location
     * @return
     */
    public static CustomServerType determineServerType(String loc) {
        if (StringUtils.isNullOrEmpty(loc)) {
            // Null or empty means there is no custom server.
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        // A location whose last path segment is an xml file is a phonebook containing a list of
        // webservers; any other location is a single webserver.
        Uri loginUri = Uri.parse(loc);
        // getLastPathSegment is null when the location has no path, which leads to the webserver
        // branch below.
        String lastSegment = loginUri.getLastPathSegment();

        //If this is a file of xml, then this is a WebServer from the phonebook.
        if (!StringUtils.isNullOrEmpty(lastSegment) && lastSegment.toLowerCase(Locale.US).endsWith(".xml")) {
            return CustomServerType.CUSTOM_SERVER_PHONEBOOK;
        } else {
            return CustomServerType.CUSTOM_SERVER_WEBSERVER;
        }
    }

    /**
     * Determines if this server is disabled for username/password login.
     * @return whether or not this server is disabled for username and password login
     */
    public boolean isUsernamePasswordLoginDisabled() {
        if (disableUsernamePasswordLogin == null) {
            // Read once and cached; an absent option becomes "false".
            disableUsernamePasswordLogin = options.getOrDefault("DISABLEUSERNAMEPASSWORDLOGIN", "false");
        }
        // Accepts "1" or, ignoring case, "true", "android" or "both". For example "iOS" or "0"
        // leave username/password login enabled.
        return (disableUsernamePasswordLogin != null && disableUsernamePasswordLogin.equals("1")) ||
                disableUsernamePasswordLogin.equalsIgnoreCase("true") ||
                disableUsernamePasswordLogin.equalsIgnoreCase("android") ||
                disableUsernamePasswordLogin.equalsIgnoreCase("both");
    }

    @Override
    public boolean isUsernamePasswordLoginAllowed() {
        return !isUsernamePasswordLoginDisabled();
    }

    /**
     * Determines if SAML login is the secondary login method on this server.
     * @return whether or not SAML login is the secondary method
     */
    @Override
    public boolean isSamlLoginSecondaryMethod() {
        if (samlLoginIsSecondary == null) {
            // Same caching and same accepted values as isUsernamePasswordLoginDisabled: "1",
            // "true", "android" or "both".
            samlLoginIsSecondary = options.getOrDefault("SAMLLOGINISSECONDARYMETHOD", "false");
        }
        return (samlLoginIsSecondary != null && samlLoginIsSecondary.equals("1")) ||
                samlLoginIsSecondary.equalsIgnoreCase("true") ||
                samlLoginIsSecondary.equalsIgnoreCase("android") ||
                samlLoginIsSecondary.equalsIgnoreCase("both");
    }

    /**
     * Determines if another method of login is allowed on this server based on the DisableSecondaryLogin bool
     * @return whether or not another method of login is disabled
     */
    public boolean isSecondaryLoginDisabled() {
        if (disableSecondaryLogin == null) {
            disableSecondaryLogin = options.containsKey("DISABLESECONDARYLOGIN") ? options.get("DISABLESECONDARYLOGIN") : "false";
        }
        // Only "1" or "true" disable secondary login here; "android" and "both" are not accepted
        // for this option.
        return disableSecondaryLogin.equals("1") || disableSecondaryLogin.equalsIgnoreCase("true");
    }

    /**
     * Determines whether or not we should show the new home page feature
     * Only used for self submitted applications
     * @return True if home page should be shown, false if not
     */
    public boolean shouldShowHomePage() {
        // Both the server-side HOME_PAGE feature and the homePageEnabled flag must hold, and only
        // in self-submitted apps; every other app gets false.
        if (MyChartManager.isSelfSubmittedApp()) {
            return isFeatureAvailable(SupportedFeature.HOME_PAGE) && homePageEnabled;
        }
        return false;
    }

    /**
     * Determines whether or not the suppress homepage onboarding navigation should be used for each tile
     * @return True if homepage onboarding should be turned off, false otherwise
     */
    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        if (MyChartManager.isSelfSubmittedApp()) {
            return context.getResources().getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
        }
        return false;
    }

    /**
     * Determines whether or not the To-Do card theme should be turned off for each tile
     * Currently only used in the branded apps (otherwise just return false)
     * @return True if To-Do theme should be turned off, false otherwise
     */
    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        if (MyChartManager.isBrandedApp()) {
            // The boolean is looked up by name at runtime, so branded builds without this resource
            // still work. getIdentifier returns 0 when no such resource exists.
            int resId = context.getResources().getIdentifier("Branding_Turn_Off_Todo_Theme", "bool", context.getPackageName());
            if (resId == 0) {
                return false; // The boolean is not available so return false
            }
            return context.getResources().getBoolean(resId);
        }
        return false;
    }

    @Override
    public String getIdentifier() {
        return orgId;
    }

    //region Branding APIs
    @Override
    public String getUrl() {
        // Callers always get a non-null string: an empty one when no URL was set, otherwise
        // UrlUtil's normalized form.
        return serverUrl != null ? UrlUtil.normalizeUrl(serverUrl) : "";
    }

    @Override
    public String getBaseImageUrlPath() {
        return getBrandingConfiguration().getBaseImageUrl();
    }

    @Override
    public int getBrandedColor(Context context, IPETheme.BrandedColor color) {
        return getBrandingConfiguration().getBrandedColor(context, color);
    }

    /** Returns the bottom navigation bar button color to use for the specified
     * <code>context</code>.
     * If none set, returns white or black, whatever contrast better to <code>getStatusBarTintColor(context)</code>
     *
     * @param context The context to use
     * @return The bottom navigation bar button color to use
     */
    @Override
    public int getBarButtonColor(Context context) {
        Integer color = getBrandingConfiguration().getConfiguredColor(context, BrandedColor.BAR_BUTTON_COLOR);

        // A configured bar button color wins. Otherwise the color contrasting with the status bar
        // tint is used, and that tint itself may come from ServerColors' primary color.
        int neutralBarButtonColor = (color != null) ? color : ColorUtil.getContrastingColor(context, getStatusBarTintColor(context));
        return neutralBarButtonColor;
    }

    /**
     * Returns the navigation bar text color to use for the specified
     * <code>context</code>.
     * If none set, returns the color that contrasts best to <code>getStatusBarTintColor(context)</code>
     *
     * @param context The context to use
     *
     * @return The navigation bar text color to use
     */
    @Override
    public int getBarTextColor(Context context) {

        Integer color = getBrandingConfiguration().getConfiguredColor(context, BrandedColor.BAR_TEXT_COLOR);

        // Same fallback as getBarButtonColor: the contrast is taken against getStatusBarTintColor,
        // not against getBarTintColor.
        int barTextColor = (color != null) ? color : ColorUtil.getContrastingColor(context, getStatusBarTintColor(context));
        return barTextColor;
    }

    /**
     * Returns the bottom navigation bar tint color to use for the specified
     * <code>context</code>.
     * If none set, the server's primary color is used
     *
     * @param context The context to use
     *
     * @return The bottom navigation bar tint color to use
     */
    @Override
    public int getBarTintColor(Context context) {

        Integer color = getBrandingConfiguration().getConfiguredColor(context, BrandedColor.BAR_TINT_COLOR);

        // A new ServerColors is built on each call that needs the fallback; this server is passed
        // in as its source.
        int barTintColor = (color != null) ? color : new ServerColors(context, this).getPrimaryColor();
        return barTintColor;
    }

    /**
     * Returns the status bar tint color to use for the specified
     * <code>context</code>.
     * If none set, the server's primary color is used
     *
     * @param context The context to use
     *
     * @return The status bar tint color to use
     */
    @Override
    public int getStatusBarTintColor(Context context) {

        Integer color = getBrandingConfiguration().getConfiguredColor(context, BrandedColor.STATUS_BAR_TINT_COLOR);

        int statusBarTintColor = (color != null) ? color : new ServerColors(context, this).getPrimaryColor();
        return statusBarTintColor;
    }

    @Override
    public Bitmap getBannerBitmap() {
        return getLoginBannerBitmap();
    }

    @Override
    public void getBrandHeader(Context context, final IImageLoaderListener imageLoaderListener) {
        // With no remote header URL, the listener is called at once with the bundled header
        // background. Otherwise ImageLoader fetches the URL and reports to the same listener.
        if (StringUtils.isNullOrEmpty(getBrandHeaderUrl())) {
            imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), getHeaderBackgroundBitmap(context)), null);
        }
        else {
            // The URL is copied into a final local so the anonymous data source returns the value
            // read now, even if the configuration changes before loading finishes.
            final String headerUrl = getBrandHeaderUrl();
            ImageLoader.loadImage(context, new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return headerUrl;
                }
            }, imageLoaderListener);
        }
    }

    @Override
    public void getBrandLogo(Context context, final IImageLoaderListener imageLoaderListener, boolean isDarkTheme) {
        // Same pattern as getBrandHeader: an empty brand logo URL falls back to the bundled action
        // bar logo, otherwise the URL is loaded through ImageLoader.
        if (StringUtils.isNullOrEmpty(getBrandLogoUrl())) {
            imageLoaderListener.onImageLoaded( new BitmapDrawable(context.getResources(),
                    getActionBarLogo(context, isDarkTheme)), null);
        }
        else {
            final String logoUrl = getBrandLogoUrl();
            ImageLoader.loadImage(context, new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return logoUrl;
                }
            }, imageLoaderListener);
        }
    }

    public Bitmap getActionBarLogo(Context context, boolean isDarkTheme){
        // The logo is decoded once and cached. Because of this, isDarkTheme only affects the first
        // call on an instance, and branded apps ignore it entirely.
        if (actionBarLogo == null) {
            if (MyChartManager.isBrandedApp()) {
                actionBarLogo = ((BitmapDrawable) context.getDrawable(R.drawable.branding_actionbar_logo)).getBitmap();
                return actionBarLogo;
            }

            actionBarLogo = ((BitmapDrawable) context.getDrawable(isDarkTheme ? R.drawable.wp_actionbar_logo_dark : R.drawable.wp_actionbar_logo_light)).getBitmap();
        }
        return actionBarLogo;
    }

    @Override
    public boolean getHasAcordexLicense() {
        MyChartBrandingConfiguration config = getBrandingConfiguration();
        // A null configuration means no license, rather than an exception.
        if (config == null) {
            return false;
        }
        return config.hasAcordexLicense();
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // Each feature maps to one server-reported flag from a yearly feature set in the session's
        // authenticate response. Any feature not listed here is reported as unavailable.
        switch (feature) {
            case SHARE_EVERYWHERE: {
                return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.SHARE_EVERYWHERE);
            }
            case MYC3_NOTIFICATION_SETTINGS:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.MYC3_NOTIFICATION_SETTINGS);
            case PATIENT_FRIENDLY_NAME: {
                return Session.hasAvailable2016Feature(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME);
            }
            case PATIENT_ENTERED_FLOWSHEETS: {
                return Session.hasAvailable2014Feature(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
            }
            case TO_DO:
                return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TODO);
            case MYC3_PERSONALIZATION:
                return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.MYC3_PERSONALIZATION);
            case MARK_HMTOPIC_COMPLETE:
                return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.MARK_HMTOPIC_COMPLETE);
            case MOBILE_OPTIMIZED_WEB:
                return Session.hasAvailable2015Feature(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
            case MYC3_TIMEZONE_CUSTOMIZATION:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.MYCVC_TIMEZONE_CUSTOMIZATION);
            case HOME_PAGE:
                // The home page needs the server's HomePage flag plus either the server's
                // UseHomePage flag or this server's own homePageEnabled setting.
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.HomePage) && (Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.UseHomePage) || isHomePageEnabled());
            case PROBLEM_LIST:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.ENCOUNTER_PROBLEM_LIST);
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.ENCOUNTERSPECIFIC_MEDICATIONS);
            case EDUCATION:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.EDUCATION);
            case PROVIDER_PHOTOS:
                return Session.hasAvailable2016Feature(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
            case HAPPY_TOGETHER:
                return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED);
            case HAPPENING_SOON:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.HAPPENING_SOON);
            case TEST_RESULTS:
                return Session.hasAvailable2016Feature(AuthenticateResponse.Available2016Features.TEST_RESULTS_LIST);
            case CLINICAL_INFO:
                return Session.hasAvailable2016Feature(AuthenticateResponse.Available2016Features.CLINICAL_INFO);
            case TREATMENT_TEAM: {
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.TREATMENT_TEAM);
            }
            case CARETEAM_SCHEDULING: {
                return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.CARETEAM_SCHEDULING);
            }
            case MO_DIRECT_URL:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.MO_DIRECT_URL);
            case NPP_MOBILE_OPTIMIZED_WEB:
                return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.NPP_MOBILE_OPTIMIZED_JUMP);
            case TWO_FACTOR_OPT_IN:
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.TwoFactorOptIn);
            case HM_SCHEDULING:
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.HMScheduling);
            case PATIENT_CREATED_TASK:
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.Patient_Created_Task);
            case TO_DO_PROGRESS:
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.TODO_PROGRESS);
            case H2G_ACTIONS:
                return Session.hasH2GActions();
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.MYC3_TASK_TYPE_NOTIFICATIONS);
            case TREATMENT_TEAM_2019: {
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.TREATMENT_TEAM);
                }
            case PANEL_APPOINTMENTS: {
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS);
            }
            case MO_MESSAGES: {
                return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.MO_MESSAGES);
            }
            case MO_SHORTCUT_PERSONALIZATION: {
                return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.MO_SHORTCUT_PERSONALIZATION);
            }
            case EXPLORE_MORE_AUDITING: {
                return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.EXPLORE_MORE_AUDITING);
            }
            case COVID_STATUS: {
                return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.COVID_STATUS);
            }
            case MO_TO_DO_CHANGE_DETAILS: {
                return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.MO_TO_DO_CHANGE_DETAILS);
            }
            case BRANDING_PATHS_LOOKUP: {
                return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.BRANDING_PATHS_LOOKUP);
            }
            case TO_DO_PERSISTENT_QUESTIONNAIRES: {
                return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.TO_DO_PERSISTENT_QUESTIONNAIRES);
            }
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
            }
            case UPCOMING_ORDERS: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.UPCOMING_ORDERS);
            }
            case HP_REMOVE_FUN_ICONS: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.HP_REMOVE_FUN_ICONS);
            }
            case HOW_TO_VIDEOS: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.HOW_TO_VIDEOS);
            }
            case MO_PERSONAL_INFORMATION: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.MO_PERSONAL_INFORMATION);
            }
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT: {
                // This feature reuses the 2019 HomePage flag instead of a flag of its own.
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.HomePage);
            }
            case MO_TO_DO: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.MO_TO_DO);
            }
            case MO_EDUCATION: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.MO_EDUCATION);
            }
            case MO_EDUCATION_IP: {
                return Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MO_EDUCATION_IP);
            }
            case COVID_PDF: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.COVID_PDF);
            }
            case MO_IMMUNIZATIONS: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.MO_IMMUNIZATIONS);
            }
            case PRELOGIN_COVID_STATUS: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.PRELOGIN_COVID);
            }
            case EMMI_EDUCATION: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.EMMI_EDUCATION);
            }
            case HOME_PAGE_MENU_AUDIT: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.HOME_PAGE_MENU_AUDIT);
            }
            case COVID_REGISTRY_QUERY: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.COVID_REGISTRY_QUERY);
            }
            case COVID_VACCINE_RECONCILIATION: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.COVID_VACCINE_RECONCILIATION);
            }
            case COVID_STATUS_ALWAYS_ON: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.COVID_STATUS_ALWAYS_ON);
            }
            case COVID_TEST_RESULTS: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.COVID_TEST_RESULTS);
            }
            case COVID_CREDENTIALS_HOW_TO_VIDEO: {
                return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.COVID_CREDENTIALS_HOW_TO_VIDEO);
            }
            case ENCOUNTER_SUMMARY_PDF_DOWNLOAD: {
                return Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.ENCOUNTER_SUMMARY_PDF_DOWNLOAD);
            }
            case H2G_COVID_VACCINE_SYNC: {
                return Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.H2G_COVID_VACCINE_SYNC);
            }
            case MO_COMMUNICATION_PREFERENCES: {
                return Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MO_COMMUNICATION_PREFERENCES);
            }
            case NEW_BDSD_QNR_SECURITY: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.NEW_BDSD_QNR_SECURITY));
            }
            case ACCOUNT_DEACTIVATION: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.ACCOUNT_DEACTIVATION));
            }
            case FEATURE_LIBRARY: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.FEATURE_LIBRARY));
            }
            case ARRIVAL_EVENT_AUDIT: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.ARRIVAL_EVENT_AUDIT));
            }
            case MO_APPOINTMENT_ARRIVAL: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL));
            }
            case FEATURE_USAGE_LOGGING: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.FEATURE_USAGE_LOGGING));
            }
            case PATIENT_ESTIMATES: {
                return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES);
            }
            case MO_TEST_RESULTS: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.MO_TEST_RESULTS));
            }
            case MO_PROVIDER_DETAILS: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.MO_PROVIDER_DETAILS));
            }
            case TWO_FACTOR_INFO_FOR_LOGIN: {
                return Session.hasAvailable2022Feature((AuthenticateResponse.Available2022Features.TWO_FACTOR_INFO_FOR_LOGIN));
            }
            case MO_MY_DOCUMENTS: {
                return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.MO_MY_DOCUMENTS);
            }
            case MO_APPOINTMENT_TICKET_DECLINE: {
                return Session.hasAvailable2023Feature((AuthenticateResponse.Available2023Features.MO_APPOINTMENT_TICKET_DECLINE));
            }
            default:
                return false;
        }
    }

    @Override
    public void setSaveUsername(boolean value) {
        // Stored under a per-org key, so each organization remembers its own choice;
        // isSaveUsername reads it back with false as the default.
        PreferencesStore.putBoolean(getSavedUsernamePrefKey(), value);
    }

    @Override
    public String getMyChartBrandName() {
        return myChartBrandName;
    }

    @Override
    public IPETheme getTheme() {
        return this;
    }

    @Override
    public boolean isSaveUsername() {
        return PreferencesStore.getBoolean(getSavedUsernamePrefKey(), false);
    }

    public void clearSavedUsername() {
        PreferencesStore.remove(getSavedUsernamePrefKey());
    }

    @Override
    public int getLoginBackgroundColor(Context context) {
        return new ServerColors(context, this).getLoginBackgroundColor();
    }

    @Override
    public String getUsername() {
        return PreferencesStore.getString(getUsernamePrefKey(), "");
    }

    /**
     * Determines if another method of login is allowed on this server based on the DisableSecondaryLogin bool.
     * @return whether or not another method of login is allowed
     */
    @Override
    public boolean isSecondaryLoginAllowed() {
        // Passcode login needs the server to allow secondary login and a passcode to be stored on
        // the device for this org id.
        return !isSecondaryLoginDisabled() && DeviceStore.hasPasscode(getOrgId());
    }

    //region PinVerify Stuff
    @Override
    public boolean isBiometricLoginAvailable(Context context) {
        // Checks run left to right and stop at the first failure, so a null context returns false
        // before BiometricUtils is called with it.
        return !isSecondaryLoginDisabled() && context != null && BiometricUtils.isBiometricAvailable(context) && DeviceStore.isBiometricEnabled(getOrgId());
    }

    private String getUsernamePrefKey() {
        // Appends the org id to a fixed prefix, for example "Preference_UserNameABC". Java string
        // concatenation turns a null id into the suffix "null".
        return "Preference_UserName" + getOrgId();
    }

    private String getSavedUsernamePrefKey() {
        return "Preference_SaveUsername" + getOrgId();
    }
//endregion

    //region Attribute Getters

    //Login information
    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getOrgKey() {
        return orgId;
    }

    @Override
    public String getOrganizationKey() {
        return orgId;
    }

    /** @return The org ID if this server is one of the user's preferred organizations, otherwise null. */
    @Override
    public String getFavoriteInfo() {
        // The org id is returned only while it is among the stored preferred-organization ids;
        // otherwise the result is null.
        return WebServerPreferences.getWebServerOrgIds().contains(orgId) ? orgId : null;
    }

    @Override
    public String getPreloginUrl() {
        // The login URL is exposed as a prelogin URL only when the server says it has a prelogin
        // build.
        return isHasPreloginBuild() ? getLoginUrl() : null;
    }

    @Override
    public String getLoginIdLabel() {
        return getUsernameLabel();
    }

    @Override
    public String getLoginPasswordLabel() {
        return getPasswordLabel();
    }

    @Override
    public boolean isUsernamePasswordLoginAvailable() {
        return isUsernamePasswordLoginAllowed();
    }

    /** Username/password login comes first when SAML login is only the secondary method. */
    @Override
    public boolean isUsernamePasswordLoginPreferred() {
        // SAML being the secondary method is what makes username and password the preferred login.
        return isSamlLoginSecondaryMethod();
    }

    @Override
    public boolean isPasscodeLoginAvailable() {
        return isSecondaryLoginAllowed();
    }

    @Override
    public String getSavedUsername() {
        return getUsername();
    }

    @Override
    public boolean shouldRememberUsername() {
        return isSaveUsername();
    }

    @Override
    public void setRememberUsername(boolean rememberUsername) {
        setSaveUsername(rememberUsername);
    }

    @Override
    public int getTintColor(Context context) {
        return getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
    }

    @Override
    public String getDxoId() {
        return dxoId;
    }

    @Override
    public String getOrganizationName() {
        return orgName;
    }

    public String getCountry() {
        // Null and empty both fall back to "US".
        return !StringUtils.isNullOrEmpty(country) ? country: "US"; //Get the country, otherwise default to US
    }

    @Override
    public String getWebsiteBrandingUrl() {
        return websiteBrandingUrl;
    }

    @Override
    public boolean hasSupportContact() {
        // Any one of email, phone or FAQ URL is enough to count as having support contact.
        return !StringUtils.isNullOrEmpty(getSupportEmail()) || !StringUtils.isNullOrEmpty(getSupportPhone()) || !StringUtils.isNullOrEmpty(getFaqUrl());
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString customStringKey) {
        // The organization key is mapped to the app's string type, and the lookup itself goes to
        // CustomStrings, not to this server's fields.
        CustomStrings.StringType customString = CustomStrings.StringType.getStringType(customStringKey);
        return CustomStrings.getString(context, customString);
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString customStringKey, Map<String, String> tokenToValueMap) {
        CustomStrings.StringType customString = CustomStrings.StringType.getStringType(customStringKey);
        return CustomStrings.getFormattedString(context, customString, tokenToValueMap);
    }

    @Override
    public String getWebsiteName() {
        return websiteName;
    }

    @Override
    public String getLoginUrl() {
        return loginUrl;
    }

    @Override
    public String getConfigFileUrl() {
        return configFileUrl;
    }

    @Override
    public String getUsernameLabel() {
        return loginUsernameLabel;
    }

    @Override
    public String getPasswordLabel() {
        return loginPasswordLabel;
    }

    /**
     * @return The username label, or the default username label if none is set
     */
    public String getUsernameLabelText(Context context) {
        // Null or empty server labels fall back to the app's default text; a non-empty server
        // label is always used as is.
        if (StringUtils.isNullOrEmpty(loginUsernameLabel)) {
            return context.getString(R.string.wp_login_username);
        }
        return loginUsernameLabel;
    }

    /**
     * @return The password label, or the default password label if none is set
     */
    public String getPasswordLabelText(Context context) {
        if (StringUtils.isNullOrEmpty(loginPasswordLabel)) {
            return context.getString(R.string.wp_login_password);
        }
        return loginPasswordLabel;
    }

    @Override
    public ArrayList<String> getSamlLoginCookiesToPersist() {
        // The list is rebuilt from the option whenever it is empty. An absent option therefore
        // means the map is checked again on every call, while a filled list is reused.
        if (samlLoginCookies == null || samlLoginCookies.isEmpty()) {
            String temp = options.containsKey("SAMLLOGINCOOKIESTOPERSIST") ? options.get("SAMLLOGINCOOKIESTOPERSIST") : "";
            if(!StringUtils.isNullOrEmpty(temp)) {
                // For "sid, token" the entries become ["sid", "token"] after trimming. An empty
                // piece such as the middle of "a,,b" is kept as an empty string.
                ArrayList<String> arr = new ArrayList<>(Arrays.asList(temp.split(",")));
                for (String str : arr) {
                    samlLoginCookies.add(str.trim());
                }
            }
        }

        return samlLoginCookies;
    }

    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        if (samlCookieDomain == null) {
            // Cached after the first read; an absent option becomes the empty string, so later
            // calls skip the map.
            samlCookieDomain = options.containsKey("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST") ? options.get("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST") : "";
        }

        return samlCookieDomain;
    }

    public String getCustomUrl(){
        return imageHandleUrl;
    }

    public String getBrandLogoUrl(){
        if (brandLogoUrl == null) {
            // The BRANDLOGOURL option is read only the first time; an absent option becomes the
            // empty string.
            brandLogoUrl = getOptions().containsKey("BRANDLOGOURL") ? getOptions().get("BRANDLOGOURL") : "";
        }

        // if the branding configuration has a base image url and a logo path is known, use those instead
        if (!StringUtils.isNullOrEmpty(this.getBrandingConfiguration().getBaseImageUrl()) && Session.getUser() != null && !StringUtils.isNullOrEmpty(Session.getUser().getBannerLogoFileName())) {
            brandLogoUrl = this.getBrandingConfiguration().getBaseImageUrl() + Session.getUser().getBannerLogoFileName();
        }

        return brandLogoUrl;
    }
    //endregion

    /**
     * @return The Login Image URL
     */
    @Override
    public String getImageUrl() {
        return getLoginImageUrl();
    }

    @Override
    public String getBackgroundImageUrl() {
        return getBrandHeaderUrl();
    }

    public String getLoginImageUrl() {
        if (loginImageUrl == null) {
            // Falls back to the image handle URL, which was already resolved when it was set.
            // Resolving again here handles a relative "./" LOGINIMAGEURL option; the result is
            // cached on first call.
            loginImageUrl = getOptions().containsKey("LOGINIMAGEURL") ? getOptions().get("LOGINIMAGEURL") : getCustomUrl();
            loginImageUrl = resolveUrl(loginImageUrl);
        }

        return loginImageUrl;
    }

    public String getBrandHeaderUrl(){
        return getBrandingConfiguration().getBackgroundImageUrl();
    }

    public int getLoginBgColor() {
        // Resolved once from the LOGINBGCOLOR hex option, or white when absent. A parsed color of
        // exactly 0 would leave the sentinel in place, so the option would be parsed again on the
        // next call.
        if (loginBgColor == Color.TRANSPARENT) {
            loginBgColor = getOptions().containsKey("LOGINBGCOLOR") ? ErrorDialogUtil.parseColor(getOptions().get("LOGINBGCOLOR")) : Color.WHITE;
        }
        return loginBgColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the wire format: the Parcel constructor reads the same fields in the same
        // sequence, so adding or moving a field needs a matching change there.
        dest.writeString(orgId);
        dest.writeString(orgName);
        dest.writeString(websiteName);
        dest.writeString(myChartBrandName);
        dest.writeString(serverUrl);
        dest.writeString(imageHandleUrl);
        dest.writeString(loginUsernameLabel);
        dest.writeString(loginPasswordLabel);
        // Only the raw locations string is written; the Parcel constructor rebuilds the trimmed
        // array from it with setLocations.
        dest.writeString(locationsRaw);
        // Bitmaps, allowed hosts and the lazily cached option values such as colors and recovery
        // URLs are not written. After unparceling they are derived again from this options map
        // when first requested.
        dest.writeSerializable(options);
        dest.writeStringList(cookieList);
        // The four flags travel as one array in fixed positions 0 to 3, which the Parcel
        // constructor unpacks by index.
        dest.writeBooleanArray(new boolean[]{homePageEnabled, turnOffReviewCard, hasPreloginBuild, loadHomepageMenus});
        dest.writeString(configFileUrl);
        dest.writeString(websiteBrandingUrl);
        dest.writeString(loginUrl);
        dest.writeString(dxoId);
        dest.writeString(country);
        dest.writeString(supportPhone);
        dest.writeString(supportEmail);
        dest.writeString(faqUrl);
        dest.writeSerializable(brandingConfig);
    }

    public WebServer(Parcel in) {
        // URLs are assigned directly instead of through setServerUrl and setImageHandleUrl. The
        // values written came from those setters, so they were already resolved before writing.
        orgId = in.readString();
        orgName = in.readString();
        websiteName = in.readString();
        myChartBrandName = in.readString();
        serverUrl = in.readString();
        imageHandleUrl = in.readString();
        loginUsernameLabel = in.readString();
        loginPasswordLabel = in.readString();
        // Rebuilding through setLocations turns a written empty string back into null locations,
        // as for a freshly parsed server.
        setLocations(in.readString()); //locations member variables will be created by this setter method
        // The serialized map is cast back to HashMap, so options must stay a HashMap of strings
        // for this read to succeed.
        options = (HashMap<String, String>) in.readSerializable();
        // Fills the list created by the field initializer, which has already run before this
        // constructor body.
        in.readStringList(cookieList);
        // The array length must match the four values packed in writeToParcel.
        boolean[] booleans = new boolean[4];
        in.readBooleanArray(booleans);
        homePageEnabled = booleans[0];
        turnOffReviewCard = booleans[1];
        hasPreloginBuild = booleans[2];
        loadHomepageMenus = booleans[3];
        configFileUrl = in.readString();
        websiteBrandingUrl = in.readString();
        loginUrl = in.readString();
        dxoId = in.readString();
        country = in.readString();
        supportPhone = in.readString();
        supportEmail = in.readString();
        faqUrl = in.readString();
        // Reading the configuration last mirrors its position as the final value written.
        brandingConfig = (MyChartBrandingConfiguration) in.readSerializable();
    }

    public Bitmap getLoginBannerBitmap() {
        return loginBannerBitmap;
    }

    void setBrandBitmap(Bitmap bitmap) {
        brandBitmap = bitmap;
    }

    public void setLoginBannerBitmap(Bitmap loginBannerBitmap) {
        this.loginBannerBitmap = loginBannerBitmap;
    }

    public Bitmap getHeaderBackgroundBitmap(Context context){
        if (headerBackgroundBitmap == null) {
            // The bundled header image is decoded on the first call only and reused afterwards.
            headerBackgroundBitmap = ((BitmapDrawable) UiUtil2.getDrawable(context, R.drawable.branding_header_background)).getBitmap();
        }
        return headerBackgroundBitmap;
    }

    public MyChartBrandingConfiguration getBrandingConfiguration() {
        return brandingConfig;
    }

    public HashMap<String, String> getOptions() {
        // Returns the live map, so callers' changes affect every option-backed getter that has not
        // cached its value yet.
        return options;
    }

    public boolean isLoadHomepageMenus() {
        return this.loadHomepageMenus;
    }

    public int getThemeColor(){
        if (themeColor == Color.TRANSPARENT) {
            // Parsed from the THEMECOLOR option, or white when it is absent. createBrandedServer
            // already sets an opaque value, so this branch mainly serves parsed and unparceled
            // servers.
            themeColor = getOptions().containsKey("THEMECOLOR") ?  ErrorDialogUtil.parseColor(getOptions().get("THEMECOLOR")) : Color.WHITE;
        }

        return themeColor;
    }

    public boolean isTurnOffReviewCard() {
        return this.turnOffReviewCard;
    }

    @Override
    public String getSupportPhone() {
        return this.supportPhone;
    }

    @Override
    public String getSupportEmail() {
        return this.supportEmail;
    }

    @Override
    public String getFaqUrl() {
        return this.faqUrl;
    }

    public boolean isHomePageEnabled() {
        return this.homePageEnabled;
    }

    @Override
    public boolean isHasPreloginBuild() {
        return hasPreloginBuild;
    }

    public Integer getDefaultColor() {
        if (defaultColor == null) {
            // Integer.valueOf reads the option as a decimal number. An absent option gives 0, and
            // text that is not a decimal integer makes it throw NumberFormatException.
            defaultColor = getOptions().containsKey("DEFAULTCOLOR") ? Integer.valueOf(getOptions().get("DEFAULTCOLOR")) : Integer.valueOf(0);
        }
        return defaultColor;
    }

    public String getSignupUrl() {
        if (signupUrl == null) {
            // An absent option becomes the empty string, which resolveUrl returns unchanged. A
            // relative "./" value is completed from the custom server location in phonebook mode.
            signupUrl = options.containsKey("SIGNUPURL") ? options.get("SIGNUPURL") : "";
            signupUrl = resolveUrl(signupUrl);
        }
        return signupUrl;
    }

    public String getPasswordRecoveryUrl() {
        if (passwordRecoveryUrl == null) {
            // Same rule as getSignupUrl: read once from the options, relative phonebook URLs
            // resolved, empty string when absent.
            passwordRecoveryUrl = options.containsKey("PASSWORDRECOVERYURL") ? options.get("PASSWORDRECOVERYURL") : "";
            passwordRecoveryUrl = resolveUrl(passwordRecoveryUrl);
        }
        return passwordRecoveryUrl;
    }

    public String getUsernameRecoveryUrl() {
        if (usernameRecoveryUrl == null) {
            // Same rule as getSignupUrl for the USERNAMERECOVERYURL option.
            usernameRecoveryUrl = options.containsKey("USERNAMERECOVERYURL") ? options.get("USERNAMERECOVERYURL") : "";
            usernameRecoveryUrl = resolveUrl(usernameRecoveryUrl);
        }
        return usernameRecoveryUrl;
    }

    /**
     * Convenience method for getting the organization's color used for buttons, etc.
     *
     * @return The color to use, as an integer.
     */
    @Override
    public int getNeutralButtonColor(Context context) {
        ThemeProvider provider = ThemeProvider.getInstance();
        // The color comes from the shared ThemeProvider instance rather than from this server's
        // branding configuration, so it reflects whatever theme that provider currently serves.
        return provider.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
    }

    /**
     * Convenience method for getting the organization's text color used for buttons
     *
     * @return The color to use, as an integer.
     */
    @Override
    public int getNeutralButtonTextColor(Context context) {
        ThemeProvider provider = ThemeProvider.getInstance();
        // Same lookup as getNeutralButtonColor, but asks for the button text color.
        return provider.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
    }

    //region Equality Methods
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashing uses the org id alone, matching equals. A null id hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((orgId == null) ? 0 : orgId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact class comparison means a subclass instance never equals a WebServer, even with the
        // same org id.
        if (getClass() != obj.getClass()) {
            return false;
        }

        WebServer other = (WebServer) obj;

        // Two servers are equal when their org ids are both null or equal strings. URL, name and
        // options do not take part, so two custom servers with the shared fixed id compare equal.
        if (getOrgId() == null) {
            if (other.getOrgId() != null) {
                return false;
            }
        } else if (!getOrgId().equals(other.getOrgId())) {
            return false;
        }
        return true;
    }
//endregion

    enum CustomerSearchRank {
        /**
         * matchRank returns NO_MATCH for empty input and for a search with no word found;
         * getSearchRank's javadoc ranks the other three as exact, then full word, then partial
         * word.
         */
        NO_MATCH,
        EXACT_MATCH,
        FULL_WORD_MATCH,
        PARTIAL_WORD_MATCH
    }
}
