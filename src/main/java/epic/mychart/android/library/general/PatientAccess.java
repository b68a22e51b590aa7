/*
 * Models one patient record the signed-in user can access, built from an authentication response,
 * a web-service login model, an XML stream through parse, or an Android Parcel. Identity rests on
 * the account ID: equals, hashCode, getWPRID and getIdentifier all derive from getAccountId, which
 * maps null to an empty string. The feature sets gate hasSecurityPoint, and the color lookups
 * consult the organization context and the session's server branding. The photo is kept as a
 * Base64 string or a URI and decoded on demand into a cached Bitmap. writeToParcel and the Parcel
 * constructor must write and read fields in the same order.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.component.IPEToDoPatient;

import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ErrorDialogUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a patient
 *
 */
public class PatientAccess implements IWPPatient, IPEToDoPatient, IXmlParsable, Parcelable {
    /**
     * Required by Parcelable; the Android framework uses it to rebuild instances through the
     * protected Parcel constructor and to allocate typed arrays.
     */
    public static final Creator<PatientAccess> CREATOR = new Creator<PatientAccess>() {
        @Override
        public PatientAccess createFromParcel(Parcel in) {
            return new PatientAccess(in);
        }

        @Override
        public PatientAccess[] newArray(int size) {
            return new PatientAccess[size];
        }
    };
    /**
     * Key for equality and hashing; it may be null, so most readers go through getAccountId, which
     * substitutes an empty string.
     */
    private String accountId;
    private boolean admitted;
    /**
     * Left null by the default constructor until parse or another constructor fills it;
     * writeToParcel writes a null set as an empty array.
     */
    private Set<String> disabledFeatures;
    /**
     * hasSecurityPoint upper-cases its argument before looking it up here, so only entries stored
     * in upper case can match; a null set makes every check false.
     */
    private Set<String> enabledFeatures;
    private String homeUrl;
    private boolean inED;
    private String name;
    private String legalName;
    private boolean needsDataFromHomeDeployment;
    private AccessStatus status;
    /**
     * Raw deactivation date text, used by formatTillDate only when tillDateValue is null.
     */
    private String tillDate;
    /**
     * Parsed deactivation date; when set it takes priority over tillDate in formatTillDate, and it
     * travels through the Parcel as epoch milliseconds.
     */
    private Date tillDateValue;
    /**
     * Stays -1 under the default constructor; the authentication-response constructor sets 0 and
     * the login-model constructor takes the caller's index.
     */
    private int patientIndex = -1;
    /**
     * Encoded photo data; it is not written to the Parcel, so a parcelled copy starts with it
     * empty.
     */
    private String photoBase64;
    /**
     * Decoded Bitmap cache filled by f; clearPhoto resets it so the next f call decodes again from
     * the stored source.
     */
    private Bitmap photo;
    /**
     * When set, f loads the photo from this URI in preference to photoBase64.
     */
    private Uri photoUri = null;
    private String nickname;
    /**
     * Starts as an empty list so hasAllowedServiceAreas and the Parcel constructor's
     * readStringList have a list to work with.
     */
    private List<String> allowedServiceAreas = new ArrayList<>();
    private boolean selfProxy;
    private String nowContextId;

    private String contextDescription;

    private boolean careCompanionEnrolled;
    /**
     * Index into the server branding palette used by getColor and getTextColor.
     */
    private int colorIndex;
    /**
     * Tells whether the patient was launched in to Session / MyChart because of this launch context
     */
    private boolean launchedForThisContext;


    /**
     * Creates a new PatientAccess from an Authenticate Response.
     *
     * @param authenticateResponse The response to create the PatientAccess from.
     */
    public PatientAccess(AuthenticateResponse authenticateResponse) {
        // Set before the null check so a null response still leaves a non-null photo string.
        photoBase64 = "";
        // With a null response every other field keeps its field initializer or Java default, so
        // patientIndex stays -1 and the feature sets stay null.
        if (authenticateResponse == null)
            return;
        accountId = authenticateResponse.getAccountId();
        disabledFeatures = authenticateResponse.getDisabledFeatures();
        enabledFeatures = authenticateResponse.getEnabledFeatures();
        homeUrl = authenticateResponse.getHomeUrl();
        admitted = authenticateResponse.isAdmitted();
        inED = authenticateResponse.isInED();
        name = authenticateResponse.getName();
        legalName = authenticateResponse.getLegalName();
        // An account from an authentication response is taken as active, with no deactivation date
        // and patient index 0.
        needsDataFromHomeDeployment = false;
        status = AccessStatus.ACTIVE;
        tillDate = null;
        tillDateValue = null;
        patientIndex = 0;
        photoBase64 = authenticateResponse.getPhotoBase64();
        nickname = authenticateResponse.getNickname();
        allowedServiceAreas = authenticateResponse.getAllowedServiceAreas();
        nowContextId = authenticateResponse.getNowContextId();
        // contextDescription takes the response's cached SSO username.
        contextDescription = authenticateResponse.getSsoUsernameForCache();
        careCompanionEnrolled = authenticateResponse.isCareCompanionEnrolled();
        colorIndex = authenticateResponse.getColorIndex();
    }

