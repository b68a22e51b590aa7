package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to encapsulate the data relating to a particular org's login page settings
 */
public class OrganizationLogin {
    /**
     * Other is the value after construction and after either factory, so nothing is disabled until
     * a caller records a real attempt.
     */
    public enum LoginAttemptType {
        UsernamePassword, Biometric, Passcode, Token, OAuthToken, Other;
    }
    /**
     * Transient fields are skipped by Gson, so they are never stored in or restored from the
     * cached JSON and must be set on every instance.
     */
    private transient IAuthenticationComponentAPI.IPhonebookEntry _phonebook;
    private transient String _loadedDataForLanguage;

    @SerializedName("ShortText")
    private String _shortText;
    @SerializedName("LongText")
    private String _longText;
    @SerializedName("LongTextHtml")
    private boolean _longTextHtml;
    @SerializedName("BannerType")
    private Banner.BannerType _bannerType;
    @SerializedName("OrgLoginLogoUrl")
    private String _orgLoginLogoUrl;
    @SerializedName("UsernameText")
    private String _usernameText;
    @SerializedName("PasswordText")
    private String _passwordText;

    @SerializedName("BannerFeature")
    private LoginFeature _bannerFeature;
    @SerializedName("LoginTheme")
    private LoginTheme _loginTheme;
    /**
     * These lists are final and never replaced; they are filled and emptied in place through the
     * add and clear methods.
     */
    @SerializedName("Features")
    private final List<LoginFeature> _features;
    @SerializedName("Methods")
    private final List<LoginMethod> _loginMethods;
    @SerializedName("SupportFeatures")
    private final List<LoginFeature> _supportFeatures;
    @SerializedName("BackgroundImageUrl")
    private String _backgroundImageUrl;
    @SerializedName("HasConfigData")
    private boolean _hasConfigData;
    @SerializedName("HasBrandingData")
    private boolean _hasBrandingData;
    private transient LoginAttemptType _lastAttemptType;

    //not part of the server response; set separately
    private transient LiveModel _preloginCovidLiveModel;

    /**
     * Collections and the theme start non-null so getters and hasSupportOptions never see null
     * before data is loaded.
     */
    private OrganizationLogin(){
        _loginTheme = new LoginTheme();
        _features = new ArrayList<>();
        _loginMethods = new ArrayList<>();
        _supportFeatures = new ArrayList<>();
        _hasConfigData = false;
        _hasBrandingData = false;
        _loadedDataForLanguage = null;
        _lastAttemptType = LoginAttemptType.Other;
    }

    /**
     * Gets an instance of a login object for the given phonebook entry and language which has all the required data
     */
    public static OrganizationLogin getInstance(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                                String language, OrganizationLoginHelper.IOrganizationUpdateListener listener) {
        OrganizationLogin organizationLogin = OrganizationLoginHelper.getDataFromCache(context, phonebookEntry.getOrgId(), language);
        if (organizationLogin == null) {
            organizationLogin = new OrganizationLogin();
        }
        // Transient state is not restored from cache, so the entry is attached here. Clearing the
        // loaded language lets ensureFullyLoaded start a load for this language.
        organizationLogin._phonebook = phonebookEntry;
        organizationLogin._loadedDataForLanguage = null;
        organizationLogin._lastAttemptType = LoginAttemptType.Other;
        organizationLogin.ensureFullyLoaded(context, language, listener);
        return organizationLogin;
    }

    /**
     * Create a dummy instance for a self submitted org - no config data
     */
    public static OrganizationLogin getSelfSubmittedInstance(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        // No load is started, so config and branding flags stay false and all lists stay empty.
        OrganizationLogin organizationLogin = new OrganizationLogin();
        organizationLogin._phonebook = phonebookEntry;
        organizationLogin._loadedDataForLanguage = null;
        organizationLogin._lastAttemptType = LoginAttemptType.Other;
        return organizationLogin;
    }

    /**
     * Check whether secondary login methods are currently enabled for this OrganizationLogin
     * @param context The current activity context
     */
    public boolean areSecondaryLoginMethodsAvailable(Context context){
        // Biometric is checked first; either method alone is enough.
        if (getPhonebookEntry().isBiometricLoginAvailable(context)){
            return true;
        }
        else if (getPhonebookEntry().isPasscodeLoginAvailable()){
            return true;
        }
        return false;
    }

    /**
     * Clears all the info banner data
     */
    public void clearInfoBanner(){
        // Banner type and the long text HTML flag are kept.
        _shortText = null;
        _longText = null;
        _bannerFeature = null;
    }

    /**
     * Clears all info and methods (to reset state to clean)
     */
    public void clearOutAllInfo() {
        // Only the banner text and the three lists are reset; theme, logo, labels, background and
        // data flags are kept.
        clearInfoBanner();
        clearLoginFeatures();
        clearLoginMethods();
        clearSupportFeatures();
    }

