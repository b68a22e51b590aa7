package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.google.gson.annotations.c;

import java.util.List;

public class AuthenticateResponse {
    @c("Status") private int _status;
    @c("LegalName") private String _legalName;
    @c("Name") private String _name;
    @c("DisplayName") private String _displayName;
    @c("TicketTimeout") private long _ticketTimeout;
    @c("DeviceTimeout") private long _deviceTimeout;
    @c("IsPatient") private boolean _isPatient;
    @c("Available2011Features") private long _available2011Features;
    @c("Available2012Features") private long _available2012Features;
    @c("Available2013Features") private long _available2013Features;
    @c("Available2014Features") private long _available2014Features;
    @c("Available2015Features") private long _available2015Features;
    @c("Available2016Features") private long _available2016Features;
    @c("Available2017Features") private long _available2017Features;
    @c("Available2018Features") private long _available2018Features;
    @c("Available2019Features") private long _available2019Features;
    @c("Available2020Features") private long _available2020Features;
    @c("Available2021Features") private long _available2021Features;
    @c("Available2022Features") private long _available2022Features;
    @c("Available2023Features") private long _available2023Features;
    @c("Ticket") private String _ticket;
    @c("Method") private int _method;
    @c("SamlToken") private String _samlToken;
    @c("HomeURL") private String _homeUrl;
    @c("ShowTerms") private int _showTerms;
    @c("RequiresCopyrightLink") private boolean _requiresCopyrightLink;
    @c("AccountID") private String _accountID;
    @c("ReadOnlyServer") private boolean _readOnlyServer;
    @c("LaunchedForTheUserContext") private boolean _launchedForTheUserContext;
    private String _base64Photo;
    @c("Photo") private byte[] _photo;
    @c("IsRestrictedToProxySubject") private boolean _isRestrictedToProxySubject;
    @c("AllowedServiceAreas") private String[] _allowedServiceAreas;
    @c("AllowedHosts") private String[] _allowedHosts;
    @c("BannerLogoFileName") private String _bannerLogoFileName;
    @c("AuthUsername") private String _authUsername;
    @c("EducationContentSourceFlags") private String[] _educationContentSourceFlags;
    private List<PatientAccess> _patientAccesses = null;
    @c("FeatureInformation") private AccessInformation _featureInformation;
    @c("SsoUsernameForCache") private String _ssoUsernameForCache;
    @c("NowContextID") private String _nowContextID;
    @c("IsInED") private boolean _isInED;
    @c("IsAdmitted") private boolean _isAdmitted;
    @c("ColorIndex") private int _colorIndex;
    @c("MyChartBrandingConfigurationUrl") private String _myChartBrandingConfigurationUrl;
    @c("AllowTrustedDevices") private boolean _allowTrustedDevices;
    @c("IsUsingBluetoothBeacons") private boolean _isUsingBluetoothBeacons;
    @c("ShowNonProductionWarning") private boolean _showNonProductionWarning;
    @c("IsFinlandEnv") private boolean _isFinlandEnv;
    @c("MaskedPhone") private String _maskedPhone;
    @c("MaskedEmail") private String _maskedEmail;
    @c("TwoFactorStatus") private int _twoFactorStatus;
    @c("TwoFactorAllowedDestinations") private String _twoFactorAllowedDestinations;

    private boolean _brandingSettingsLoadedDone = false;
    private boolean _termsAndConditionsSuccessful = false;
    private boolean _twoFactorSuccessful = false;
    private boolean _passwordExpiredSuccessful = false;
    private boolean _myChartRefAsyncLoginDone = false;

    @c("IsCareCompanionEnrolled") private boolean _isCareCompanionEnrolled;
    @c("CommunityConsentStatus") private int _communityConsentStatus;
    @c("CanRedirectToPasswordReset") private boolean _canRedirectToPasswordReset;
    @c("MaxPasswordResetTriesReached") private boolean _maxPasswordResetTriesReached;

    @c("TermsConditions") private String _termsConditions;

    private boolean _notificationPermissionDone = false;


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

    public TermsStatus getShowTerms () {
        return TermsStatus.getEnum(_showTerms);
    }

    public String getSsoUsernameForCache() {
        return _ssoUsernameForCache;
    }

    public LoginStatus getStatus() {
        return LoginStatus.fromInt(_status);
    }

    public SessionTicket getTicket () {
        return new SessionTicket(_ticket, getMethod());
    }

    public long getTicketTimeout() {
       return (_ticketTimeout * 60 * 1000);
    }

    public String getTwoFactorAllowedDestinations() { return _twoFactorAllowedDestinations; }

    public TwoFactorAuthenticationStatus getTwoFactorStatus() {
        return TwoFactorAuthenticationStatus.getEnum(_twoFactorStatus);
    }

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

    public void setPatientAccesses(List<PatientAccess> patientAccesses) {
        _patientAccesses = patientAccesses;
    }

    public void setTermsAndConditionsSuccessful(boolean termsAndConditionsSuccessful) {
        _termsAndConditionsSuccessful = termsAndConditionsSuccessful;
    }

    public void setTwoFactorSuccessful(boolean twoFactorSuccessful) {
        _twoFactorSuccessful = twoFactorSuccessful;
    }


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

        public static TermsStatus getEnum(int value) {
            for (TermsStatus status : TermsStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return NewTerms;
        }
    }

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

        public static TwoFactorAuthenticationStatus getEnum(int value) {

            for (TwoFactorAuthenticationStatus status : TwoFactorAuthenticationStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return Unknown;
        }
    }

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

        public static LoginStatus fromInt(int n) {
            for (LoginStatus status : LoginStatus.values()) {
                if (status._value == n) {
                    return status;
                }
            }
            return LoginServerError;
        }
    }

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