    /**
     * Creates a new PatientAccess from a web service login model.
     *
     * @param accessFromWebService The response to create the PatientAccess from.
     * @param patientIndex         The patient's index.
     */
    public PatientAccess(com.brivitra.patientengagement.authentication.login.models.PatientAccess accessFromWebService, int patientIndex) {
        photoBase64 = "";
        accountId = accessFromWebService.getAccountID();
        // Both sets are created here even without feature information, so this path never leaves
        // them null; the source collections are copied into them, not shared.
        disabledFeatures = new HashSet<>();
        enabledFeatures = new HashSet<>();
        if (accessFromWebService.getFeatureInformation() != null) {
            if (accessFromWebService.getFeatureInformation().getDisabledFeatures() != null) {
                disabledFeatures.addAll(accessFromWebService.getFeatureInformation().getDisabledFeatures());
            }
            if (accessFromWebService.getFeatureInformation().getEnabledFeatures() != null) {
                enabledFeatures.addAll(accessFromWebService.getFeatureInformation().getEnabledFeatures());
            }
        }
        homeUrl = accessFromWebService.getHomeURL();
        admitted = accessFromWebService.isAdmitted();
        inED = accessFromWebService.isInED();
        name = accessFromWebService.getName();
        legalName = accessFromWebService.getLegalName();
        needsDataFromHomeDeployment = accessFromWebService.isNeedsDataFromHomeDeployment();
        // A null status is passed as an empty string, and the value is lower-cased before lookup,
        // unlike parse, which passes the raw text.
        status = AccessStatus.fromValue(accessFromWebService.getStatus() != null ? accessFromWebService.getStatus().toLowerCase() : "");
        tillDate = accessFromWebService.getTillDate();
        // tillDate keeps the display text while tillDateValue is parsed from the separate ISO
        // field.
        tillDateValue = DateUtil.parseDate(accessFromWebService.getTillDateISO(), DateUtil.DateFormatType.SERVER_DATE);
        this.patientIndex = patientIndex;
        photoBase64 = accessFromWebService.getPhotoBase64();
        nickname = accessFromWebService.getDisplayName();
        // Without server areas the field keeps its initial empty list; otherwise it becomes a
        // fixed-size list view over the returned array.
        if (accessFromWebService.getAllowedServiceAreas() != null) {
            allowedServiceAreas = Arrays.asList(accessFromWebService.getAllowedServiceAreas());
        }
        nowContextId = accessFromWebService.getNowContextID();
        careCompanionEnrolled = accessFromWebService.isCareCompanionEnrolled();
        colorIndex = accessFromWebService.getColorIndex();
        selfProxy = accessFromWebService.isSelfProxy();
        launchedForThisContext = accessFromWebService.isLaunchedForThisContext();
    }

    /**
     * Default constructor
     */
    public PatientAccess() {
        // Features are left null here, unlike the login-model constructor; patientIndex and
        // colorIndex keep their field values of -1 and 0.
        photoBase64 = "";
        accountId = "";
        disabledFeatures = null;
        enabledFeatures = null;
        homeUrl = "";
        admitted = false;
        inED = false;
        name = "";
        legalName = "";
        needsDataFromHomeDeployment = false;
        status = AccessStatus.ACTIVE;
        tillDate = null;
        tillDateValue = null;
        selfProxy = false;
        careCompanionEnrolled = false;
        contextDescription = "";
        launchedForThisContext = false;
    }


    /**
     * Removes the cached photo preference entry keyed by this account, so parse calls it when a
     * new non-blank photo arrives.
     */
    private void a() {
        PreferencesStore.removeValue(
                ActivityUtil.getPhotoCacheKey(accountId));
    }

