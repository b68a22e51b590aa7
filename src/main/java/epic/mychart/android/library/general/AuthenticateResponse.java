/*
 * Keeps the result of one sign-in as the app's user object: feature lists and yearly feature
 * bitmasks, the session ticket and timeouts, names, two-factor state and photo data. It is built
 * either from the login model, which copies each field and also resets the shared inline education
 * flags, or from a Parcel. For the Parcel path, writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. When the account is a patient, the identity and
 * appearance methods first ask the session's patient record; otherwise they fall back to this
 * object's own fields, the server branding and the account id. Token, timeout, device and URL
 * queries are answered from session-wide helpers rather than from stored fields.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.IdleTimerHelper;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.ErrorDialogUtil;
import epic.mychart.android.library.utilities.TokenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a response from an authentication
 *
 */
public class AuthenticateResponse implements Parcelable, IWPUser, IPEUser {
    /**
     * The list of disabled features
     */
    private final Set<String> disabledFeatures = new HashSet<String>(200);

    /**
     * The list of enabled features
     */
    private final Set<String> enabledFeatures = new HashSet<String>(200);

    /**
     * AccountId of this user
     */
    private String accountId;

    /**
     * Is the account a patient?
     */
    private boolean patient = true;

    /**
     * Is this a read-only server?
     */
    private boolean readOnlyServer;

    /**
     * Is the patient admitted?
     */
    private boolean admitted;

    /**
     * Are prescription refills allowed?
     */
    private boolean allowRxRefill;

    /**
     * The url to the community home server
     */
    private String homeUrl;

    /**
     * The name of the user logged in.
     */
    private String name;

    /**
     * The legal name of the user logged in.
     */
    private String legalName;

    /**
     * Whether the user needs to accept terms and conditions.
     */
    private String showTerms;

    /**
     * Display a warning message that this is not a production server?
     */
    private boolean showNonProductionWarning;

    /**
     * The session ticket
     */
    private SessionTicket ticket;

    /**
     * The ticket timeout
     */
    private long ticketTimeout;

    /**
     * The device timeout, until auto logout.
     */
    private long deviceTimeout;

    /**
     * Copied from the login model's isInED flag and carried through parceling in the boolean array
     * at index 5.
     */
    private boolean inED;

    /**
     * Is the server in Finland environment?
     */
    private boolean finlandEnv;

    /**
     * Per-year feature bitmasks copied from the login model. For 2014 through 2023, each bit's
     * meaning is a constant of the matching AvailableNNNNFeatures enum below; 2011 to 2013 have no
     * enum here. All thirteen are written to the parcel as longs in year order.
     */
    private long available2011Features;
    private long available2012Features;
    private long available2013Features;
    private long available2014Features;
    private long available2015Features;
    private long available2016Features;
    private long available2017Features;
    private long available2018Features;
    private long available2019Features;
    private long available2020Features;
    private long available2021Features;
    private long available2022Features;
    private long available2023Features;
    /**
     * These five flags and the booleans above share one boolean array in the parcel, and each
     * flag's position in that array is fixed by writeToParcel and must match the Parcel
     * constructor.
     */
    private boolean careCompanionEnrolled;
    private boolean canRedirectToPasswordReset;
    private boolean maxPasswordResetTriesReached;
    private boolean usingBluetoothBeacons;
    private boolean launchedForTheUserContext;

    private String displayName;
    /**
     * Starts at NoStatus so an instance built by the no-argument constructor still has a status.
     * The login constructor overwrites it, but it is not written to the parcel, so a restored copy
     * returns to NoStatus.
     */
    private CommunityUtil.CommunityConsentStatus communityConsentStatus = CommunityUtil.CommunityConsentStatus.NoStatus;
    private String myChartBrandingConfigurationUrl;
    private String bannerLogoFileName;
    private String nowContextId;
    /**
     * Index into the server's branding palette used by getColor and getTextColor; updateColorIndex
     * changes it later.
     */
    private int colorIndex;
    /**
     * Decoded form of photoBase64, filled lazily by decodePhoto or set directly by updatePhoto. A
     * Bitmap is not parceled, so a restored copy decodes again from photoBase64.
     */
    private Bitmap photo;
    private boolean restrictedToProxySubject;
    /**
     * Set to false by the login constructor and changed only through setProxySubject. It is not
     * part of the parcel, so a restored instance starts at false.
     */
    private boolean proxySubject;
    private String samlToken;
    private boolean requiresCopyrightLink;
    /**
     * Written to the parcel by its constant name and read back with valueOf, so it must be
     * non-null before writeToParcel runs.
     */
    private com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod ticketEncryptionMethod;
    /**
     * Mapped from the login model's numeric status and written to the parcel as a Serializable
     * enum.
     */
    private TwoFactorAuthenticationStatus twoFactorStatus;
    private String twoFactorAllowedDestinations;
    private boolean allowTrustedDevices;
    private String maskedEmail;
    private String maskedPhone;
    /**
     * Both lists start empty so the login constructor can append the server's arrays and the
     * Parcel constructor can read into them.
     */
    private ArrayList<String> allowedServiceAreas = new ArrayList<>();
    private ArrayList<String> allowedHosts = new ArrayList<>();
    /**
     * Base64 text of the user's photo; an empty string means no photo, and updatePhoto(null)
     * resets it to empty.
     */
    private String photoBase64 =  "";
    private String ssoUsernameForCache;
    private String authUsername;



