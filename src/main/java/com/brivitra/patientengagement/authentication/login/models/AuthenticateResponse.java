/*
 * Models the server's reply to an authentication call, which Gson fills from the JSON keys named
 * in the annotations. Numeric codes are kept as ints and turned into the nested enums only when
 * read. An unknown code then maps to that enum's fallback constant, except the ticket method,
 * which becomes null. Timeouts are stored in minutes and leave their getters in milliseconds, and
 * getTicket pairs the ticket string with its decoded method. A few unannotated flags start false
 * and are changed here only through setters, so later login steps can record progress on the same
 * object.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthenticateResponse {
    /**
     * Raw status code, decoded on each read by getStatus through LoginStatus.fromInt.
     */
    @SerializedName("Status") private int _status;
    @SerializedName("LegalName") private String _legalName;
    @SerializedName("Name") private String _name;
    @SerializedName("DisplayName") private String _displayName;
    /**
     * Both timeouts are stored as received, in minutes; getTicketTimeout and getDeviceTimeout
     * convert them to milliseconds on every call.
     */
    @SerializedName("TicketTimeout") private long _ticketTimeout;
    @SerializedName("DeviceTimeout") private long _deviceTimeout;
    @SerializedName("IsPatient") private boolean _isPatient;
    /**
     * The yearly values are longs that can be tested bit by bit with hasAvailableFeaturesHelper,
     * which checks that every bit of a given feature value is set.
     */
    @SerializedName("Available2011Features") private long _available2011Features;
    @SerializedName("Available2012Features") private long _available2012Features;
    @SerializedName("Available2013Features") private long _available2013Features;
    @SerializedName("Available2014Features") private long _available2014Features;
    @SerializedName("Available2015Features") private long _available2015Features;
    @SerializedName("Available2016Features") private long _available2016Features;
    @SerializedName("Available2017Features") private long _available2017Features;
    @SerializedName("Available2018Features") private long _available2018Features;
    @SerializedName("Available2019Features") private long _available2019Features;
    @SerializedName("Available2020Features") private long _available2020Features;
    @SerializedName("Available2021Features") private long _available2021Features;
    @SerializedName("Available2022Features") private long _available2022Features;
    @SerializedName("Available2023Features") private long _available2023Features;
    @SerializedName("Ticket") private String _ticket;
    /**
     * Raw ticket encryption code; only 1 and 2 match a TicketEncryptionMethod, and any other value
     * makes getMethod return null.
     */
    @SerializedName("Method") private int _method;
    @SerializedName("SamlToken") private String _samlToken;
    @SerializedName("HomeURL") private String _homeUrl;
    /**
     * Raw terms code; getShowTerms reads any value outside 0 to 3 as NewTerms.
     */
    @SerializedName("ShowTerms") private int _showTerms;
    @SerializedName("RequiresCopyrightLink") private boolean _requiresCopyrightLink;
    @SerializedName("AccountID") private String _accountID;
    @SerializedName("ReadOnlyServer") private boolean _readOnlyServer;
    @SerializedName("LaunchedForTheUserContext") private boolean _launchedForTheUserContext;
    /**
     * Cache for getPhotoBase64, which fills it from _photo on first use.
     */
    private String _base64Photo;
    @SerializedName("Photo") private byte[] _photo;
    @SerializedName("IsRestrictedToProxySubject") private boolean _isRestrictedToProxySubject;
    @SerializedName("AllowedServiceAreas") private String[] _allowedServiceAreas;
    @SerializedName("AllowedHosts") private String[] _allowedHosts;
    @SerializedName("BannerLogoFileName") private String _bannerLogoFileName;
    @SerializedName("AuthUsername") private String _authUsername;
    @SerializedName("EducationContentSourceFlags") private String[] _educationContentSourceFlags;
    /**
     * Starts null and is replaced through setPatientAccesses.
     */
    private List<PatientAccess> _patientAccesses = null;
    @SerializedName("FeatureInformation") private AccessInformation _featureInformation;
    @SerializedName("SsoUsernameForCache") private String _ssoUsernameForCache;
    @SerializedName("NowContextID") private String _nowContextID;
    @SerializedName("IsInED") private boolean _isInED;
    @SerializedName("IsAdmitted") private boolean _isAdmitted;
    @SerializedName("ColorIndex") private int _colorIndex;
    @SerializedName("MyChartBrandingConfigurationUrl") private String _myChartBrandingConfigurationUrl;
    @SerializedName("AllowTrustedDevices") private boolean _allowTrustedDevices;
    @SerializedName("IsUsingBluetoothBeacons") private boolean _isUsingBluetoothBeacons;
    @SerializedName("ShowNonProductionWarning") private boolean _showNonProductionWarning;
    @SerializedName("IsFinlandEnv") private boolean _isFinlandEnv;
    @SerializedName("MaskedPhone") private String _maskedPhone;
    @SerializedName("MaskedEmail") private String _maskedEmail;
    @SerializedName("TwoFactorStatus") private int _twoFactorStatus;
    @SerializedName("TwoFactorAllowedDestinations") private String _twoFactorAllowedDestinations;

    /**
     * Progress flags for steps taken after the reply arrives; they start false, and their setters
     * store the passed value as is.
     */
    private boolean _brandingSettingsLoadedDone = false;
    private boolean _termsAndConditionsSuccessful = false;
    private boolean _twoFactorSuccessful = false;
    private boolean _passwordExpiredSuccessful = false;
    private boolean _myChartRefAsyncLoginDone = false;

    @SerializedName("IsCareCompanionEnrolled") private boolean _isCareCompanionEnrolled;
    @SerializedName("CommunityConsentStatus") private int _communityConsentStatus;
    @SerializedName("CanRedirectToPasswordReset") private boolean _canRedirectToPasswordReset;
    @SerializedName("MaxPasswordResetTriesReached") private boolean _maxPasswordResetTriesReached;

    @SerializedName("TermsConditions") private String _termsConditions;

    /**
     * Same kind of progress flag as those above, changed through setNotificationPermissionDone.
     */
    private boolean _notificationPermissionDone = false;


    /**
     * Encodes _photo once and caches the text, so later calls skip the encoding. Flag 0 is
     * Base64.DEFAULT, which can insert line breaks into long output. With no photo, the cache
     * holds an empty string; that is non-null, so every later call returns the empty string.
     */
    public String getPhotoBase64() {
        if (_base64Photo != null) {
            return _base64Photo;
        } else if (getPhoto() != null) {
            _base64Photo = Base64.encodeToString(getPhoto(), 0);
        } else {
            _base64Photo = "";
        }
        return _base64Photo;
    }

    public boolean canRedirectToPasswordReset() {
        return _canRedirectToPasswordReset;
    }

    public String getAccountID() {
        return _accountID;
    }

    public String[] getAllowedHosts() {
        return _allowedHosts;
    }

    public String[] getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    public String getAuthUsername() { return _authUsername; }

    public long getAvailable2011Features() {
        return _available2011Features;
    }

    public long getAvailable2012Features() {
        return _available2012Features;
    }

    public long getAvailable2013Features() { return _available2013Features; }

    public long getAvailable2014Features() {
        return _available2014Features;
    }

    public long getAvailable2015Features() {
        return _available2015Features;
    }

    public long getAvailable2016Features() {
        return _available2016Features;
    }

    public long getAvailable2017Features() {
        return _available2017Features;
    }

    public long getAvailable2018Features() {
        return _available2018Features;
    }

    public long getAvailable2019Features() {
        return _available2019Features;
    }

    public long getAvailable2020Features() {
        return _available2020Features;
    }

    public long getAvailable2021Features() {
        return _available2021Features;
    }

    public long getAvailable2022Features() {
        return _available2022Features;
    }

    public long getAvailable2023Features() {
        return _available2023Features;
    }

    public String getBannerLogoFileName() {
        return _bannerLogoFileName;
    }

    public int getColorIndex() {
        return _colorIndex;
    }

    public int getCommunityConsentStatus() {
        return _communityConsentStatus;
    }

    /**
     * Converts minutes to milliseconds in long arithmetic, since the int literals widen to long;
     * e.g. 20 becomes 20 * 60 * 1000 = 1,200,000.
     */
    public long getDeviceTimeout() {
        return (_deviceTimeout * 60 * 1000);
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String[] getEducationContentSourceFlags() {
        return _educationContentSourceFlags;
    }

    public AccessInformation getFeatureInformation() {
        return _featureInformation;
    }

    public String getHomeUrl() {
        return _homeUrl;
    }

    public boolean getIsRestrictedToProxySubject() {
        return _isRestrictedToProxySubject;
    }

    public boolean getLaunchedForTheUserContext() {
        return _launchedForTheUserContext;
    }

    public String getLegalName() {
        return _legalName;
    }

    public String getMaskedEmail() { return _maskedEmail; }

    public String getMaskedPhone() { return _maskedPhone; }

    /**
     * Looks the code up and returns null when no constant matches, so callers, including
     * getTicket, must allow a null method.
     */
    public TicketEncryptionMethod getMethod() {
        if (TicketEncryptionMethod.getEnum(_method) != null) {
            return TicketEncryptionMethod.getEnum(_method);
        }
        else{
            return null;
        }
    }

    public String getMyChartBrandingConfigurationUrl() {
        return _myChartBrandingConfigurationUrl;
    }

    public String getName() {
        return _name;
    }

    public String getNowContextID() {
        return _nowContextID;
    }

    public List<PatientAccess> getPatientAccesses() {
        return _patientAccesses;
    }

    public byte[] getPhoto() {
        return _photo;
    }

    public String getSamlToken() {
        return _samlToken;
    }

    /**
     * Decoded on each call; unknown codes come back as NewTerms, never null.
     */
    public TermsStatus getShowTerms () {
        return TermsStatus.getEnum(_showTerms);
    }

    public String getSsoUsernameForCache() {
        return _ssoUsernameForCache;
    }

    /**
     * Never null: unmatched codes, such as 17, come back as LoginServerError.
     */
    public LoginStatus getStatus() {
        return LoginStatus.fromInt(_status);
    }

    /**
     * Builds a new SessionTicket on each call from the raw ticket string and getMethod. The method
     * passed in can be null, and two calls do not return the same object.
     */
    public SessionTicket getTicket () {
        return new SessionTicket(_ticket, getMethod());
    }

    /**
     * Same minutes-to-milliseconds conversion as getDeviceTimeout; e.g. 15 becomes 900,000.
     */
    public long getTicketTimeout() {
       return (_ticketTimeout * 60 * 1000);
    }

    public String getTwoFactorAllowedDestinations() { return _twoFactorAllowedDestinations; }

    /**
     * Unknown codes come back as Unknown, the constant for 0.
     */
    public TwoFactorAuthenticationStatus getTwoFactorStatus() {
        return TwoFactorAuthenticationStatus.getEnum(_twoFactorStatus);
    }

    /**
     * Returns true only when every bit of featureVal is also set in currentVal. Example:
     * currentVal 11 (binary 1011) with featureVal 3 (0011) gives 11 & 3 = 3, so true; featureVal 6
     * (0110) gives 11 & 6 = 2, so false. A featureVal of 0 is always true, and no field of this
     * object is read.
     */
    public boolean hasAvailableFeaturesHelper(long currentVal, long featureVal) {
        return ((currentVal & featureVal) == featureVal);
    }

    public boolean isAdmitted() {
        return _isAdmitted;
    }

    public boolean isAllowTrustedDevices() {
        return _allowTrustedDevices;
    }

    public boolean isBrandingSettingsLoadedDone() {
        return _brandingSettingsLoadedDone;
    }

    public boolean isCareCompanionEnrolled() { return _isCareCompanionEnrolled; }

    public boolean isFinlandEnv() { return _isFinlandEnv; }

    public boolean isInED() {
        return _isInED;
    }

    public boolean isMaxPasswordResetTriesReached() {
        return _maxPasswordResetTriesReached;
    }

    public boolean isMyChartRefAsyncLoginDone() {
        return _myChartRefAsyncLoginDone;
    }

    public boolean isNotificationPermissionDone() {
        return _notificationPermissionDone;
    }

    public boolean isPasswordExpiredSuccessful() {
        return _passwordExpiredSuccessful;
    }

    public boolean isPatient() {
        return _isPatient;
    }

    public boolean isReadOnlyServer() {
        return _readOnlyServer;
    }

    public boolean isShowNonProductionWarning() {
        return _showNonProductionWarning;
    }

    public boolean isTermsAndConditionsSuccessful() {
        return _termsAndConditionsSuccessful;
    }

    public boolean isTwoFactorSuccessful() {
        return _twoFactorSuccessful;
    }

    public boolean isUsingBluetoothBeacons() {
        return _isUsingBluetoothBeacons;
    }

    public boolean requiresCopyrightLink() {
        return _requiresCopyrightLink;
    }

    /**
     * Replaces whatever value Gson read from AuthUsername.
     */
    public void setAuthUsername(String authUsername) { _authUsername = authUsername; }

    public void setBrandingSettingsLoadedDone(boolean brandingSettingsLoadedDone) {
        _brandingSettingsLoadedDone = brandingSettingsLoadedDone;
    }

    public void setMyChartRefAsyncLoginDone(boolean myChartRefAsyncLoginDone) {
        _myChartRefAsyncLoginDone = myChartRefAsyncLoginDone;
    }

    public void setNotificationPermissionDone(boolean notificationPermissionDone) {
        _notificationPermissionDone = notificationPermissionDone;
    }

    public void setPasswordExpiredSuccessful(boolean passwordExpiredSuccessful) {
        _passwordExpiredSuccessful = passwordExpiredSuccessful;
    }

    /**
     * Stores the given list reference as is; getPatientAccesses returns that same reference.
     */
    public void setPatientAccesses(List<PatientAccess> patientAccesses) {
        _patientAccesses = patientAccesses;
    }

    public void setTermsAndConditionsSuccessful(boolean termsAndConditionsSuccessful) {
        _termsAndConditionsSuccessful = termsAndConditionsSuccessful;
    }

    public void setTwoFactorSuccessful(boolean twoFactorSuccessful) {
        _twoFactorSuccessful = twoFactorSuccessful;
    }


    /**
     * Terms codes as they arrive in ShowTerms; getValue gives back the wire number.
     */
    public enum TermsStatus {
        DoNotShow(0),
        NewTerms(1),
        UpdatedTerms (2),
        ProxyDisclaimerOnly (3);

        private final int _value;

        TermsStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over the constants; a value with no match returns NewTerms rather than
         * null, so getShowTerms always yields a constant.
         */
        public static TermsStatus getEnum(int value) {
            for (TermsStatus status : TermsStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return NewTerms;
        }
    }

    /**
     * Codes as they arrive in TwoFactorStatus, each tied to its wire number.
     */
    public enum TwoFactorAuthenticationStatus {
        Unknown(0),
        CodeSent(1),
        NotRequired(2),
        NoDestinations(3),
        InvalidDestination(4),
        Disabled(5),
        MustChooseDestination(6),
        CouldNotObtainLock(7),
        EnrollmentRequired(8);


        private final int _value;

        TwoFactorAuthenticationStatus(int value) {
            _value = value;

        }

        public int getValue() {
            return _value;
        }

        /**
         * Same search as TermsStatus.getEnum, but an unmatched value falls back to Unknown.
         */
        public static TwoFactorAuthenticationStatus getEnum(int value) {

            for (TwoFactorAuthenticationStatus status : TwoFactorAuthenticationStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return Unknown;
        }
    }

    /**
     * Login outcome codes; the numbers are not contiguous (17, 19 to 39 and others are absent), so
     * lookup goes by value, not by position.
     */
    public enum LoginStatus {

        Success(1),
        Failed(2),
        PasswordExpired(3),
        LoginInactive(4),
        LoginDeleted(5),
        LoginExpired(6),
        UnauthorizedWebsite(7),
        NonHomeAccess(8),
        ReHomeOrMergeInProgress(9),
        RemotelyAuthorized(10),
        RemoteAuthorizationFailed(11),
        RemoteProxyLogin(12),
        RemoteProxySelfLogin(13),
        PointerMisMatch(14),
        ProxyOnly(15),
        MaxAttemptsExceeded(16),
        RequestForEncryptedPassword(18),
        RedirectToHome(40),
        LoginServerError(50),
        AppVersionTooLow(60),
        SecondaryLoginUnknownError(4001),
        SecondaryLoginInvalidAuthToken(4002),
        SecondaryLoginPasswordChanged(4003),
        SecondaryLoginDeviceInActive(4004),
        SecondaryLoginDeviceNotFound(4005);


        private int _value;

        LoginStatus(int value) {
            this._value = value;
        }

        /**
         * Linear search by code. Anything unmatched returns LoginServerError, including 0 when
         * Status is missing from the JSON.
         */
        public static LoginStatus fromInt(int n) {
            for (LoginStatus status : LoginStatus.values()) {
                if (status._value == n) {
                    return status;
                }
            }
            return LoginServerError;
        }
    }

    /**
     * Ticket encryption codes as they arrive in Method.
     */
    public enum TicketEncryptionMethod {
        NO_ENCRYPTION(1),      //No encryption
        AES128_ENCRYPTION (2); //128 bit AES encryption

        private final int _value;

        TicketEncryptionMethod(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Unlike the other lookups in this class, returns null for an unmatched value, e.g. 0 or
         * 3.
         */
        public static TicketEncryptionMethod getEnum(int value) {
            for (TicketEncryptionMethod method : TicketEncryptionMethod.values()) {
                if (method.getValue() == value) {
                    return method;
                }
            }
            return null;
        }

    }
}