    /**
     * Potentially disable a login method for which an error has been seen to prevent further attempts to use the credentials
     * @return Whether the credentials for the last login attempt were kicked to the curb
     */
    public boolean disableSecondaryLoginMethodForLastAttempt(Context context){
        // With no phonebook entry there is nothing to disable.
        if (_phonebook == null){
            return false;
        }
        // Only biometric and passcode attempts store credentials on the phonebook entry that can
        // be turned off.
        switch (_lastAttemptType){
            case Biometric:
                _phonebook.disableBiometrics(context);
                return true;
            case Passcode:
                _phonebook.resetPasscode(context);
                return true;
            default:
                //no secondary login method to disable for other attempt types
                return false;
        }
    }

    /**
     * Will quietly check for an updated set of config data.
     * Won't even call the server unless we don't have data for the org/language combo and it still exists in the phonebook
     */
    public void ensureFullyLoaded(Context context, String language, OrganizationLoginHelper.IOrganizationUpdateListener listener){
        // The language is recorded before the load starts, so a repeat call with the same language
        // object skips the reload while the first is still running. A favorite order of -1 or a
        // null context skips loading.
        if (context != null && OrganizationLoginHelper.getFavoriteOrder(context, this) != -1 && (_loadedDataForLanguage == null || _loadedDataForLanguage != language)){
            _loadedDataForLanguage = language;
            OrganizationLoginHelper.loadLoginData(context, this, _phonebook, language, listener);
        }
    }

    public void addLoginFeature(LoginFeature feature){
        _features.add(feature);
    }

    public void addLoginMethod(LoginMethod method){
        _loginMethods.add(method);
    }

    public void addSupportFeature(LoginFeature feature){
        _supportFeatures.add(feature);
    }

    public ICacheableImageDataSource getBackgroundImage() {
        // A null or empty URL yields null rather than an image source.
        return StringUtils.isNullOrEmpty(_backgroundImageUrl)?null:new ICacheableImageDataSource() {
            @Override
            public String getImageURL() {
                return _backgroundImageUrl;
            }
        };
    }

    /**
     * Whether this org has some of the key data required for login - org login logo, colors etc
     * @return True if there is enough key data for the provided organization
     */
    public boolean hasBrandingData(){
        return _hasBrandingData;
    }

    /**
     * True if there is a login banner message
     */
    public boolean hasInfoBanner(){
        return !StringUtils.isNullOrEmpty(_shortText);
    }

    /**
     * True if there are more info details
     */
    public boolean hasMoreInfo(){
        // A banner feature alone counts as more info even when the long text is empty.
        return !StringUtils.isNullOrEmpty(_longText) || _bannerFeature != null;
    }

    /**
     * Whether this org data has been successfully loaded in advance for viewing features on this page (everything except branding - logo and colors etc)
     * @return True if there is enough key data for the provided organization
     */
    public boolean hasConfigData(){
        return _hasConfigData;
    }

    /**
     * True if the login banner should be presented as a warning - illustrated with particular icon and colors
     */
    public boolean isBannerWarning(){
        return _bannerType == Banner.BannerType.WARNING;
    }

    public boolean hasSupportOptions() {
        // Throws if no phonebook entry is attached.
        return getSupportFeatures().size() > 0 || getPhonebookEntry().hasSupportContact();
    }

    //Returns the short text if it's not longer than 100 characters, otherwise returns the short text ellipsized if needed
    public String getInfoBannerText(Context context){
        if (_shortText == null) {
            return null;
        }
        // Example: 150 characters are cut to the first 100 and passed to the
        // wp_ellipsize_long_banner format; 100 or fewer are returned as is.
        if (_shortText.length() <= 100){
            return _shortText;
        } else {
            return context.getResources().getString(R.string.wp_ellipsize_long_banner, _shortText.substring(0, 100));
        }
    }

    public void setBannerType(Banner.BannerType bannerType){
        _bannerType = bannerType;
    }

    public void setInfoBannerShortText(String shortText){
        _shortText = shortText;
    }

    public void setInfoBannerLongText(String longText, boolean isHtml){
        _longText = longText;
        _longTextHtml = isHtml;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        _backgroundImageUrl = backgroundImageUrl;
    }

    public void setHasBrandingData(boolean hasBrandingData) {
        _hasBrandingData = hasBrandingData;
    }

    public void setHasConfigData(boolean hasConfigData) {
        _hasConfigData = hasConfigData;
    }

    public void setOrgLoginLogo(String orgLoginLogoUrl) {
        _orgLoginLogoUrl = orgLoginLogoUrl;
    }

    public void setUsernameText(String usernameText) {
        _usernameText = usernameText;
    }

    public void setPasswordText(String passwordText) {
        _passwordText = passwordText;
    }

    public void setInfoBannerFeature(LoginFeature bannerFeature) {
        _bannerFeature = bannerFeature;
    }

    public void setLoginTheme(LoginTheme loginTheme) {
        _loginTheme = loginTheme;
    }