    /**
     * Copies each value out of the login model. The feature sets are filled only when the feature
     * information block and each of its lists are present, so a missing block leaves both sets
     * empty and allowRxRefill false. showTerms and the two-factor status are dereferenced without
     * a null check, so the model must supply both.
     */
    public AuthenticateResponse(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse authResponse) {

        if (authResponse.getFeatureInformation() != null) {
            if (authResponse.getFeatureInformation().getDisabledFeatures() != null) {
                disabledFeatures.addAll(authResponse.getFeatureInformation().getDisabledFeatures());
            }
            if (authResponse.getFeatureInformation().getEnabledFeatures() != null) {
                enabledFeatures.addAll(authResponse.getFeatureInformation().getEnabledFeatures());
            }
        }
        accountId = authResponse.getAccountID();
        homeUrl = authResponse.getHomeUrl();
        name = authResponse.getName();
        legalName = authResponse.getLegalName();
        // Stored as the enum constant's name, which is the form that travels through the parcel.
        showTerms = authResponse.getShowTerms().name();
        ticket = authResponse.getTicket();
        ticketTimeout = authResponse.getTicketTimeout();
        deviceTimeout = authResponse.getDeviceTimeout();
        patient = authResponse.isPatient();
        readOnlyServer = authResponse.isReadOnlyServer();
        admitted = authResponse.isAdmitted();
        inED = authResponse.isInED();
        if (authResponse.getFeatureInformation() != null) {
            allowRxRefill = authResponse.getFeatureInformation().isAllowRxRefill();
        }
        showNonProductionWarning = authResponse.isShowNonProductionWarning();
        available2011Features = authResponse.getAvailable2011Features();
        available2012Features = authResponse.getAvailable2012Features();
        available2013Features = authResponse.getAvailable2013Features();
        available2014Features = authResponse.getAvailable2014Features();
        available2015Features = authResponse.getAvailable2015Features();
        available2016Features = authResponse.getAvailable2016Features();
        available2017Features = authResponse.getAvailable2017Features();
        available2018Features = authResponse.getAvailable2018Features();
        available2019Features = authResponse.getAvailable2019Features();
        available2020Features = authResponse.getAvailable2020Features();
        available2021Features = authResponse.getAvailable2021Features();
        available2022Features = authResponse.getAvailable2022Features();
        available2023Features = authResponse.getAvailable2023Features();
        // A fresh login is never marked as a proxy subject; only setProxySubject changes this
        // afterwards.
        proxySubject = false;
        ticketEncryptionMethod = authResponse.getMethod();
        // Converts through the numeric value, so a number the local enum does not list becomes
        // Unknown. For example, 6 maps to MustChooseDestination and 42 maps to Unknown.
        twoFactorStatus = TwoFactorAuthenticationStatus.getEnum(authResponse.getTwoFactorStatus().getValue());
        twoFactorAllowedDestinations = authResponse.getTwoFactorAllowedDestinations();
        allowTrustedDevices = authResponse.isAllowTrustedDevices();
        maskedEmail = authResponse.getMaskedEmail();
        maskedPhone = authResponse.getMaskedPhone();
        displayName = authResponse.getDisplayName();
        communityConsentStatus = CommunityUtil.CommunityConsentStatus.getEnum(authResponse.getCommunityConsentStatus());
        finlandEnv = authResponse.isFinlandEnv();
        // The server arrays are appended to the empty lists, and a null array leaves its list
        // empty.
        if (authResponse.getAllowedServiceAreas() != null) {
            allowedServiceAreas.addAll(Arrays.asList(authResponse.getAllowedServiceAreas()));
        }
        nowContextId = authResponse.getNowContextID();
        if (authResponse.getAllowedHosts() != null) {
            allowedHosts.addAll(Arrays.asList(authResponse.getAllowedHosts()));
        }
        ssoUsernameForCache = authResponse.getSsoUsernameForCache();
        careCompanionEnrolled = authResponse.isCareCompanionEnrolled();
        myChartBrandingConfigurationUrl = authResponse.getMyChartBrandingConfigurationUrl();
        photoBase64 = authResponse.getPhotoBase64();
        colorIndex = authResponse.getColorIndex();
        canRedirectToPasswordReset = authResponse.canRedirectToPasswordReset();
        maxPasswordResetTriesReached = authResponse.isMaxPasswordResetTriesReached();
        usingBluetoothBeacons = authResponse.isUsingBluetoothBeacons();
        authUsername = authResponse.getAuthUsername();
        restrictedToProxySubject = authResponse.getIsRestrictedToProxySubject();
        samlToken = authResponse.getSamlToken();
        requiresCopyrightLink = authResponse.requiresCopyrightLink();
        bannerLogoFileName = authResponse.getBannerLogoFileName();
        // Side effect on a shared singleton: each login overwrites the inline education source
        // flags. A missing array sets an empty list, so flags from an earlier login do not remain.
        // Restoring from a parcel does not touch the singleton.
        if(authResponse.getEducationContentSourceFlags() != null) {
            InlineEducationContextProvider.getInstance().setEducationContentSourceFlags(Arrays.asList(authResponse.getEducationContentSourceFlags()));
        } else {
            InlineEducationContextProvider.getInstance().setEducationContentSourceFlags(new ArrayList<>());
        }
        launchedForTheUserContext = authResponse.getLaunchedForTheUserContext();
    }