    /**
     * Returns the cached Bitmap if present; otherwise decodes from photoUri first, then from
     * photoBase64, and caches the result. When neither source is set, or decoding yields null, it
     * returns null and the next call tries again.
     */
    private Bitmap f(Context context) {
        if (photo != null)
            return photo;

        if (photoUri != null)
            photo = ActivityUtil.loadBitmapFromUri(context, photoUri);
        else if (!StringHelper.isNullOrEmpty(photoBase64)) {
            byte[] bytes = Base64.decode(photoBase64, Base64.DEFAULT);
            photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return photo;
    }

    /**
     * @return the legal name
     */
    public String getLegalName() {
        return legalName == null ? "" : legalName;
    }

    @Override
    public boolean equals(Object other) {
        // Two accesses are equal when their account IDs match, with null treated as empty;
        // hashCode uses the same key so the pair stay consistent.
        if (this == other)
            return true;

        if (!(other instanceof PatientAccess))
            return false;

        return ((PatientAccess) other).getAccountId().equals(getAccountId());
    }


    @Override
    public int getColor(Context context) {
        // The per-index palette is used only when the organization supports the HOME_PAGE feature
        // and the session has a server. A palette result of 0 falls back to the branding
        // configuration's per-patient color; without the feature or server the color comes from an
        // account-based helper.
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        boolean userSupportsColorByIndex = organizationContext != null && organizationContext.getOrganization() != null && organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        if (userSupportsColorByIndex && Session.getServer() != null) {
            int color = Session.getServer().getBrandingConfiguration().getPatientColorAtIndex(context, colorIndex);
            if (color == 0) {
                color = Session.getServer().getBrandingConfiguration().getPatientColor(context, this);
            }

            return color;
        }
        return ErrorDialogUtil.getColorForAccount(context, getAccountId());
    }

    @Override
    public String getFullname() {
        // Prefers the name; a null, empty or whitespace-only name falls back to the legal name,
        // which itself maps null to empty.
        if (!StringUtils.isNullOrWhiteSpace(getName())) {
            return getName();
        } else {
            return getLegalName();
        }
    }

    /**
     * @return the nickname
     */
    @Override
    public String getNickname() {
        // Only null or empty counts as missing here, so a whitespace-only nickname is returned as
        // it is.
        if (!StringHelper.isNullOrEmpty(nickname))
            return nickname;
        else
            return getFullname();
    }

    /**
     * @return the patientIndex
     */
    @Override
    public int getPatientIndex() {
        return patientIndex;
    }

    public void setPhotoUri(Uri photoUri) {
        // Switching to a URI drops the Base64 data and the decoded cache so the next f call loads
        // from the new URI.
        this.photoUri = photoUri;
        photoBase64 = "";
        clearPhoto();
    }

    @Override
    public Bitmap getPhoto(Context context) {
        return getPhoto(context, true);
    }

    @Override
    public Bitmap getPhoto(Context context, boolean showNickname) {
        // The labelled version is a 150 dp square drawn with the patient color and nickname; f's
        // result, which may be null, is passed through to the builder.
        if (showNickname) {
            int thumbSize = (int) UiUtil.dpToPx(context, 150);
            return UiUtil.createPatientPhoto(context, f(context), getColor(context), getNickname(), thumbSize);
        }

        return f(context);
    }

    /**
     * A non-null bitmap only replaces the cache and leaves the stored sources alone; a null one
     * also clears both sources so f cannot decode them again.
     */
    @Override
    public void updatePhoto(Bitmap newPhoto) {
        // Update the photo we have
        photo = newPhoto;

        // If they are removing it, clear the stored photo data
        if (photo == null) {
            photoBase64 = "";
            photoUri = null;
        }
    }

    /**
     * Only the decoded cache is dropped; photoUri and photoBase64 stay, so the next f call
     * rebuilds the bitmap from them.
     */
    public void clearPhoto() {
        photo = null;
    }

    @Override
    public String getNickname(Context context, boolean allowFormatter) {
        // Tries the formatter first when allowed; a null, empty or whitespace-only result falls
        // back to getNickname.
        String nickname = null;

        if (allowFormatter)
            nickname = PatientAccessFormatter.formatNickname(context, this, true);

        return StringUtils.isNullOrWhiteSpace(nickname) ? getNickname() : nickname;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Only the Interconnect URL type resolves to a URL, computed for this patient; any other
        // type returns null.
        String url = null;
        if (urlType == UrlType.Interconnect) {
            url = MyChartManager.getUrlForWebServices(this);
        }
        return url;
    }

    /**
     * Get the abstract WPPatient object as IWPPatient
     *
     * @return Returns this as IWPPatient
     */
    @Override
    public IWPPatient asPatient() {
        return this;
    }

    /**
     * Get the abstract WPUser object as IWPUser
     *
     * @return Returns this as IWPUser
     */
    @Override
    public IWPUser asUser() {
        // This object has no user view, so callers always get null.
        return null;
    }

    /**
     * @return the allowedServiceAreas
     */
    public List<String> getAllowedServiceAreas() {
        return allowedServiceAreas;
    }

    /**
     * Get the set of enabled features for the patient.
     *
     * @return The set of enabled features for the patient.
     */
    public Set<String> getEnabledFeatures() {
        return enabledFeatures;
    }

    /**
     * Gets the patient's home url.
     *
     * @return The patient's home url.
     */
    public String getHomeUrl() {
        return homeUrl;
    }

    /** True when this is the patient whose record is shown. */
    public boolean isActive() {
        // Compares by reference, not equals, so an equal copy such as one rebuilt from a Parcel
        // does not count as active.
        return Session.getCurrentPatientAccess() == this;
    }

    /**
     * @return The status of this patient access.
     */
    public AccessStatus getStatus() {
        return status;
    }

    /**
     * @return The text description of the deactivation date on this patient access.
     */
    public String getTillDateText(Context context) {
        // Uses the FULL date format; see formatTillDate for the fallback to raw text.
        return formatTillDate(context, DateUtil.DateFormatType.FULL);
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        // Reads child elements until the parser leaves parentTag, matching tag names after
        // lowering them with US rules. Unknown tags are skipped, and fields whose tags are absent
        // keep their previous values, so parse can overlay an existing instance.
        String statusName;

        // The next loop will delimit the input, from which we can pull out
        // values as needed
        int type = parser.next();
        while (JsonUtil.isInsideTag(parser, type, parentTag)) {
            if (type == XmlPullParser.START_TAG) {
                String tagName = StringHelper.toLowerCaseUs(JsonUtil.getTagName(parser));
                switch (tagName) {
                    case "accountid":
                        accountId = parser.nextText();
                        break;
                    case "disabledfeatures":
                        // Each feature tag replaces the set rather than merging into it.
                        disabledFeatures = new HashSet<>();
                        JsonUtil.readStringCollection(parser, type, disabledFeatures, "DisabledFeatures");
                        break;
                    case "enabledfeatures":
                        enabledFeatures = new HashSet<>();
                        JsonUtil.readStringCollection(parser, type, enabledFeatures, "EnabledFeatures");
                        break;
                    case "needsdatafromhomedeployment":
                        // Boolean.parseBoolean gives true only for "true" in any letter case; "1"
                        // or "yes" give false.
                        needsDataFromHomeDeployment = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "legalname":
                        legalName = parser.nextText();
                        break;
                    case "homeurl":
                        homeUrl = parser.nextText();
                        break;
                    case "isadmitted":
                        admitted = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "isined":
                        inED = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "isselfproxy":
                        selfProxy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "status":
                        statusName = parser.nextText();
                        // Empty status text means ACTIVE, and any exception from the lookup also
                        // falls back to ACTIVE; the text is passed without lower-casing.
                        if (StringHelper.isNullOrEmpty(statusName))
                            status = AccessStatus.ACTIVE;
                        else {
                            try {
                                status = AccessStatus.fromValue(statusName);
                            } catch (Exception ignored) {
                                status = AccessStatus.ACTIVE;
                            }
                        }
                        break;
                    case "tilldate":
                        tillDate = parser.nextText();
                        break;
                    case "tilldateiso":
                        String tillDateISOText = parser.nextText();
                        // A value that cannot be parsed leaves the result to DateUtil; tillDate is
                        // set separately from its own tag.
                        tillDateValue = DateUtil.parseDate(tillDateISOText, DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "photo":
                        // A blank value still overwrites photoBase64, but only a non-blank one
                        // clears the preference cache.
                        photoBase64 = parser.nextText();
                        // A new photo invalidates the cached one
                        if (!StringUtils.isNullOrWhiteSpace(photoBase64))
                            a();
                        break;
                    case "displayname":
                        nickname = StringHelper.sanitize(parser.nextText());
                        break;
                    case "allowedserviceareas":
                        // Unlike the feature sets, no new list is created first; the existing list
                        // is handed to the reader.
                        JsonUtil.readStringCollection(parser, type, allowedServiceAreas, "allowedserviceareas");
                        break;
                    case "nowcontextid":
                        nowContextId = parser.nextText();
                        break;
                    case "iscarecompanionenrolled":
                        careCompanionEnrolled = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "colorindex":
                        String color = parser.nextText();
                        colorIndex = Integer.parseInt(color);
                }
            }
            // The loop ends once isInsideTag reports that the parser has left parentTag.
            type = parser.next();
        }
    }

    @Override
    public int hashCode() {
        // A fixed offset of 403 plus the account ID's hash; equal account IDs give equal hashes,
        // matching equals.
        return 103 + 300 + getAccountId().hashCode();
    }

    /**
     * True if the patient is currently admitted.
     *
     * @return admitted True if the patient is admitted, otherwise false.
     */
    @Override
    public boolean isAdmitted() {
        return admitted;
    }

    /**
     * @return Whether the patient is a Care Companion patient.
     */
    @Override
    public boolean isCareCompanionEnrolled() {
        return careCompanionEnrolled;
    }

    /**
     * @return inED True if the patient is in the ED now, otherwise false.
     */
    @Override
    public boolean isInED() {
        return inED;
    }

    /**
     * True if the current proxy user is acting on behalf of this patient.
     *
     * @return True if the patient is the current proxy subject.
     */
    @Override
    public boolean isProxySubject() {
        // Whether this patient is the proxy subject is decided by the session, not by fields here.
        return Session.isProxyPerson(this);
    }

    public boolean isSelfProxy() {
        return selfProxy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; adding or moving a field
        // needs the same change there. photoBase64 and the decoded photo are not written.
        dest.writeString(accountId);
        dest.writeString(homeUrl);
        dest.writeString(name);
        dest.writeString(legalName);
        dest.writeString(tillDate);
        // -1 marks a null date; the reader leaves tillDateValue null when it reads -1.
        dest.writeLong((tillDateValue == null ? -1 : tillDateValue.getTime()));
        // A null status is written as ACTIVE so the reader's valueOf always gets a constant name.
        dest.writeString((status == null ? AccessStatus.ACTIVE : status).name());
        // Null sets are written as empty arrays, so a rebuilt copy always has non-null, possibly
        // empty, sets.
        dest.writeStringArray(enabledFeatures == null ? new String[0] : enabledFeatures.toArray(new String[enabledFeatures.size()]));
        dest.writeStringArray(disabledFeatures == null ? new String[0] : disabledFeatures.toArray(new String[disabledFeatures.size()]));
        dest.writeString(nickname);
        dest.writeInt(patientIndex);
        // A null URI is written as an empty string; the reader maps empty back to null.
        dest.writeString((photoUri == null ? "" : photoUri.toString()));
        dest.writeStringList(allowedServiceAreas);
        // Six flags in fixed positions; the reader allocates a boolean[6] and unpacks by the same
        // positions, so a new flag must extend both sides.
        dest.writeBooleanArray(new boolean[]{admitted, needsDataFromHomeDeployment, selfProxy, inED, careCompanionEnrolled, launchedForThisContext});
        dest.writeString(nowContextId);
        // Written as empty when null, so the reader never gets null here.
        dest.writeString(contextDescription == null ? "" : contextDescription);
        dest.writeInt(colorIndex);
    }

    /**
     * Sets the Patient Nickname
     * @param nickname The nickname of the patient
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Creates a PatientAccess from a parcel written by writeToParcel.
     */
    protected PatientAccess(Parcel in) {
        // Set explicitly because the Base64 photo is never written to the Parcel.
        photoBase64 = "";
        accountId = in.readString();
        homeUrl = in.readString();
        name = in.readString();
        legalName = in.readString();
        tillDate = in.readString();
        long tillDateLong = in.readLong();
        if (tillDateLong != -1L) {
            Date tillDate = new Date(tillDateLong);
            tillDateValue = tillDate;
        }
        // valueOf matches the constant name written by name(), not the server value used by
        // fromValue.
        status = AccessStatus.valueOf(in.readString());
        enabledFeatures = new HashSet<>(Arrays.asList(in.createStringArray()));
        disabledFeatures = new HashSet<>(Arrays.asList(in.createStringArray()));
        nickname = in.readString();
        patientIndex = in.readInt();
        String parsePhotoUri = in.readString();
        photoUri = (StringHelper.isNullOrEmpty(parsePhotoUri) ? null : Uri.parse(parsePhotoUri));
        // Fills the initial empty list rather than replacing it.
        in.readStringList(allowedServiceAreas);
        boolean[] boolArr = new boolean[6];
        in.readBooleanArray(boolArr);
        admitted = boolArr[0];
        needsDataFromHomeDeployment = boolArr[1];
        selfProxy = boolArr[2];
        inED = boolArr[3];
        careCompanionEnrolled = boolArr[4];
        launchedForThisContext = boolArr[5];
        nowContextId = in.readString();
        contextDescription = in.readString();
        colorIndex = in.readInt();
    }

    /**
     * @return The Account ID
     */
    @Override
    public String getAccountId() {
        // Null maps to empty so equals, hashCode and getWPRID never see null.
        return accountId == null ? "" : accountId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return List of alerts for this patient.
     */
    @Override
    public List<? extends IPEAlert> getAlerts() {
        // Alerts come from the shared push alert manager, filtered for this patient.
        return PushAlertManager.getInstance().getAlerts(this);
    }

    /**
     * Gets the WPRID.
     *
     * @return The WPRID.
     */
    @Override
    public String getWPRID() {
        return getAccountId();
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * A formatted string representation of the tillDate element.
     * Empty if tillDate not set
     *
     * @param context Context
     * @param format       formatType
     * @return The text description of the deactivation date on this patient access.
     */
    public String formatTillDate(Context context, DateUtil.DateFormatType format) {
        String formattedTillDate;
        // The parsed date wins and is formatted with the requested type; otherwise the raw text is
        // returned, or empty when both are null.
        if (tillDateValue != null)
            formattedTillDate = DateUtil.formatDate(context, tillDateValue, format);
        else
            formattedTillDate = tillDate == null ? "" : tillDate;

        return formattedTillDate;
    }

    @Override
    public String getIdentifier() {
        return getWPRID();
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        // The argument is upper-cased with the default locale, so "billing" is checked as
        // "BILLING"; a null feature set returns false.
        return getEnabledFeatures() != null && getEnabledFeatures().contains(securityPoint.toUpperCase());
    }

    public boolean hasAllowedServiceAreas() {
        // True when at least one service area is listed.
        return allowedServiceAreas.size() > 0;
    }

    /**
     * @return The nowContextId
     */
    @Override
    public String getNowContextId() {
        return nowContextId;
    }

    public boolean isLaunchedForThisContext() {
        return launchedForThisContext;
    }

    @Override
    public void setNowContextId(String nowContextId) {
        this.nowContextId = nowContextId;
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public void updateNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // Builds XML-shaped text with the account, URL, name, status and both feature sets, each
        // feature on its own tab-indented line.
        StringBuilder result = new StringBuilder();
        result.append("<AccountID>").append(accountId).append("</AccountID>\n");
        result.append("<HomeURL>").append(homeUrl).append("</HomeURL>\n");
        result.append("<Name>").append(name).append("</Name>\n");
        result.append("<Status>").append(status).append("</Status>\n");
        result.append("<DisabledFeatures>\n");
        for (String feature : disabledFeatures) {
            result.append("\t<Feature>").append(feature).append("</Feature>\n");
        }
        result.append("</DisabledFeatures>\n");
        result.append("<EnabledFeatures>\n");
        for (String feature : enabledFeatures) {
            result.append("\t<Feature>").append(feature).append("</Feature>\n");
        }
        return result.append("</EnabledFeatures>").toString();
    }

    @Override
    public int getTextColor(Context context) {
        // Uses the same gate as getColor; a palette result of 0 falls back to the per-patient text
        // color, and without the gate the text color is derived from the account-based background
        // color.
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        boolean userSupportsColorByIndex = organizationContext != null && organizationContext.getOrganization() != null && organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        int textColor;
        if (userSupportsColorByIndex && Session.getServer() != null) {
            textColor = Session.getServer().getBrandingConfiguration().getPatientTextColorAtIndex(context, colorIndex);
            if (textColor == 0) {
                textColor = Session.getServer().getBrandingConfiguration().getPatientTextColor(context, this);
            }
        } else {
            textColor = MyChartBrandingConfiguration.getTextColorForBackground(ErrorDialogUtil.getColorForAccount(context, getAccountId()));
        }

        return textColor;
    }
}