    public void setPreloginCovidLiveModel(LiveModel preloginModel){
        _preloginCovidLiveModel = preloginModel;
    }

    public void setLastAttemptType(LoginAttemptType lastAttemptType) {
        _lastAttemptType = lastAttemptType;
    }

    /**
     * The http link (to be used as a deeplink) for more information
     * @return Either the information banner link if defined, or a link which will do navigation to a view showing the long string text
     */
    public String getMoreInfoEpicHttp(){
        // A banner feature with a URI takes priority over the long text.
        if (_bannerFeature != null && !StringUtils.isNullOrEmpty(_bannerFeature.getUri())){
            return _bannerFeature.getUri();
        }
        else if (!StringUtils.isNullOrEmpty(_longText)) {
            try {
                // The text becomes a query value, so it is URL-encoded; for example "a b&c"
                // becomes "a+b%26c".
                String escapedLongString = URLEncoder.encode(_longText, "UTF-8");
                // The HTML flag set with the long text picks which deeplink feature renders it.
                String requiredFeature = _longTextHtml?PreloginDeeplinkManager.LongStringHtmlFeature:PreloginDeeplinkManager.LongStringFeature;
                return PreloginDeeplinkManager.EpicHttpPrefix + requiredFeature + "?" + PreloginDeeplinkManager.LongStringFeatureParameter + "=" + escapedLongString;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        else {
            return "";
        }
    }

    public String getOrgId(){
        // Throws if no phonebook entry is attached; both factories attach the entry passed in.
        return _phonebook.getOrgId();
    }

    public String getMyChartBrandName(){
        return _phonebook.getMyChartBrandName();
    }

    /**
     * Returns the internal list itself, so changes by callers change this object.
     */
    public List<LoginFeature> getLoginFeatures(){
        return _features;
    }

    public List<LoginFeature> getSupportFeatures(){
        return _supportFeatures;
    }

    public List<LoginMethod> getLoginMethods(){
        return _loginMethods;
    }

    public LoginMethod getLoginMethodMatch(String orgunitid){
        for (LoginMethod method:getLoginMethods()){
            String uri = method.getUri();
            // Case-insensitive substring match on the URI; the first match in list order wins.
            // orgunitid must not be null, and methods without a URI are skipped.
            if (uri != null && uri.toLowerCase().contains(orgunitid.toLowerCase())){
                return method;
            }
        }
        return null;
    }

    public LoginTheme getLoginTheme(){
        return _loginTheme;
    }

    public LoginAttemptType getLastAttemptType() {
        return _lastAttemptType;
    }

    public boolean areCustomLoginMethodsAvailable(){
        return getLoginMethods().size() > 0;
    }

    public boolean areOtherLoginMethodsAvailable(Context context){
        return areSecondaryLoginMethodsAvailable(context) || areCustomLoginMethodsAvailable();
    }

    public String getUsernameText(Context context){
        // A null or empty label from the server falls back to the string resource.
        return StringUtils.isNullOrEmpty(_usernameText)? context.getResources().getString(R.string.wp_login_username) :_usernameText;
    }

    public String getPasswordText(Context context){
        return StringUtils.isNullOrEmpty(_passwordText)?context.getResources().getString(R.string.wp_login_password):_passwordText;
    }

    public IAuthenticationComponentAPI.IPhonebookEntry getPhonebookEntry(){
        return _phonebook;
    }

    public LiveModel getPreloginCovidLiveModel(){
        return _preloginCovidLiveModel;
    }

    public void clearLoginFeatures(){_features.clear();}

    public void clearLoginMethods(){_loginMethods.clear();}

    public void clearSupportFeatures(){_supportFeatures.clear();}


    //***********************************helpers***********************************//
    static String getOrgLoginLogoUrl(OrganizationLogin org) {
        return org._orgLoginLogoUrl;
    }

    public IImageDataSource getOrgLogo(Context context) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Order matters: the foreground org with no logo URL uses the bundled banner drawable
        // first, then the phonebook bitmap, then the remote URL.
        if(applicationComponentAPI!= null && applicationComponentAPI.hasForegroundOrg() && getOrgId().equals(applicationComponentAPI.getForegroundOrgId(context)) && (StringUtils.isNullOrEmpty(_orgLoginLogoUrl))) {
            return new LocalImageDataSource(context, R.drawable.branding_login_banner);
        } else if(_phonebook != null && StringUtils.isNullOrEmpty(_orgLoginLogoUrl) && _phonebook.getBannerBitmap() != null) {
            return new LocalImageDataSource(new BitmapDrawable(_phonebook.getBannerBitmap()));
        }
        // Reached whenever a logo URL is set, and also when none is set and no local image
        // applies.
        return new ICacheableImageDataSource() {
            @Override
            public String getImageURL() {
                return OrganizationLogin.getOrgLoginLogoUrl(OrganizationLogin.this);
            }
        };
    }
}