    /**
     * Used only by the Parcel constructor to restore the encryption method read from the parcel.
     */
    private void setTicketEncryptionMethod(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod modalTicketEncryptionMethod) {
        this.ticketEncryptionMethod = modalTicketEncryptionMethod;
    }

    /**
     * Two-factor outcome codes with fixed integer values; the login constructor matches on these
     * numbers through getEnum, so existing values must not be renumbered.
     */
    public static enum TwoFactorAuthenticationStatus {
        Unknown(0),
        CodeSent(1),
        NotRequired(2),
        NoDestinations(3),
        InvalidDestination(4),
        Disabled(5),
        MustChooseDestination(6),
        CouldNotObtainLock(7),
        EnrollmentRequired(8), ;

        private final int _value;

        TwoFactorAuthenticationStatus(int value) {
            _value = value;
        }

        /**
         * Linear search over all constants by value. Any unmatched number, such as 42 or -1,
         * returns Unknown rather than null, so this method never yields null.
         */
        public static TwoFactorAuthenticationStatus getEnum(int i) {
            for (TwoFactorAuthenticationStatus status : TwoFactorAuthenticationStatus.values()) {
                if (status.getValue() == i) {
                    return status;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Every feature we've added in 2020.
     */
    public enum Available2020Features
    {
        /**
         * Each constant is a single bit of available2020Features, so membership is a bitwise AND
         * test. With a mask of 0x18, COVID_STATUS (0x08) and MO_CONTACT_VERIFICATION (0x10) are
         * set and MO_MESSAGES (0x01) is not. Bits 0x40 and 0x100 have no constant.
         */
        MO_MESSAGES(0x00000001),
        MO_SHORTCUT_PERSONALIZATION(0x00000002),
        EXPLORE_MORE_AUDITING(0x00000004),
        COVID_STATUS(0x00000008),
        MO_CONTACT_VERIFICATION(0x00000010),
        MO_TO_DO_CHANGE_DETAILS(0x00000020),
        BRANDING_PATHS_LOOKUP(0x00000080),
        TO_DO_PERSISTENT_QUESTIONNAIRES(0x00000200);

        /**
         * Held as a long to match the width of the mask fields it is compared against.
         */
        final long _value;

        Available2020Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    /**
     * Every feature we've added in 2019.
     */
    public enum Available2019Features
    {
        /**
         * Single-bit values for available2019Features; the sequence skips 0x00008000, so no
         * constant here uses that bit.
         */
        SCREENINGS(0x00000001),
        HomePage(0x00000002),
        TwoFactorOptIn(0x00000004),
        MO_MY_DOCUMENTS(0x00000008),
        MO_MEDICATIONS(0x00000010),
        HMScheduling(0x00000020),
        CUSTOMER_SERVICE_MESSAGES(0x00000040),
        PANEL_APPOINTMENTS(0x00000080),
        Patient_Created_Task(0x00000100),
        PushNotificationDeepLink(0x00000200),
        TODO_PROGRESS(0x00000400),
        NewCommunityConnectionAlert(0x00000800),
        H2GActions(0x00001000),
        MYC3_TASK_TYPE_NOTIFICATIONS(0x00002000),
        H2GPPR2D2(0x00004000),
        UPCOMING_ED_VISITS(0x00010000),
        TREATMENT_TEAM(0x00020000),
        GENERIC_MO_JUMP(0x00040000),
        PAST_ADMISSIONS(0x00080000),
        H2GAffiliateBranding(0x00100000),
        H2GPP_ASYN_LOADING(0x00200000),
        UseHomePage(0x00400000);

        final long _value;

        Available2019Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    /**
     * Every feature we've added in 2018.
     */
    public enum Available2018Features
    {
        /**
         * Single-bit values for available2018Features; bits 0x00000800 and 0x00002000 have no
         * constant.
         */
        LOGOUT(0x00000001),
        SENT_MESSAGES(0x00000002),
        MO_BILLING(0x00000004),
        COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(0x00000008),
        MYC3_NOTIFICATION_SETTINGS(0x00000010),
        ON_MY_WAY(0x00000020),
        MO_SYMPTOMCHECKER(0x00000040),
        RECENT_ENCOUNTER_ALERT(0x00000080),
        MO_LETTERS(0x00000100),
        WEB_ONLY_ALERT_JUMP(0x00000200),
        TREATMENT_TEAM(0x00000400),
        EDUCATION(0x00001000),
        HAPPENING_SOON(0x00004000),
        NEW_EMAIL_VALIDATE_API(0x00008000),
        PHARMACY_FILTERING(0x00010000),
        ENCOUNTER_PROBLEM_LIST(0x00020000),
        NPP_MOBILE_OPTIMIZED_JUMP(0x00040000),
        ENCOUNTERSPECIFIC_MEDICATIONS(0x00080000),
        ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(0x00100000),
        XORG_TELEHEALTH(0x00200000),
        MO_HAPPYTOGETHER(0x00400000),
        MO_PREMIUM_BILLING(0x00800000),
        MO_DIRECT_URL(0x01000000),
        MYCVC_TIMEZONE_CUSTOMIZATION(0x02000000),
        ;

        final long _value;

        Available2018Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    /**
     * Every feature we've added in 2017.
     */
    public enum Available2017Features
    {
        /**
         * Single-bit values for available2017Features; bits 0x01 and 0x400 are not used by any
         * constant.
         */
        MESSAGE_VIEWERS(0x00000002),
        GEOLOCATION_SIGNIN(0x00000004),
        VISIT_GUIDE(0x00000008),
        APPOINTMENT_FDI_LINKS(0x00000010),
        H2G_ENABLED(0x00000020),
        PASSWORD_SERVICES(0x00000040),
        EXTERNALBILLINGPAGE(0x00000080),
        CARETEAM_SCHEDULING(0x00000100),
        PATIENT_ESTIMATES(0x00000200),
        MARK_HMTOPIC_COMPLETE(0x00000800),
        MED_LEVEL_COMMENTS(0x00001000),
        MYC3_PERSONALIZATION(0x00002000),
        TODO(0x00004000),
        EVISIT(0x00008000),
        CAMPAIGNS(0x00010000),
        SHARE_EVERYWHERE(0x00020000),
        GOOGLE_FIT(0x00040000),
        TICKET_SCHEDULING(0x00080000)
        ;

        final long _value;

        Available2017Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2016Features
    {
        /**
         * Single-bit values for available2016Features; bits 0x40 and 0x80 have no constant.
         */
        PUSH_NOTIFICATIONS(0x00000001),
        CLINICAL_INFO(0x00000002),
        PREFERENCES_EDIT(0x00000004),
        ALERTS(0x00000008),
        SPLIT_MESSAGES(0x00000010),
        TEST_RESULTS_LIST(0x00000020),
        PROVIDER_PHOTOS(0x00000100),
        GET_PREFERENCES(0x00000200),
        PATIENT_FRIENDLY_NAME(0x00000400)
        ;

        final long _value;

        Available2016Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2015Features
    {
        /**
         * Single-bit values for available2015Features, occupying the three lowest bits.
         */
        MobileOptimizedWeb(0x00000001),
        CheckMessageReply(0x00000002),
        NonPatientBilling(0x00000004);

        final long _value;

        Available2015Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2014Features
    {
        /**
         * Single-bit values for available2014Features, occupying the six lowest bits.
         */
        CustomFeatures(0x00000001),
        PatientEnteredFlowsheets(0x00000002),
        GetMedications(0x00000004),
        AutoWaitList(0x00000008),
        Insurance(0x00000010),
        GoogleFitMultiRow(0x00000020);

        final long _value;

        Available2014Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2021Features {
        /**
         * Single-bit values for available2021Features; not every bit has a constant, for example
         * 0x02 and 0x04 are unused.
         */
        TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(0x00000001),
        UPCOMING_ORDERS(0x00000008),
        HP_REMOVE_FUN_ICONS(0x00000010),
        HOW_TO_VIDEOS(0x00000020),
        MO_PERSONAL_INFORMATION(0x00000040),
        MO_TO_DO(0x00000100),
        MO_IMMUNIZATIONS(0x00000200),
        MO_EDUCATION(0x00000400),
        COVID_PDF(0x00000800),
        PRELOGIN_COVID(0x00001000),
        EMMI_EDUCATION(0x00002000),
        COVID_REGISTRY_QUERY(0x00008000),
        HOME_PAGE_MENU_AUDIT(0x00010000),
        APPLE_WATCH_SNOWFLAKE(0x00020000),
        COVID_VACCINE_RECONCILIATION(0x00040000),
        COVID_TEST_RESULTS(0x00100000),
        COVID_CREDENTIALS_HOW_TO_VIDEO(0x00400000),
        COVID_STATUS_ALWAYS_ON(0x00800000),
        ;

        final long _value;

        Available2021Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2022Features {
        /**
         * Single-bit values for available2022Features; bits 0x80, 0x400 and 0x20000 have no
         * constant.
         */
        MO_TEST_RESULTS(0x00000001),
        H2GPP_WORKFLOW_UPDATE(0x00000002),
        ENCOUNTER_SUMMARY_PDF_DOWNLOAD(0x00000004),
        MO_EDUCATION_IP(0x00000008),
        APPOINTMENT_REQUESTS(0x00000010),
        H2G_COVID_VACCINE_SYNC(0x00000020),
        MSG_TYPE_SPECIFIC_SUBTOPICS(0x00000040),
        MO_COMMUNICATION_PREFERENCES(0x00000100),
        NEW_BDSD_QNR_SECURITY(0x00000200),
        ACCOUNT_DEACTIVATION(0x00000800),
        FEATURE_LIBRARY(0x00001000),
        ARRIVAL_EVENT_AUDIT(0x00002000),
        FEATURE_USAGE_LOGGING(0x00004000),
        MO_APPOINTMENT_ARRIVAL(0x00008000),
        MO_PROVIDER_DETAILS(0x00010000),
        TWO_FACTOR_INFO_FOR_LOGIN(0x00040000),
        ;

        final long _value;

        Available2022Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2023Features {
        /**
         * Only bit 0x10 of available2023Features has a constant.
         */
        MO_APPOINTMENT_TICKET_DECLINE(0x00000010),
        ;

        final long _value;

        Available2023Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    /**
     * Leaves every field at its default: empty feature sets and lists, patient true, consent
     * NoStatus, an empty photoBase64, and a null ticket, two-factor status and encryption method.
     */
    public AuthenticateResponse()
    {

    }

    /**
     * Returns the stored set itself, so changes made by a caller alter this object's state; the
     * same holds for getEnabledFeatures.
     */
    public Set<String> getDisabledFeatures() {
        return disabledFeatures;
    }

    public Set<String> getEnabledFeatures()
    {
        return enabledFeatures;
    }


    public String getHomeUrl() {
        return homeUrl;
    }

    public boolean isInED() {
        return inED;
    }

    public String getLegalName()
    {
        // A null legal name becomes an empty string, so callers can use the result without a null
        // check.
        return (legalName == null) ? "" : legalName;
    }


    public boolean isUsingBluetoothBeacons() {
        return usingBluetoothBeacons;
    }

    public String getShowTerms() {
        return showTerms;
    }

    public boolean requiresCopyrightLink() {
        return requiresCopyrightLink;
    }

    public boolean isAllowTrustedDevices() {
        return allowTrustedDevices;
    }

    public String getAuthUsername() {
        return authUsername;
    }

    public String getSsoUsernameForCache() {
        return ssoUsernameForCache;
    }

    boolean isCareCompanionEnrolled() {
        return careCompanionEnrolled;
    }

    /**
     * Both list getters return the stored list itself rather than a copy.
     */
    public ArrayList<String> getAllowedServiceAreas() {
        return allowedServiceAreas;
    }

    public ArrayList<String> getAllowedHosts() {
        return allowedHosts;
    }

    public CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        return communityConsentStatus;
    }

    /**
     * Is feature available on the server?
     */
    @Override
    public boolean hasSecurityPoint(String securityPoint)
    {
        // The query is upper-cased with the default locale, but the stored names are kept as
        // received. A name therefore matches only if the server sent it in upper case, and a null
        // argument throws NullPointerException.
        return getEnabledFeatures().contains(securityPoint.toUpperCase());
    }

    public long getAvailable2011Features()
    {
        return available2011Features;
    }

    public long getAvailable2012Features()
    {
        return available2012Features;
    }

    public long getAvailable2013Features()
    {
        return available2013Features;
    }

    public long getAvailable2014Features() {
        return available2014Features;
    }

    public long getAvailable2015Features() {
        return available2015Features;
    }

    public long getAvailable2016Features() {
        return available2016Features;
    }

    public long getAvailable2017Features() {
        return available2017Features;
    }

    public long getAvailable2018Features() {
        return available2018Features;
    }

    public long getAvailable2019Features() {
        return available2019Features;
    }

    public long getAvailable2020Features() {
        return available2020Features;
    }

    public long getAvailable2021Features() {
        return available2021Features;
    }

    public long getAvailable2022Features() {
        return available2022Features;
    }

    public long getAvailable2023Features() {
        return available2023Features;
    }

    @Override
    public boolean isRestrictedToProxySubjectAccess() {
        return restrictedToProxySubject;
    }

    String getNowContextId() {
        return nowContextId;
    }

    public String getBannerLogoFileName() {
        return bannerLogoFileName;
    }

    /**
     * Decodes once and caches the result in photo, so later calls return the cache even if
     * photoBase64 has changed since. With an empty string nothing is decoded and null is returned;
     * BitmapFactory also returns null when the bytes are not an image.
     */
    private Bitmap decodePhoto() {
        if (photo != null) {
            return photo;
        }
        if (!StringHelper.isEmpty(photoBase64)) {
            byte[] decodedString = Base64.decode(photoBase64, Base64.DEFAULT);
            photo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return photo;
    }

    public String getLegalNameOrName() {
        // Prefers the legal name and falls back to the raw name field when it is null or empty.
        // Unlike getName, this fallback can return null.
        String legalNameOrName = StringUtils.isNullOrEmpty(legalName)
                ? name
                : legalName;
        return legalNameOrName;
    }

    @Override
    public int getColor(Context context) {
        // The colour comes from the first source that answers: the patient record for a patient
        // account, then the server palette at colorIndex. If the palette gives 0, the server's
        // per-person colour is used. With no server at all, a colour is derived from the account
        // id.
        IPEPerson person = getPatient();
        if (person != null) {
            return person.getColor(context);
        }

        if (Session.getServer() != null) {
            int color = Session.getServer().getBrandingConfiguration().getColorForIndex(context, colorIndex);
            // Zero is treated as "no colour for this index" rather than as a real colour value.
            if (color == 0) {
                return Session.getServer().getBrandingConfiguration().getColorForPerson(context, this);
            }
            return color;
        }
        return ErrorDialogUtil.getColorForAccount(context, getAccountId());
    }

    @Override
    public String getFullname() {
        IPEPerson person = getPatient();
        if (person != null) {
            return person.getFullname();
        }

        // getName never returns null, so this emptiness check covers a missing name before falling
        // back to the legal name.
        return StringUtils.isNullOrEmpty(getName())
                ? getLegalName() : getName();
    }

    @Override
    public String getNickname(Context context, boolean useShortName) {
        String nickname;

        IPEPerson person = getPatient();
        if (person != null) {
            nickname = person.getNickname(context, useShortName);
        } else {
            // Without a patient record, a nickname set through updateNickname wins, then the full
            // name.
            nickname = StringUtils.isNullOrEmpty(displayName)
                    ? getFullname() : displayName;
        }
        return nickname;
    }

    @Override
    public Bitmap getPhoto(Context context, boolean generate) {
        IPEPerson patient = getPatient();
        if (patient != null) {
            return patient.getPhoto(context, generate);
        }

        Bitmap photo;
        // With generate true, a 150 dp square image is built from the decoded photo (which may be
        // null), this user's colour and the nickname. With false, the raw decoded photo or null is
        // returned.
        if (generate) {
            int squareLength = (int) UiUtil.dpToPx(context, 150);
            photo = UiUtil.createPersonPhoto(context, decodePhoto(), getColor(context), getNickname(), squareLength);
        } else {
            photo = decodePhoto();
        }
        return photo;
    }

    @Override
    public int getTextColor(Context context) {
        // Follows the same source order as getColor. In the last case it returns the contrasting
        // colour of the account-derived background, so it pairs with the colour getColor returns
        // there.
        IPEPerson person = getPatient();
        if (person != null) {
            return person.getTextColor(context);
        }
        int textColor;
        if (Session.getServer() != null) {
            textColor = Session.getServer().getBrandingConfiguration().getTextColorForIndex(context, colorIndex);
            if (textColor == 0) {
                return Session.getServer().getBrandingConfiguration().getTextColorForPerson(context, this);
            }
            return textColor;
        }
        return MyChartBrandingConfiguration.getContrastingTextColor(ErrorDialogUtil.getColorForAccount(context, getAccountId()));
    }

    public boolean isPatient() {
        return patient;
    }

    /** True while this user is logged in (a session ticket is held). */
    public boolean isLoggedIn() {
        // Uses a reference comparison, so a copy rebuilt from a parcel is a different object and
        // reports false even for the same account.
        return Session.getUser() == this && Session.getSessionTicket() != null;
    }

    /** True when the user's own record is the one shown. */
    public boolean isActive() {
        // Reads only session state, not this object's fields, so every instance gives the same
        // answer.
        return !Session.isCurrentPatientProxy();
    }

    public boolean isAccessRestricted() {
        return isRestrictedToProxySubjectAccess();
    }

    public int getColorIndex() {
        return colorIndex;
    }

    @Override
	public int describeContents() {
		// No file descriptors are written to the parcel, so no content flags are reported.
		return 0;
	}

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each feature set is written as its size followed by its names; the reader uses the size
        // to allocate the array that readStringArray fills.
        out.writeInt(disabledFeatures.size());
        out.writeStringArray(disabledFeatures.toArray(new String[disabledFeatures.size()]));
        out.writeInt(enabledFeatures.size());
        out.writeStringArray(enabledFeatures.toArray(new String[enabledFeatures.size()]));
        out.writeString(accountId);
        out.writeString(homeUrl);
        out.writeString(name);
        out.writeString(legalName);
        out.writeString(showTerms);
        out.writeParcelable(ticket, flags);
        out.writeLong(ticketTimeout);
        out.writeLong(deviceTimeout);
        out.writeLong(available2011Features);
        out.writeLong(available2012Features);
        out.writeLong(available2013Features);
        out.writeLong(available2014Features);
        out.writeLong(available2015Features);
        out.writeLong(available2016Features);
        out.writeLong(available2017Features);
        out.writeLong(available2018Features);
        out.writeLong(available2019Features);
        out.writeLong(available2020Features);
        out.writeLong(available2021Features);
        out.writeLong(available2022Features);
        out.writeLong(available2023Features);
        // Written by constant name; a null encryption method throws NullPointerException here.
        out.writeString(getTicketEncryptionMethod().toString());
        // Fourteen flags are packed into one array. The reader allocates exactly 14 slots and maps
        // them by index, so each flag's position is part of the format, for example
        // restrictedToProxySubject at 12 and requiresCopyrightLink at 13.
        out.writeBooleanArray(
                new boolean[] {
                        patient, readOnlyServer, admitted, allowRxRefill, showNonProductionWarning,
                        inED, finlandEnv, careCompanionEnrolled, canRedirectToPasswordReset, maxPasswordResetTriesReached,
                        usingBluetoothBeacons, launchedForTheUserContext, restrictedToProxySubject, requiresCopyrightLink
                });
        out.writeString(displayName);
        out.writeString(myChartBrandingConfigurationUrl);
        out.writeString(bannerLogoFileName);
        out.writeStringList(allowedServiceAreas);
        out.writeString(nowContextId);
        out.writeStringList(allowedHosts);
        out.writeInt(colorIndex);
        out.writeString(samlToken);
        out.writeString(photoBase64);
        out.writeString(authUsername);
        out.writeString(ssoUsernameForCache);
        // The enum is written as a Serializable and cast back on read; a null status survives as
        // null.
        out.writeSerializable(twoFactorStatus);
        out.writeString(twoFactorAllowedDestinations);
        // Written as an int outside the boolean array; any non-zero value reads back as true.
        out.writeInt(allowTrustedDevices ? 1 : 0);
        out.writeString(maskedEmail);
        out.writeString(maskedPhone);
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. Fields outside the format keep
     * their defaults: proxySubject is false, photo is null until decoded, and
     * communityConsentStatus is NoStatus.
     */
    public AuthenticateResponse(Parcel in) {
        // The count read first sizes the array, because readStringArray needs an array of the
        // matching length.
        String[] disabled = new String[in.readInt()];
        in.readStringArray(disabled);
        // Clearing before adding makes the set hold exactly the parceled names.
        disabledFeatures.clear();
        Collections.addAll(disabledFeatures, disabled);

        String[] enabled = new String[in.readInt()];
        in.readStringArray(enabled);
        enabledFeatures.clear();
        Collections.addAll(enabledFeatures, enabled);

        accountId = in.readString();
        homeUrl = in.readString();
        name = in.readString();
        legalName = in.readString();
        showTerms = in.readString();
        ticket = in.readParcelable(SessionTicket.class.getClassLoader());
        ticketTimeout = in.readLong();
        deviceTimeout = in.readLong();
        available2011Features = in.readLong();
        available2012Features = in.readLong();
        available2013Features = in.readLong();
        available2014Features = in.readLong();
        available2015Features = in.readLong();
        available2016Features = in.readLong();
        available2017Features = in.readLong();
        available2018Features = in.readLong();
        available2019Features = in.readLong();
        available2020Features = in.readLong();
        available2021Features = in.readLong();
        available2022Features = in.readLong();
        available2023Features = in.readLong();
        // valueOf throws IllegalArgumentException if the parceled name does not match a constant.
        setTicketEncryptionMethod(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod.valueOf(in.readString()));

        // The whole array is read here, so indices 12 and 13 can be assigned further down between
        // other reads without disturbing the order.
        boolean[] bools = new boolean[14];
        in.readBooleanArray(bools);
        patient = bools[0];
        readOnlyServer = bools[1];
        admitted = bools[2];
        allowRxRefill = bools[3];
        showNonProductionWarning = bools[4];
        inED = bools[5];
        finlandEnv = bools[6];
        careCompanionEnrolled = bools[7];
        canRedirectToPasswordReset = bools[8];
        maxPasswordResetTriesReached = bools[9];
        usingBluetoothBeacons = bools[10];
        launchedForTheUserContext = bools[11];
        displayName = in.readString();
        myChartBrandingConfigurationUrl = in.readString();
        bannerLogoFileName = in.readString();
        // Reads into the lists created at field initialisation, which are empty in a new object.
        in.readStringList(allowedServiceAreas);
        nowContextId = in.readString();
        in.readStringList(allowedHosts);
        colorIndex = in.readInt();
        restrictedToProxySubject = bools[12];
        samlToken = in.readString();
        requiresCopyrightLink = bools[13];
        photoBase64 = in.readString();
        authUsername = in.readString();
        ssoUsernameForCache = in.readString();
        twoFactorStatus = (TwoFactorAuthenticationStatus) in.readSerializable();
        twoFactorAllowedDestinations = in.readString();
        allowTrustedDevices = in.readInt() != 0;
        maskedEmail = in.readString();
        maskedPhone = in.readString();
    }

    /**
     * Required by Parcelable: the platform looks up this static field by name to rebuild instances
     * and arrays.
     */
    public static final Parcelable.Creator<AuthenticateResponse> CREATOR
            = new Parcelable.Creator<AuthenticateResponse>() {
        @Override
        public AuthenticateResponse createFromParcel(Parcel in) {
            return new AuthenticateResponse(in);
        }

        @Override
        public AuthenticateResponse[] newArray(int size) {
            return new AuthenticateResponse[size];
        }
    };

    public com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod getTicketEncryptionMethod() {
        return ticketEncryptionMethod;
    }

    public long getTicketTimeout() {
        return ticketTimeout;
    }
    public long getDeviceTimeout() {
        return deviceTimeout;
    }

    public SessionTicket getTicket() {
        return ticket;
    }

    /**
     * @return true if the patient is admitted, false otherwise.
     */
    boolean isAdmitted() {
        return admitted;
    }

    public boolean isProxySubjectSet() {
        return proxySubject;
    }

    public void setProxySubject(boolean proxySubject) {
        this.proxySubject = proxySubject;
    }

    public boolean isFinlandEnv() {
        return finlandEnv;
    }

    public boolean isShowNonProductionWarning() {
        return showNonProductionWarning;
    }

    public String getMyChartBrandingConfigurationUrl() {
        return myChartBrandingConfigurationUrl;
    }

    @Override
    public String getAccountId() {
        // A null account id becomes an empty string, which getIdentifier and the account-based
        // colour fallbacks then receive.
        return accountId == null ? "" : accountId;
    }

    @Override
    public String getIdentifier() {
        return getAccountId();
    }

    @Override
    public String getLocaleString() {
        return LocaleUtil.getLocaleString();
    }

    @Override
    public Bitmap getPhoto(Context context) {
        return getPhoto(context, true);
    }

    @Override
    public IPEPatient getPatient() {
        // Only a patient account resolves to a patient, and always to the session's entry at index
        // 0. Other accounts get null, which the appearance getters use to fall back to this
        // object's own fields.
        if (isPatient()) {
            return Session.getPatientAccess(0);
        }
        return null;
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }

    @Override
    public String getToken(TokenType type) {
        // Only one token type is answered, from TokenUtil; every other type gives null.
        return type == TokenType.MyChart ? TokenUtil.getMyChartToken() : null;
    }

    @Override
    public void setToken(String token, TokenType type) {
        // Null or empty tokens are ignored. For the handled type, the session's current ticket is
        // updated rather than this object's ticket field, and the idle timer restarts. With no
        // session ticket, nothing happens.
        if (StringUtils.isNullOrEmpty(token)) return;

        if (type == TokenType.MyChart) {
            SessionTicket ticket = Session.getSessionTicket();
            if (ticket != null) {
                ticket.updateTicket(token);
                IdleTimerHelper.resetTimer();
            }
        }
    }

    public boolean isLaunchedForTheUserContext() {
        return launchedForTheUserContext;
    }

    @Override
    public String getNickname() {
        // Passes a null Context and the long form, so a patient record's getNickname receives that
        // null Context.
        return getNickname(null, false);
    }

    @Override
    public String getAppID() {
        return MyChartManager.getAppId();
    }

    @Override
    public String getDeviceID() {
        return DeviceStore.getDeviceId();
    }

    @Override
    public String getWebServiceUrl(UrlType type) {
        // Only the Interconnect URL type is served; other types give null.
        return type == UrlType.Interconnect ? MyChartManager.getUrlForWebServices() : null;
    }

    @Override
    public String getUsername() {
        return getAuthUsername();
    }

    @Override
    public boolean isTimeout() {
        return IdleTimer.isTimedOut();
    }

    @Override
    public boolean isProxySubject() {
        // Always false for this user object, independent of the proxySubject field set through
        // setProxySubject.
        return false;
    }

    @Override
    public IWPPatient asPatient() {
        // Casts the session patient; for a non-patient account getPatient returns null and the
        // cast yields null.
        return (IWPPatient)getPatient();
    }

    @Override
    public void updatePhoto(Bitmap photo) {
        // A new photo replaces the cache that decodePhoto returns first, so the base64 text is no
        // longer consulted. Clearing to null also empties photoBase64, so decodePhoto does not
        // restore the old image.
        this.photo = photo;
        if (photo == null) {
            photoBase64 = "";
        }
    }

    @Override
    public void updateNickname(String nickname) {
        // Becomes the nickname used by getNickname when there is no patient record.
        this.displayName = nickname;
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        // Changes the palette index for later getColor and getTextColor lookups.
        this.colorIndex = colorIndex;
    }

    @Override
    public IWPUser asUser() {
        // Returns this object itself, since it already implements the user interface.
        return this;
    }

    String getPhotoBase64() {
        // Raw photo text as received or parceled; empty after updatePhoto(null).
        return photoBase64;
    }

    public String getMaskedEmail() {
        return maskedEmail;
    }

    public String getMaskedPhone() {
        return maskedPhone;
    }
    public String getTwoFactorAllowedDestinations() {
        return twoFactorAllowedDestinations;
    }

    public TwoFactorAuthenticationStatus getTwoFactorStatus() {
        // Null on an instance built by the no-argument constructor; the login constructor always
        // sets a value through getEnum.
        return twoFactorStatus;
    }
    public boolean isAllowRxRefill()
    {
        // False unless the login model carried a feature information block that set it.
        return allowRxRefill;
    }

}
