/*
 * Holds one appointment or visit: parseFromXml fills it from a server XML response, it can be
 * passed between Android components as a Parcelable, and it answers display questions such as the
 * visit title, status message, time zone and check-in status. parseFromXml walks the XML events
 * and sets fields by element name, handing nested elements such as providers, departments, copays
 * and component appointments to their own parsers. writeToParcel and the Parcel constructor must
 * write and read the same fields in the same order, including a fixed 35-slot boolean array.
 * Several getters work values out rather than returning a field. The primary provider, primary
 * department, time zone and procedure count are derived on first use and cached back into fields,
 * and an appointment with component appointments takes its title, actions, display name and
 * check-in status from those children.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the app's IParcelable, whose parseFromXml is overridden below. Component appointments
 * are instances of this same class, so most roll-up methods recurse into children of the same
 * type.
 */
public class Appointment implements IParcelable {
    /**
     * Child appointments of a panel appointment. When this list is non-empty, the visit title, the
     * additional actions, the department-or-provider name and the check-in status are taken from
     * the children. The field is final, so parsing and unparceling refill it in place rather than
     * replacing it.
     */
    private final List<Appointment> componentAppointments = new ArrayList<>(0);
    /**
     * dat and csn (below) are the identifiers equals compares. The CSN decides when both objects
     * have one, and the dat decides otherwise.
     */
    private String dat;

    private String csn;
    /**
     * Final and created in every constructor. parseVisitType writes into this same instance, and
     * its name is the default visit-type title in getVisitTypeDisplay.
     */
    private final Category category;
    private String externalId;

    /**
     * Filled from the "providers" element, or set to a single entry by the "provider" element.
     * When no primary provider was set and the panel appointments feature is off,
     * getPrimaryProvider takes the first entry.
     */
    private final ArrayList<Provider> providers = new ArrayList<>(1);
    /**
     * The primary provider. It can stay null after parsing until getPrimaryProvider fills it from
     * providers.
     */
    private Provider provider;

    /**
     * Can be filled lazily from the primary provider's department by getPrimaryDepartment, so
     * reading the field directly can give null where the getter would not.
     */
    private Department primaryDepartment;

    private final ArrayList<HistoryQuestionnaire> historyQuestionnaires = new ArrayList<>(0);
    private final ArrayList<Questionnaire> questionnaires = new ArrayList<>(0);
    private final ArrayList<ECheckInStep> echeckInSteps = new ArrayList<>(0);

    /**
     * Null when the server sends a status string that getEnum does not recognize, or after
     * unparceling an appointment whose status was null.
     */
    private AppointmentConfirmStatus confirmStatus;

    private String patientInstruction;
    private String htmlPatientInstructions; //Html representation of the patient instructions

    private String surgeryTimeOfDay; //Time of day for surgery appointments

    /**
     * A true value also makes isArrivalPending return false.
     */
    private boolean timeNull;
    private boolean cancelRequestAllowed;

    private boolean cancelDirectAllowed;
    private boolean cancelRequestSent;
    private boolean isSurgery; //Boolean representing whether or not this is a surgery appointment
    private boolean clinicalInformationAvailable;
    private boolean isTelemedicine;
    private boolean canJoinVideoVisit;
    private boolean canInviteVideoVisitGuests;
    private boolean isTimeTbd; //Boolean representing whether or not this is a TBD appointment
    /**
     * Set from the "canaddtowaitlist" element and returned by canAddToWaitlist. The separate
     * hasNotificationBeenSent field, not this one, backs isNotificationSent().
     */
    private boolean isNotificationSent; //Boolean representing whether or not this appointment can be added to the wait list
    private boolean hasPdfSnapshot;
    private boolean canDisplayDuration;
    private boolean isOnWaitlist;
    private boolean areAdditionalStepsRequired;
    private boolean canReschedule;
    private boolean isVideoVisitAllowed;
    private boolean hasPvg;
    private boolean isInHomeVisit;
    private boolean isOnDemand;
    private boolean isNotViewed;
    private boolean isCanceled;
    private boolean isNoShow;
    private boolean leftWithoutSeen;
    private boolean isDxrAppointment;
    private boolean isClinicalNoteAvailable;
    private boolean hasEVisit;
    private boolean showOnlyArrivalTime; //Boolean representing whether or not to show arrival time
    private boolean isUserInitiatedArrivalAllowed; //Boolean representing whether or not the appointment allows self-arrival
    /**
     * Set from the "hasnotificationbeensent" element through setNotificationSent, and returned by
     * isNotificationSent().
     */
    private boolean hasNotificationBeenSent;
    private boolean isHovPreadmission;
    private boolean shouldHideVisitTime;
    private boolean isInfinite;
    private boolean isInProgress;

    /**
     * This is the raw parsed value. getDate may move its hour for surgery appointments that have a
     * time of day.
     */
    private Date date; //Appointment time
    private Date dischargeDate;

    private Copay copay;

    /**
     * A time zone ID string from the "depttimezone" element. getTimeZone uses it only when the
     * location has no zone, and getDepartmentTimeZone uses it first.
     */
    private String departmentTimeZone;

    private WaitListEntry waitListEntry;

    /**
     * Stays Unknown until an "echeckinstatus" element is parsed. For appointments with components,
     * getEcheckInStatus ignores this field.
     */
    private ECheckInStatus echeckInStatus = ECheckInStatus.Unknown;

    private Date arrivalDateTime;
    private Date arrivalWindowStart;
    private Date arrivalWindowEnd;
    private Date queueJoinTime;

    /**
     * Raw barcode image bytes from the "barcode" element. The field is null until that element is
     * parsed, but after unparceling it is always a non-null array, which is empty when no barcode
     * was stored.
     */
    private byte[] barcode = null;
    private int durationMinutes; //Duration of the appointment, in minutes
    private String earlyArrivalReason; //Reason for arriving early
    private String barcodeKey;
    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;
    /**
     * -1 until the "vendorid" element is parsed. A non-numeric value sets 0 instead, so -1 marks
     * an absent element.
     */
    private int vendorId = -1;
    private String fdiId;
    private String waitingRoomFdiId;
    private String hardwareTestFdiId;
    private int earlyStartDuration;
    private String referenceId;

    private EVisit eVisit;

    private String patientNextStepInstructions;

    private int selfArrivalMechanism; //The control for patient initiated arrival

    private JustScheduledDetails justScheduledDetails;

    private int numberOfAvailableAppointments;
    private String appointmentName;

    private String ticketId;
    /**
     * Starts empty rather than null. getTelemedicineUrl also maps null to an empty string, since
     * parsing can store whatever nextText returns.
     */
    private String telemedicineUrl = "";
    private boolean isTelemedicineRestricted;

    private ArrivalStatus arrivalStatus = ArrivalStatus.DEFAULT;

    /**
     * arrivalFeatures holds the parsed features, and customFeatures holds the CustomFeature copies
     * that setArrivalFeatures rebuilds from them. Only arrivalFeatures is parceled, so the two
     * stay in step only when they change through setArrivalFeatures.
     */
    private List<FeatureDetails> arrivalFeatures = new ArrayList<>();
    private List<CustomFeature> customFeatures = new ArrayList<>();

    private final ArrayList<String> additionalActions = new ArrayList<>();

    /**
     * Starts as an empty OrganizationInfo that the "orginfo" element fills in place.
     * isOrgInfoActive reads this field, while getPrimaryOrgInfo returns the first entry of
     * organizationInfos instead.
     */
    private OrganizationInfo primaryOrgInfo = new OrganizationInfo();
    /**
     * Replaced in place by setOrganizationInfos from the "orginfolist" element. getOrgInfoList
     * seeds it with primaryOrgInfo when it is empty.
     */
    private List<OrganizationInfo> organizationInfos = new ArrayList<>();

    /**
     * Set by the first getTimeZone call and never cleared, so later changes to the location or the
     * department time zone string do not change the result. It is not parceled, so it is worked
     * out again after unparceling.
     */
    private TimeZone cachedTimeZone;

    private VisitCategory visitCategory = VisitCategory.Unknown;
    /**
     * Starts as Unknown, but VisitMode.valueOf can store null here for an unlisted
     * "telehealthmode" number.
     */
    private VisitMode visitMode = VisitMode.Unknown;

    /**
     * Filled in place by the "location" element. Its time zone takes priority in getTimeZone.
     */
    private AppointmentLocation location = new AppointmentLocation();

    /**
     * The "cases" element replaces this reference wholesale. getSurgicalCases puts back an empty
     * list if the reference ends up null.
     */
    private List<SurgicalCase> surgicalCases = new ArrayList<>();
    private boolean hasMoAvs = false;
    private AvsType avsType = AvsType.Unknown;
    private final ArrayList<String> videoVisitInvitedGuests = new ArrayList<>();

    /**
     * The explicit count sent by the server. getProcedureCount uses it when it is positive, and
     * otherwise counts the procedures in surgicalCases.
     */
    private int procedureCount;
    private String primaryProcedureName;

    /**
     * Lazily replaces a null list with an empty one, so callers, writeToParcel and
     * getProcedureCount can iterate without a null check.
     */
    public List<SurgicalCase> getSurgicalCases() {
        if (surgicalCases == null) {
            surgicalCases = new ArrayList<>();
        }
        return surgicalCases;
    }

    public AppointmentLocation getLocation() {
        return location;
    }

    /**
     * Maps the server's numeric AVS type to a constant. valueOf(int) overloads the built-in name
     * lookup and returns Unknown for any unlisted number, so for example 7 gives Unknown.
     */
    public enum AvsType {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        public static AvsType valueOf(int value) {
            for (AvsType avs: AvsType.values()) {
                if (avs._value == value) return avs;
            }

            return Unknown;
        }

        private int _value;

        private AvsType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Unlike the other lookups in this class, valueOf(int) returns null rather than Unknown for an
     * unlisted number. visitMode can therefore be null after parsing, and writeToParcel writes a
     * null mode as 0, which reads back as Unknown.
     */
    public enum VisitMode {
        Unknown(0),
        InPerson(1),
        Video(2),
        Telephone(3),
        ClinicToClinicVideo(4),
        EVisit(5),
        PatientNotPresent(6);

        public static VisitMode valueOf(int value) {
            for (VisitMode mode : VisitMode.values()) {
                if (mode._value == value) {
                    return mode;
                }
            }
            return null;
        }

        private int _value;

        private VisitMode(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * valueOf(int) returns Unknown for unlisted numbers. getVisitTypeDisplay, isSurgeryVisit,
     * isInAdmissionCategory and getPatientInstructionsText all branch on these constants.
     */
    public enum VisitCategory {
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9),
        PastResidentialMed(10);

        public static VisitCategory valueOf(int value) {
            for (VisitCategory category : VisitCategory.values()) {
                if (category._value == value) {
                    return category;
                }
            }

            return Unknown;
        }

        private int _value;

        private VisitCategory(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public List<Appointment> getComponentAppointments() {
        return this.componentAppointments;
    }

    public String getDat() {
        return this.dat;
    }

    public String getCsn() {
        return this.csn;
    }

    /**
     * The int given to each constant is not stored. getEnum maps the server's string, and the
     * parcel stores the constant's name instead.
     */
    public enum AppointmentConfirmStatus {
        Unconfirmed(0),
        Confirmed(1),
        CannotBeConfirmed(2);

        AppointmentConfirmStatus(int value) {
        }

        /**
         * The comparison is exact. Null, empty, "0" and "3" give Unconfirmed, "1" gives Confirmed,
         * "2" gives CannotBeConfirmed, and anything else, such as " 1" with a leading space, gives
         * null.
         */
        public static AppointmentConfirmStatus getEnum(String value) {
            if (StringHelper.isEmpty(value) || value.equals("0")) {
                return Unconfirmed;
            } else if (value.equals("1")) {
                return Confirmed;
            } else if (value.equals("2")) {
                return CannotBeConfirmed;
            } else if (value.equals("3")) {
                return Unconfirmed;
            }

            return null;
        }

    }

    /**
     * Unknown uses -1 and the listed values start at 1, so valueOf(0) or any other unlisted number
     * falls back to Unknown.
     */
    public enum ECheckInStatus {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        private ECheckInStatus(int value) {
            this.value = value;
        }

        public static ECheckInStatus valueOf(int value) {
            for (ECheckInStatus status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * valueOf(int) returns DEFAULT for any unlisted number, so the field never becomes null
     * through this lookup.
     */
    public enum ArrivalStatus {
        DEFAULT(0), SIGNEDIN(1), CHECKEDIN(2);

        public static ArrivalStatus valueOf (int value) {
            for (ArrivalStatus status: values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return DEFAULT;
        }

        private int _value;

        private ArrivalStatus(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * getEnum(String) parses the text and then looks up the number. Null or non-integer text such
     * as "x" gives UNDEFINED through the NumberFormatException, and an unlisted number such as 9
     * also gives UNDEFINED.
     */
    public enum TelemedicineCannotJoinReason {
        NONE(0), OUTSIDE_WINDOW(1), ECHECK_IN_INCOMPLETE(2), CONFERENCE_FULL(3), HAS_DENY_JOINING_VISIT_SECURITY_POINT(4), RULE_PREVENTING_JOINING_VIDEO_VISIT(5), UNDEFINED(-1);

        private int value;

        private TelemedicineCannotJoinReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TelemedicineCannotJoinReason getEnum(String stringValue) {
            try {
                int value = Integer.valueOf(stringValue);
                return getEnum(value);
            } catch (NumberFormatException e) {
                return UNDEFINED;
            }
        }

        public static TelemedicineCannotJoinReason getEnum(int value) {
            for (TelemedicineCannotJoinReason reason : values()) {
                if (reason.value == value) {
                    return reason;
                }
            }

            return UNDEFINED;
        }
    }

    // *******************
    // Creator stuff
    // *******************
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the Parcel constructor. That constructor also passes this creator to
     * readTypedList for componentAppointments, so nested appointments unparcel recursively.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is a contract with the Parcel constructor: each value must be read back
        // in exactly this position, so a new field must be added at the same point on both sides.
        // customFeatures and cachedTimeZone are not written, because they are rebuilt or
        // recomputed on the reading side.
        dest.writeTypedList(this.componentAppointments);
        dest.writeString(this.dat);
        dest.writeString(this.csn);
        dest.writeParcelable(this.category, flags);
        dest.writeString(this.externalId);
        dest.writeParcelable(this.provider, flags);
        dest.writeParcelable(this.primaryDepartment, flags);
        dest.writeTypedList(this.historyQuestionnaires);
        dest.writeTypedList(this.questionnaires);
        dest.writeTypedList(this.echeckInSteps);
        // Written as the constant's name, or as an empty string when null. On reading,
        // Enum.valueOf throws IllegalArgumentException for the empty name, and the catch turns
        // that back into null.
        dest.writeString(this.confirmStatus == null ? "" : this.confirmStatus.name());
        dest.writeString(this.patientInstruction);
        dest.writeString(this.htmlPatientInstructions);
        dest.writeString(this.surgeryTimeOfDay);

        // All 35 flags travel as one array, and each index must mean the same field on the reading
        // side; for example, index 5 is canInviteVideoVisitGuests on both sides. The two array
        // lengths must also stay equal.
        boolean[] booleanArr = new boolean[35];

        booleanArr[0] = this.timeNull;
        booleanArr[1] = this.cancelRequestAllowed;
        booleanArr[2] = this.cancelDirectAllowed;
        booleanArr[3] = this.cancelRequestSent;
        booleanArr[4] = this.isSurgery;
        booleanArr[5] = this.canInviteVideoVisitGuests;
        booleanArr[6] = this.clinicalInformationAvailable;
        booleanArr[7] = this.isTelemedicine;
        booleanArr[8] = this.canJoinVideoVisit;
        booleanArr[9] = this.isTimeTbd;
        booleanArr[10] = this.isNotificationSent;
        booleanArr[11] = this.hasPdfSnapshot;
        booleanArr[12] = this.canDisplayDuration;
        booleanArr[13] = this.isOnWaitlist;
        booleanArr[14] = this.areAdditionalStepsRequired;
        booleanArr[15] = this.canReschedule;
        booleanArr[16] = this.isVideoVisitAllowed;
        booleanArr[17] = this.hasPvg;
        booleanArr[18] = this.isInHomeVisit;
        booleanArr[19] = this.isOnDemand;
        booleanArr[20] = this.isNotViewed;
        booleanArr[21] = this.isCanceled;
        booleanArr[22] = this.isNoShow;
        booleanArr[23] = this.leftWithoutSeen;
        booleanArr[24] = this.hasMoAvs;
        booleanArr[25] = this.isDxrAppointment;
        booleanArr[26] = this.isClinicalNoteAvailable;
        booleanArr[27] = this.hasEVisit;
        booleanArr[28] = this.showOnlyArrivalTime;
        booleanArr[29] = this.isUserInitiatedArrivalAllowed;
        booleanArr[30] = this.hasNotificationBeenSent;
        booleanArr[31] = this.isHovPreadmission;
        booleanArr[32] = this.shouldHideVisitTime;
        booleanArr[33] = this.isInfinite;
        booleanArr[34] = this.isInProgress;

        dest.writeBooleanArray(booleanArr);
        // Dates are written as epoch milliseconds, with -1 standing for null.
        dest.writeLong(this.date == null ? -1 : this.date.getTime());
        dest.writeLong(this.dischargeDate == null ? -1 : this.dischargeDate.getTime());
        dest.writeParcelable(this.copay, flags);
        dest.writeString(this.departmentTimeZone);
        dest.writeTypedList(this.providers);
        dest.writeParcelable(this.waitListEntry, flags);
        // Enums other than confirmStatus travel as their numeric values and are turned back into
        // constants through their int lookups.
        dest.writeInt(this.echeckInStatus.getValue());
        dest.writeLong(this.arrivalDateTime == null ? -1 : this.arrivalDateTime.getTime());
        dest.writeLong(this.arrivalWindowStart == null ? -1 : this.arrivalWindowStart.getTime());
        dest.writeLong(this.arrivalWindowEnd == null ? -1 : this.arrivalWindowEnd.getTime());
        dest.writeLong(this.queueJoinTime == null ? -1 : this.queueJoinTime.getTime());
        // The length is written ahead of the bytes so the reader can allocate an array of that
        // size before readByteArray fills it. A null barcode goes out as length 0 and an empty
        // array.
        dest.writeInt(barcode == null ? 0 : barcode.length);
        dest.writeByteArray(barcode == null ? new byte[0] : barcode);
        dest.writeInt(this.durationMinutes);
        dest.writeString(this.earlyArrivalReason);
        dest.writeString(this.barcodeKey);
        dest.writeInt(this.cannotJoinReason.getValue());
        dest.writeInt(this.vendorId);
        dest.writeString(this.fdiId);
        dest.writeString(this.waitingRoomFdiId);
        dest.writeString(this.hardwareTestFdiId);
        dest.writeInt(this.earlyStartDuration);
        dest.writeParcelable(this.primaryOrgInfo, flags);
        dest.writeTypedList(this.organizationInfos);
        dest.writeString(this.referenceId);
        // A null visitMode is written as 0, which VisitMode.valueOf turns back into Unknown, not
        // null.
        dest.writeInt(visitMode == null ? 0 : visitMode.getValue());
        dest.writeInt(this.visitCategory.getValue());
        dest.writeParcelable(this.location, flags);
        dest.writeInt(avsType.getValue());
        dest.writeParcelable(eVisit, flags);
        dest.writeString(this.patientNextStepInstructions);
        // Only the parsed features are written. The reader rebuilds customFeatures from them
        // through setArrivalFeatures.
        dest.writeTypedList(arrivalFeatures);
        dest.writeInt(selfArrivalMechanism);
        dest.writeParcelable(this.justScheduledDetails, flags);
        dest.writeInt(numberOfAvailableAppointments);
        dest.writeString(appointmentName);
        dest.writeString(ticketId);
        dest.writeString(telemedicineUrl);
        // Written as a single byte outside the boolean array, so the reader must read a byte at
        // this position.
        dest.writeByte((byte) (isTelemedicineRestricted ? 1 : 0));
        dest.writeInt(arrivalStatus.getValue());
        dest.writeStringList(additionalActions);
        // getSurgicalCases guarantees a non-null list for writeList, even when the "cases" element
        // left the field null.
        dest.writeList(getSurgicalCases());
        dest.writeStringList(videoVisitInvitedGuests);
        dest.writeInt(procedureCount);
        dest.writeString(primaryProcedureName);
    }

    /**
     * Creates an empty appointment for parseFromXml to fill. The category must exist first,
     * because parseVisitType writes into it rather than replacing it.
     */
    public Appointment() {
        this.category = new Category();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The final list fields are
     * already initialized by their declarations, so each readTypedList call fills them in place.
     */
    public Appointment(Parcel in) {
        in.readTypedList(componentAppointments, Appointment.CREATOR);
        this.dat = in.readString();
        this.csn = in.readString();
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.externalId = in.readString();
        this.provider = in.readParcelable(Provider.class.getClassLoader());
        this.primaryDepartment = in.readParcelable((Department.class.getClassLoader()));

        in.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
        in.readTypedList(echeckInSteps, ECheckInStep.CREATOR);

        // The empty string written for a null status makes valueOf throw, and the catch turns that
        // back into null.
        try {
            this.confirmStatus = AppointmentConfirmStatus.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            this.confirmStatus = null;
        }
        this.patientInstruction = in.readString();
        this.htmlPatientInstructions = in.readString();
        this.surgeryTimeOfDay = in.readString();

        // The length must match the 35 written, so the reader can fill the array slot for slot.
        boolean[] booleanArr = new boolean[35];
        in.readBooleanArray(booleanArr);

        this.timeNull = booleanArr[0];
        this.cancelRequestAllowed = booleanArr[1];
        this.cancelDirectAllowed = booleanArr[2];
        this.cancelRequestSent = booleanArr[3];
        this.isSurgery = booleanArr[4];
        this.canInviteVideoVisitGuests = booleanArr[5];
        this.clinicalInformationAvailable = booleanArr[6];
        this.isTelemedicine = booleanArr[7];
        this.canJoinVideoVisit = booleanArr[8];
        this.isTimeTbd = booleanArr[9];
        this.isNotificationSent = booleanArr[10];
        this.hasPdfSnapshot = booleanArr[11];
        this.canDisplayDuration = booleanArr[12];
        this.isOnWaitlist = booleanArr[13];
        this.areAdditionalStepsRequired = booleanArr[14];
        this.canReschedule = booleanArr[15];
        this.isVideoVisitAllowed = booleanArr[16];
        this.hasPvg = booleanArr[17];
        this.isInHomeVisit = booleanArr[18];
        this.isOnDemand = booleanArr[19];
        this.isNotViewed = booleanArr[20];
        this.isCanceled = booleanArr[21];
        this.isNoShow = booleanArr[22];
        this.leftWithoutSeen = booleanArr[23];
        this.hasMoAvs = booleanArr[24];
        this.isDxrAppointment = booleanArr[25];
        this.isClinicalNoteAvailable = booleanArr[26];
        this.hasEVisit = booleanArr[27];
        this.showOnlyArrivalTime = booleanArr[28];
        this.isUserInitiatedArrivalAllowed = booleanArr[29];
        this.hasNotificationBeenSent = booleanArr[30];
        this.isHovPreadmission = booleanArr[31];
        this.shouldHideVisitTime = booleanArr[32];
        this.isInfinite = booleanArr[33];
        this.isInProgress = booleanArr[34];

        // Only a positive millisecond count restores a Date. The -1 written for a null date leaves
        // the field null.
        long msDate = in.readLong();
        if (msDate > 0) { date = new Date(msDate); }
        msDate = in.readLong();
        if (msDate > 0) { dischargeDate = new Date(msDate); }

        this.copay = in.readParcelable(Copay.class.getClassLoader());

        this.departmentTimeZone = in.readString();
        in.readTypedList(providers, Provider.CREATOR);
        this.waitListEntry = in.readParcelable(WaitListEntry.class.getClassLoader());
        // An unlisted int, including the -1 of Unknown itself, gives Unknown.
        echeckInStatus = ECheckInStatus.valueOf(in.readInt());

        msDate = in.readLong();
        if (msDate > 0) { arrivalDateTime = new Date(msDate); }
        msDate = in.readLong();
        if (msDate > 0) { arrivalWindowStart = new Date(msDate); }
        msDate = in.readLong();
        if (msDate > 0) { arrivalWindowEnd = new Date(msDate); }
        msDate = in.readLong();
        if (msDate > 0) { queueJoinTime = new Date(msDate); }
        // The array is sized from the length written just before the bytes, so readByteArray
        // receives a target of matching size.
        this.barcode = new byte[in.readInt()];
        in.readByteArray(this.barcode);
        this.durationMinutes = in.readInt();
        this.earlyArrivalReason = in.readString();
        this.barcodeKey = in.readString();
        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(in.readInt());
        this.vendorId = in.readInt();
        this.fdiId = in.readString();
        this.waitingRoomFdiId = in.readString();
        this.hardwareTestFdiId = in.readString();
        this.earlyStartDuration = in.readInt();

        this.primaryOrgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        in.readTypedList(organizationInfos, OrganizationInfo.CREATOR);

        this.referenceId = in.readString();

        // The 0 written for a null mode comes back as Unknown here.
        this.visitMode = VisitMode.valueOf(in.readInt());

        this.visitCategory = VisitCategory.valueOf(in.readInt());

        this.location = in.readParcelable(AppointmentLocation.class.getClassLoader());

        this.avsType = AvsType.valueOf(in.readInt());

        this.eVisit = in.readParcelable(EVisit.class.getClassLoader());
        this.patientNextStepInstructions = in.readString();
        // The list is read into arrivalFeatures, then passed as a copy to setArrivalFeatures.
        // setArrivalFeatures clears arrivalFeatures before adding, so passing the field itself
        // would empty it. The call also rebuilds customFeatures, which is not parceled.
        in.readTypedList(arrivalFeatures, FeatureDetails.CREATOR);
        setArrivalFeatures(new ArrayList<>(arrivalFeatures));
        this.selfArrivalMechanism = in.readInt();
        this.justScheduledDetails = in.readParcelable(JustScheduledDetails.class.getClassLoader());
        this.numberOfAvailableAppointments = in.readInt();
        this.appointmentName = in.readString();
        this.ticketId = in.readString();
        this.telemedicineUrl = in.readString();
        this.isTelemedicineRestricted = in.readByte() != 0;
        this.arrivalStatus = ArrivalStatus.valueOf(in.readInt());
        in.readStringList(additionalActions);
        // surgicalCases is initialized at its declaration, so readList has a list to fill.
        in.readList(surgicalCases, SurgicalCase.class.getClassLoader());
        in.readStringList(videoVisitInvitedGuests);
        this.procedureCount = in.readInt();
        this.primaryProcedureName = in.readString();
    }

    public String getTicketId() {
        return ticketId;
    }

    /**
     * Determines if this appointment can be added to the wait list
     *
     * @return True if this appointment can be added to the wait list and false if it can't.
     */
    public boolean canAddToWaitlist() {
        return this.isNotificationSent;
    }

    /**
     * Private, so only the "htmlpatientinstructions" element sets this value.
     */
    private void setHtmlPatientInstructions(String htmlPatientInstructions) {
        this.htmlPatientInstructions = htmlPatientInstructions;
    }

    public String getHtmlPatientInstructions() {
        return htmlPatientInstructions;
    }

    public ArrayList<String> getVideoVisitInvitedGuests() {
        return videoVisitInvitedGuests;
    }

    public void setAvsType(AvsType avsType) {
        this.avsType = avsType;
    }

    /**
     * Returns true only when the time is marked TBD and no surgery time of day is set. For
     * example, TBD with "AM" gives false, TBD with null or "" gives true, and a time not marked
     * TBD always gives false.
     */
    public boolean isTimeTbdOrEmpty() {
        if (!isTimeTbd) {
            return isTimeTbd;
        } else if (surgeryTimeOfDay != null && !surgeryTimeOfDay.isEmpty()) {
            return false;
        } else {
            return isTimeTbd;
        }
    }

    public String getSurgeryTimeOfDay() {
        return surgeryTimeOfDay;
    }

    /**
     * This check decides whether getDate moves the hour of the stored date.
     */
    public boolean hasSurgeryTimeOfDay() {
        return !StringUtils.isNullOrEmpty(surgeryTimeOfDay);
    }

    public void setSurgeryTimeOfDay(String surgeryTimeOfDay) {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    public void setCancelDirectAllowed(boolean cancelDirectAllowed) {
        this.cancelDirectAllowed = cancelDirectAllowed;
    }

    public void setCancelRequestAllowed(boolean canChangeRequestAllowed) {
        this.cancelRequestAllowed = canChangeRequestAllowed;
    }

    public void setCanceled(boolean canceled) {
        this.isCanceled = canceled;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    /* Comparators */

    /**
     * Appointments from different organizations are never equal; otherwise compares the CSN, then the dat.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj instanceof Appointment) {
            Appointment other = (Appointment) obj;

            final String otherCsn = other.getCsn();
            final String otherDat = other.getDat();

            // The other side's ID comes through getPrimaryOrgInfo, which takes the first entry of
            // its organization list and may add its primaryOrgInfo to an empty list. This side
            // uses its own primaryOrgInfo field.
            final String otherEnterpriseId = other.getPrimaryOrgInfo() != null ? other.getPrimaryOrgInfo().getOrganizationId() : null;

            // Organizations only separate two appointments when both IDs are non-empty and differ.
            // A missing ID on either side skips this check.
            if (primaryOrgInfo != null && primaryOrgInfo.getOrganizationId() != null && !StringUtils.isNullOrEmpty(primaryOrgInfo.getOrganizationId())) {
                if (!StringUtils.isNullOrEmpty(otherEnterpriseId) && !primaryOrgInfo.getOrganizationId().equals(otherEnterpriseId)) {
                    return false;
                }
            }

            // For example, CSN "5" against a null CSN with dats "a" and "a" gives true. If both
            // dats are null the two count as equal, and if only one is null they do not.
            if (otherCsn != null && csn != null) {
                return otherCsn.equals(csn);
            } else if (otherDat != null && dat != null) {
                return otherDat.equals(dat);
            } else if (otherDat == null && dat == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Based on the dat only
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dat == null) ? 0 : dat.hashCode());
        return result;
    }

    public void setCsn(String fopeCsn) {
        this.csn = fopeCsn;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    /**
     * Get the hospital visit display text.
     */
    public DisplayText getHospitalVisitDisplay() {
        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
    }

    /**
     * Checks no-show first, then canceled, then left without being seen, so an appointment that is
     * both no-show and canceled shows the no-show text. Returns null when none applies.
     */
    public DisplayText getStatusMessage() {
        if (isNoShow()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_noshow);
        } else if (isCanceled()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_canceled);
        } else if (isLeftWithoutSeen()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_leftwithoutseen);
        }
        return null;
    }

    /**
     * Gets the type of visit. Uses the visit category, then "Category.Name" if present, otherwise
     * the component appointments' visit types or a default name.
     * @return the text for the type of visit.
     */
    public DisplayText getVisitTypeDisplay() {
        // Some categories have fixed titles and return here. Every other category falls through to
        // the category name and component logic below.
        switch (getVisitCategory()) {
            case UpcomingAdmission:
                // getProcedureCount may set primaryProcedureName while counting surgical cases, so
                // the branch for a count of 1 can read a name that was stored just now.
                final int procedureCount = getProcedureCount();
                switch (procedureCount) {
                    case 0:
                        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                    case 1:
                        if (StringUtils.isNullOrEmpty(primaryProcedureName)) {
                            return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                        } else {
                            return new DisplayText.PlainText(primaryProcedureName);
                        }
                }
                // Reached for counts of two or more, which get the generic upcoming-procedures
                // text.
                return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_procedures);
            case PastAdmission:
                return getHospitalVisitDisplay();
            case PastResidentialMed:
                return new DisplayText.ResourceText(R.string.wp_appointment_type_stay);
            case UpcomingLD:
                return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_delivery);
        }

        // An empty category name hands the title to the component appointments. With no
        // components, the default visit name is used.
        if (StringUtils.isNullOrEmpty(this.category.getName())) {
            final int componentCount = getComponentAppointments().size();
            if (this.hasComponentAppointments() && componentCount > 0) {
                if (componentCount == 1) {
                    return getComponentAppointments().get(0).getVisitTypeDisplay();
                }

                // The title is worked out only when a Context is supplied. For example, four
                // components whose first title is "X" produce the more-than-two format with "X"
                // and "3".
                return new DisplayText.ComputedText(new DisplayText.ComputedText.TextProvider() {
                    @Override
                    public String getText(Context context) {
                        final String firstName = getComponentAppointments().get(0).getVisitTypeTitle(context);
                        if (componentCount == 2) {
                            final String secondName = getComponentAppointments().get(1).getVisitTypeTitle(context);
                            return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments, firstName, secondName);
                        }

                        return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments, firstName, Integer.toString(componentCount - 1));
                    }
                });
            }
            return new DisplayText.ResourceText(R.string.wp_appointment_visit_default_name);
        }

        // Only reached when the category name is set. The e-visit's reason is read now, and the
        // title text is built later against the Context.
        if (hasEVisit()) {
            final String reasonForVisit = getEVisit().getReasonForVisit();
            return new DisplayText.ComputedText(new DisplayText.ComputedText.TextProvider() {
                @Override
                public String getText(Context context) {
                    return context.getString(R.string.wp_evisit_visit_type_display, CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE), reasonForVisit);
                }
            });
        }

        return new DisplayText.PlainText(this.category.getName());

    }

    /**
     * Resolves getVisitTypeDisplay against the Context. Component titles are built recursively
     * through this method.
     */
    public String getVisitTypeTitle(Context context) {
        return getVisitTypeDisplay().getString(context);
    }

    /**
     * This appointment's date as a Date() object. For surgery appointments with a time of day,
     * the time is moved to the start of the morning or afternoon.
     * Use {@link #getTimeZone()} to determine how we should display the time.
     *
     * @return appointment date time
     */
    public Date getDate() {
        // Only surgery appointments with a time of day change the result. Any other appointment
        // returns the stored date unchanged.
        if (hasSurgeryTimeOfDay()) {
            Calendar cal = Calendar.getInstance(getAppointmentTimeZone());
            cal.setTime(date);
            // If we enter this block , we are on a Surgery Appointment.
            // For the 'am' time, we automatically want to make the time on that day 12:00 am.
            // For the 'pm' time, we automatically want to make the time on that day 12:00 pm.
            if (surgeryTimeOfDay.toLowerCase().contains("am")) {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                return cal.getTime();
            } else if (surgeryTimeOfDay.toLowerCase().contains("pm")) {
                cal.set(Calendar.HOUR_OF_DAY, 12);
                return cal.getTime();
            }

        }

        return this.date;
    }

    /**
     * Checks if this appointment can be canceled. Requires an active organization or the "APPTCANCEL"
     * category (see {@link Session#currentPatientHasCategory(String)}), then uses the CancelRequestAllowed value.
     *
     */
    public boolean canCancel() {
        // An active organization skips the category check. Either condition lets the
        // cancel-request flag decide the result.
        if (!isOrgInfoActive() && !Session.currentPatientHasCategory("APPTCANCEL")) {
            return false;
        }
        return this.cancelRequestAllowed;
    }

    /**
     * Checks if this appointment can be canceled directly. Requires an active organization or the "APPTDIRCANCEL"
     * category (see {@link Session#currentPatientHasCategory(String)}), then uses the CancelDirectAllowed value.
     *
     */
    public boolean canCancelDirect() {
        // Same gate as canCancel, with a different category, in front of the direct-cancel flag.
        if (!isOrgInfoActive() && !Session.currentPatientHasCategory("APPTDIRCANCEL")) {
            return false;
        }

        return this.cancelDirectAllowed;
    }

    /**
     * The argument must not be this object's own list, because the list is cleared before the
     * argument's items are copied in.
     */
    public void setOrganizationInfos(List<OrganizationInfo> organizationInfos) {
        this.organizationInfos.clear();
        this.organizationInfos.addAll(organizationInfos);
    }

    public void setLeftWithoutSeen(boolean leftWithoutSeen) {
        this.leftWithoutSeen = leftWithoutSeen;
    }

    /**
     * Returns a List of Strings describing the additional actions required for this appointment
     *
     * @return A List of Strings describing the additional actions required for this appointment
     */
    public List<String> getAllAdditionalActions() {
        // Own actions come first, then each child's full list, gathered recursively. The combined
        // list goes to ListUtil.removeDuplicates with a detector that treats equal strings as
        // duplicates.
        if (hasComponentAppointments()) {
            final List<String> actions = new ArrayList<>(additionalActions);
            for (Appointment appt : getComponentAppointments()) {
                actions.addAll(appt.getAllAdditionalActions());
            }

            return ListUtil.removeDuplicates(actions, new ListUtil.IDuplicateDetector<String>() {
                @Override
                public boolean isDuplicate(String object, String otherObject) {
                    return object.equals(otherObject);
                }
            });
        }
        // Without components, the field list itself is returned, so callers share it rather than
        // getting a copy.
        return additionalActions;
    }

    public String getAppointmentName() {
        return appointmentName;
    }

    /**
     * @return TimeZone calculated according to the following logic:
     * - first check for the Location.TimeZone
     * - then check for the DepartmentTimeZone
     * - if neither of those, return the department's time zone or the device's default
     *
     */
    public TimeZone getTimeZone() {
        if (cachedTimeZone == null) {
            if (!StringHelper.isEmpty(location.getTimeZone())) {
                // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so a
                // malformed ID still produces a zone and that zone is cached.
                cachedTimeZone = TimeZone.getTimeZone(location.getTimeZone());
            } else if (!StringHelper.isEmpty(departmentTimeZone)) {
                cachedTimeZone = TimeZone.getTimeZone(departmentTimeZone);
            } else if(getPrimaryDepartment() != null && getPrimaryDepartment().getTimeZone() != null) {
                cachedTimeZone = getPrimaryDepartment().getTimeZone();
            } else {
                cachedTimeZone = TimeZone.getDefault();
            }
        }

        return cachedTimeZone;
    }

    /**
     * Virtual and home visits use the device's time zone; all others use {@link #getTimeZone()}.
     */
    public TimeZone getAppointmentTimeZone() {
        // Virtual and home visits skip every appointment zone. For the rest, the null check guards
        // the result of getTimeZone before it is returned.
        if (isVirtualOrHomeVisit()) {
            return TimeZone.getDefault();
        }
        TimeZone timeZone = getTimeZone();
        return timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    /**
     * Return the time zone of the department, or in the absence of a time zone, the time zone of the phone.
     *
     */
    public TimeZone getDepartmentTimeZone() {
        // Ignores the location's zone and the cache, and reads primaryDepartment directly, so it
        // does not fall back to the primary provider's department.
        if (StringHelper.isEmpty(departmentTimeZone)) {
            if (primaryDepartment == null) {
                return TimeZone.getDefault();
            }
            return primaryDepartment.getTimeZone();
        }
        return TimeZone.getTimeZone(departmentTimeZone);
    }

    public void setDepartmentTimeZone(String departmentTimeZone) {
        this.departmentTimeZone = departmentTimeZone;
    }

    public void setOnWaitlist(boolean isOnWaitlist) {
        this.isOnWaitlist = isOnWaitlist;
    }

    public AppointmentConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    public VisitMode getVisitMode() {
        return visitMode;
    }

    public void setVisitMode(VisitMode visitMode) {
        this.visitMode = visitMode;
    }

    public VisitCategory getVisitCategory() {
        return visitCategory;
    }

    public void setShowOnlyArrivalTime(boolean showOnlyArrivalTime) {
        this.showOnlyArrivalTime = showOnlyArrivalTime;
    }

    public void setSelfArrivalMechanism(int selfArrivalMechanism) {
        this.selfArrivalMechanism = selfArrivalMechanism;
    }

    public void setUserInitiatedArrivalAllowed(boolean isUserInitiatedArrivalAllowed) {
        this.isUserInitiatedArrivalAllowed = isUserInitiatedArrivalAllowed;
    }

    public void setNotificationSent(boolean isNotificationSent) {
        this.hasNotificationBeenSent = isNotificationSent;
    }

    public void setVisitCategory(VisitCategory visitCategory) {
        this.visitCategory = visitCategory;
    }

    public void setCancelRequestSent(boolean isCanceled) {
        this.cancelRequestSent = isCanceled;
    }

    public void setVideoVisitAllowed(boolean videoVisitAllowed) {
        this.isVideoVisitAllowed = videoVisitAllowed;
    }

    public boolean isTimeNull() {
        return timeNull;
    }

    public void setTimeNull(boolean isTimeNull) {
        this.timeNull = isTimeNull;
    }

    public void setHasPdfSnapshot(boolean hasPdfSnapshot) {
        this.hasPdfSnapshot = hasPdfSnapshot;
    }

    public void setHasMoAvs(boolean hasMoAvs) {
        this.hasMoAvs = hasMoAvs;
    }

    public boolean hasMoAvs() {
        return hasMoAvs;
    }

    public void setNoShow(boolean isNoShow) {
        this.isNoShow = isNoShow;
    }

    void parseVisitType(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Elements in the namespace JsonUtil returns for the 2014 service constant carry a
        // structured VisitType that the category parses itself. Elsewhere the element's text
        // becomes the category name.
        if (xpp.getNamespace().equalsIgnoreCase(JsonUtil.getNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service))) {
            category.parseFromXml(xpp, "VisitType");
        } else {
            String visitTypeNameValue = xpp.nextText();
            category.setName(visitTypeNameValue);
        }
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String tableId) throws XmlPullParserException, IOException {
        // The loop advances one event at a time until JsonUtil.shouldContinueParsing reports the
        // end of the tableId element. Nested parsers consume their own subtrees before control
        // returns here.
        int eventType = xpp.next();

        while (JsonUtil.shouldContinueParsing(xpp, eventType, tableId)) {

            // 2 is XmlPullParser.START_TAG, so only start tags are dispatched. Names are
            // lowercased with a US locale, so "DateTime" and "datetime" reach the same case.
            if (eventType == 2) {
                switch (StringHelper.toLowerCaseUs(JsonUtil.getElementName(xpp))) {
                    case "arrivalwindowstartdatetime":
                        arrivalWindowStart = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "arrivalwindowenddatetime":
                        arrivalWindowEnd = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "queuejointimeiso":
                        queueJoinTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "vendorid":
                        // Non-numeric text sets 0 rather than leaving the -1 default.
                        try {
                            vendorId = Integer.valueOf(xpp.nextText());
                        } catch (NumberFormatException e) {
                            vendorId = 0;
                        }
                        break;
                    case "fdiid":
                        fdiId = xpp.nextText();
                        break;
                    case "waitingroomfdiid":
                        waitingRoomFdiId = xpp.nextText();
                        break;
                    case "hardwaretestfdiid":
                        hardwareTestFdiId = xpp.nextText();
                        break;
                    case "earlystartduration":
                        try {
                            earlyStartDuration = Integer.valueOf(xpp.nextText());
                        } catch (NumberFormatException e) {
                            earlyStartDuration = 0;
                        }
                        break;
                    case "copay":
                        // An empty copay element leaves any earlier copay in place instead of
                        // clearing it.
                        if (!JsonUtil.isEmptyElement(xpp)) {
                            Copay copay = new Copay();
                            copay.parseFromXml(xpp, "copay");
                            this.copay = copay;
                        }
                        break;
                    case "orginfolist":
                        // Replaces organizationInfos in place. The first entry then becomes what
                        // getPrimaryOrgInfo returns.
                        setOrganizationInfos(JsonUtil.parseList(xpp, "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getItems());
                        break;
                    case "echeckinstatus":
                        try {
                            // Non-numeric text, and any unlisted number, both leave the status as
                            // Unknown.
                            echeckInStatus = ECheckInStatus.valueOf(Integer.valueOf(xpp.nextText()));
                        } catch (NumberFormatException e) {
                            echeckInStatus = ECheckInStatus.Unknown;
                        }
                        break;
                    case "echeckinsteps":
                        // Clears first, so a repeated element replaces the steps rather than
                        // appending to them.
                        echeckInSteps.clear();
                        echeckInSteps.addAll(JsonUtil.parseList(xpp, "ECheckInStep", "ECheckInSteps", ECheckInStep.class).getItems());
                        break;
                    case "dischargedateiso":
                        setDischargeDate(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "waitlistentry":
                        if (!JsonUtil.isEmptyElement(xpp)) {
                            WaitListEntry entry = new WaitListEntry();
                            entry.parseFromXml(xpp, "WaitListEntry");
                            setWaitListEntry(entry);
                        }
                        break;
                    // "date" uses the server date format and "datetime" uses ISO 8601. Both write
                    // the same field, so whichever comes later in the XML wins.
                    case "date":
                        setDate(DateUtil.parseServerDate(xpp.nextText()));
                        break;
                    case "datetime":
                        setDate(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "visittype":
                        parseVisitType(xpp);
                        break;
                    case "arrivaldatetime":
                        arrivalDateTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "csn":
                        setCsn(xpp.nextText());
                        break;
                    case "dat":
                        setDat(xpp.nextText());
                        break;
                    case "primarydepartment":
                        // Each element builds a new department, which replaces any department
                        // derived earlier from the provider.
                        Department department = new Department();
                        department.parseFromXml(xpp, "PrimaryDepartment");
                        this.primaryDepartment = department;
                        break;
                    case "isinhomevisit":
                        isInHomeVisit = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isnotviewed":
                        setNotViewed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "iscanceled":
                        setCanceled(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "isnoshow":
                        setNoShow(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "leftwithoutseen":
                        setLeftWithoutSeen(Boolean.valueOf(xpp.nextText()));
                        break;
                    // "duration" and "durationminutes" are handled as the same value. A
                    // non-numeric value gives 0.
                    case "duration":
                        //fall through
                    case "durationminutes":
                        try {
                            durationMinutes = Integer.valueOf(xpp.nextText());
                        } catch (NumberFormatException e) {
                            durationMinutes = 0;
                        }
                        break;
                    case "orginfo":
                        // Fills the existing primaryOrgInfo in place, and setOrgInfo then stores
                        // that same object again.
                        primaryOrgInfo.parseFromXml(xpp, "orgInfo");
                        setOrgInfo(primaryOrgInfo);
                        break;
                    case "isdxrappointment":
                        isDxrAppointment = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasmoavs":
                        setHasMoAvs(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "isondemand":
                        isOnDemand = Boolean.valueOf(xpp.nextText());
                        break;
                    case "areadditionalstepsrequired":
                        areAdditionalStepsRequired = Boolean.valueOf(xpp.nextText());
                        break;
                    case "canreschedule":
                        canReschedule = Boolean.valueOf(xpp.nextText());
                        break;
                    case "surgerytimeofday":
                        setSurgeryTimeOfDay(xpp.nextText());
                        break;
                    case "isclinicalnoteavailable":
                        setClinicalNoteAvailable(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "location":
                        location.parseFromXml(xpp, "location");
                        break;
                    // Sets the primary provider and also makes it the only entry in providers.
                    // Element order therefore matters: a later "providers" element would replace
                    // the list again.
                    case "provider": {
                        Provider p = new Provider(true);
                        p.parseFromXml(xpp, "provider");
                        setPrimaryProvider(p);
                        providers.clear();
                        providers.add(p);
                        break;
                    }
                    case "primaryprovider": {
                        // Sets only the primary provider and leaves the providers list alone.
                        Provider p = new Provider(true);
                        p.parseFromXml(xpp, "PrimaryProvider");
                        setPrimaryProvider(p);
                        break;
                    }
                    case "providers":
                        providers.clear();
                        providers.addAll(JsonUtil.parseList(xpp, "provider", "providers", Provider.class).getItems());
                        // An empty list gets one blank provider, so providers is never empty after
                        // this element and getPrimaryProvider can take its first entry.
                        if (providers.size() == 0) {
                            providers.add(new Provider(true));
                        }
                        break;
                    case "cancelrequestsent":
                        this.setCancelRequestSent(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "cancelrequestallowed":
                        this.setCancelRequestAllowed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "canceldirectallowed":
                        this.setCancelDirectAllowed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "issurgery":
                        this.setSurgery(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "patientinstruction":
                        // Carriage returns are removed before the text is stored.
                        this.setPatientInstruction(StringHelper.removeCarriageReturns(xpp.nextText()));
                        break;
                    case "htmlpatientinstructions":
                        this.setHtmlPatientInstructions(xpp.nextText());
                        break;
                    case "isclinicalinformationavailable":
                        this.setClinicalInformationAvailable(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "hasnotificationbeensent":
                        setNotificationSent(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "telehealthmode":
                        // An unlisted number stores null through VisitMode.valueOf. Non-numeric
                        // text is not caught here, so the NumberFormatException leaves this
                        // method.
                        setVisitMode(VisitMode.valueOf(Integer.valueOf(xpp.nextText())));
                        break;
                    case "istelemedicine":
                        this.isTelemedicine = Boolean.valueOf(xpp.nextText());
                        break;
                    case "canjoinvideovisit":
                        this.canJoinVideoVisit = Boolean.valueOf(xpp.nextText());
                        break;
                    case "caninvitevideovisitguests":
                        this.canInviteVideoVisitGuests = Boolean.valueOf(xpp.nextText());
                        break;
                    case "istimetbd":
                        this.isTimeTbd = Boolean.valueOf(xpp.nextText());
                        break;
                    case "appointmentname":
                        appointmentName = xpp.nextText();
                        break;
                    case "arrivalstatus":
                        try {
                            arrivalStatus = ArrivalStatus.valueOf(Integer.parseInt(xpp.nextText()));
                        } catch (NumberFormatException ne) {
                            arrivalStatus = ArrivalStatus.DEFAULT;
                        }
                        break;
                    case "canaddtowaitlist":
                        // Sets isNotificationSent, the field that canAddToWaitlist returns, and
                        // not the field behind isNotificationSent().
                        this.isNotificationSent = Boolean.valueOf(xpp.nextText());
                        break;
                    case "barcode":
                        // The text is decoded by ActivityUtil.decodeBytes into the bytes that
                        // getBarcodeBitmap later decodes as an image.
                        this.barcode = ActivityUtil.decodeBytes(xpp.nextText());
                        break;
                    case "barcodekey":
                        barcodeKey = xpp.nextText();
                        break;
                    case "haspdfsnapshot":
                        this.setHasPdfSnapshot(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "candisplayduration":
                        this.canDisplayDuration = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isonwaitlist":
                        isOnWaitlist = Boolean.valueOf(xpp.nextText());
                        break;
                    case "historyquestionnaires":
                        historyQuestionnaires.clear();
                        historyQuestionnaires.addAll(JsonUtil.parseList(xpp, "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class).getItems());
                        break;
                    case "questionnaires":
                        questionnaires.clear();
                        questionnaires.addAll(JsonUtil.parseList(xpp, "Questionnaire", "Questionnaires", Questionnaire.class).getItems());
                        break;
                    case "componentappointments":
                        // Both component elements replace the same list, so the last of them in
                        // the XML wins. Each child is parsed as a full Appointment.
                        componentAppointments.clear();
                        componentAppointments.addAll(JsonUtil.parseList(xpp, "Appointment", "ComponentAppointments", Appointment.class).getItems());
                        break;
                    case "detailedcomponentappointments":
                        componentAppointments.clear();
                        componentAppointments.addAll(JsonUtil.parseList(xpp, "DetailedAppointment", "DetailedComponentAppointments", Appointment.class).getItems());
                        break;
                    case "additionalactions":
                        additionalActions.clear();
                        JsonUtil.parseStringList(xpp, eventType, additionalActions, "AdditionalActions");
                        break;
                    case "depttimezone":
                        setDepartmentTimeZone(xpp.nextText());
                        break;
                    case "istimenull":
                        setTimeNull(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "isinfinite":
                        isInfinite = Boolean.valueOf(xpp.nextText());
                        break;
                    case "numberofavailableappointments":
                        // This element, like "cannotjoinreason", "visitcategory", "avstype",
                        // "selfarrivalmechanism" and "procedurecount", parses its number without a
                        // catch, so non-numeric text propagates as NumberFormatException.
                        numberOfAvailableAppointments = Integer.valueOf(xpp.nextText());
                        break;
                    case "earlyarrivalreason":
                        earlyArrivalReason = StringHelper.stripHtml(xpp.nextText());
                        break;
                    case "isinprogress":
                        isInProgress = Boolean.valueOf(xpp.nextText());
                        break;
                    case "cannotjoinreason":
                        // Uses the int overload, so an unlisted number gives UNDEFINED, but
                        // non-numeric text throws before the lookup runs.
                        this.cannotJoinReason = TelemedicineCannotJoinReason.getEnum(Integer.valueOf(xpp.nextText()));
                        break;
                    case "confirmstatus":
                        setConfirmStatus(AppointmentConfirmStatus.getEnum(xpp.nextText()));
                        break;
                    case "visitcategory":
                        setVisitCategory(VisitCategory.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "showonlyarrivaltime":
                        setShowOnlyArrivalTime(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "avstype":
                        setAvsType(AvsType.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "isuserinitiatedarrivalallowed":
                        setUserInitiatedArrivalAllowed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "selfarrivalmechanism":
                        setSelfArrivalMechanism(Integer.valueOf(xpp.nextText()));
                        break;
                    case "cases": {
                        // Replaces the reference with whatever list the parser returns.
                        // getSurgicalCases covers the case where that is null.
                        surgicalCases = JsonUtil.parseList(xpp, "SurgicalCase", "Cases", SurgicalCase.class).getItems();
                        break;
                    }
                    case "haspvg":
                        hasPvg = Boolean.valueOf(xpp.nextText());
                        break;
                    case "evisit": {
                        // hasEVisit becomes true only for a non-empty element. An empty one leaves
                        // both hasEVisit and eVisit unchanged.
                        if (!JsonUtil.isEmptyElement(xpp)) {
                            hasEVisit = true;
                            eVisit = EVisitParser.parse(xpp, "evisit");
                        }
                        break;
                    }
                    case "patientnextstepinstructions":
                        this.setPatientNextStepInstructions(xpp.nextText());
                        break;
                    case "arrivaladditionalactions":
                        // Goes through setArrivalFeatures so that customFeatures is rebuilt from
                        // the new list.
                        setArrivalFeatures(JsonUtil.parseList(xpp, "CustomFeature", "ArrivalAdditionalActions", FeatureDetails.class).getItems());
                        break;
                    case "ishovpreadmission":
                        isHovPreadmission = Boolean.valueOf(xpp.nextText());
                        break;
                    case "referenceid":
                        setReferenceId(xpp.nextText());
                        break;
                    case "procedurecount":
                        procedureCount = Integer.valueOf(xpp.nextText());
                        break;
                    case "primaryprocedurename":
                        primaryProcedureName = xpp.nextText();
                        break;
                    case "shouldhidevisittime":
                        shouldHideVisitTime = Boolean.valueOf(xpp.nextText());
                        break;
                    case "videovisitinvitedguests": {
                        videoVisitInvitedGuests.clear();
                        JsonUtil.parseStringList(xpp, eventType, videoVisitInvitedGuests, "VideoVisitInvitedGuests");
                        break;
                    }
                    case "ticketid":
                        ticketId = xpp.nextText();
                        break;
                    case "telemedicineurl":
                        telemedicineUrl = xpp.nextText();
                        break;
                    case "istelemedicinerestricted":
                        isTelemedicineRestricted = Boolean.valueOf(xpp.nextText());
                        break;
                    // Unrecognized elements are not skipped. Their child start tags still reach
                    // this switch as the loop advances, so a child with a known name would be
                    // handled.
                    default:
                        break;
                }
            }

            // Advancing after each start tag, including ones whose text was read with nextText,
            // keeps the loop moving until the closing tableId element ends it.
            eventType = xpp.next();
        }

    }

    public List<CustomFeature> getCustomFeatures() {
        return customFeatures;
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    /**
     * Gets the department or provider name to display on this appointment.
     *
     * @return department or provider name
     */
    public String getDepartmentOrProviderName() {
        // With components, the name comes from the first child that has one. If no child has one,
        // the result is null, and this appointment's own department and provider are not
        // consulted.
        if (hasComponentAppointments()) {
            for (Appointment componentAppt : getComponentAppointments()) {
                if (componentAppt.hasStatusText()) {
                    return componentAppt.getDepartmentOrProviderName();
                }
            }
            return null;
        } else {
            Department primaryDepartment = this.getPrimaryDepartment();
            Provider primaryProvider = this.getPrimaryProvider();
            // Uses the getters, so the department may be derived from the provider. A department
            // with an empty name falls through to the provider's name.
            if (primaryDepartment != null && !StringUtils.isNullOrEmpty(primaryDepartment.getName())) {
                return primaryDepartment.getName();
            } else if (primaryProvider != null && !StringUtils.isNullOrEmpty(primaryProvider.getName())) {
                return primaryProvider.getName();
            }
            return null;
        }
    }

    /**
     * Calls getDepartmentOrProviderName, which calls this method on each child. A child's name is
     * therefore worked out twice when it is chosen.
     */
    public boolean hasStatusText() {
        final String statusText = getDepartmentOrProviderName();
        return !StringUtils.isNullOrEmpty(statusText);
    }

    /**
     * Returns the primary department of this appointment. Without the panel appointments feature,
     * a missing department is loaded from the primary provider.
     *
     * @return The primary department of this appointment.
     */
    public Department getPrimaryDepartment() {
        // Without the panel appointments feature, a missing department is taken from the primary
        // provider and cached in the field. With the feature on, it stays null.
        if (primaryDepartment == null && !Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            Provider provider = getPrimaryProvider();
            primaryDepartment = provider == null ? null : provider.getDepartment();
        }

        return primaryDepartment;
    }

    public void setSurgery(boolean surgery) {
        isSurgery = surgery;
    }

    public boolean isSurgeryVisit() {
        // With an Unknown category, the parsed isSurgery flag decides. Otherwise only
        // UpcomingSurgery counts, so a PastSurgery visit returns false.
        return visitCategory == VisitCategory.Unknown ? isSurgery : visitCategory == VisitCategory.UpcomingSurgery;
    }

    public Boolean getCanDisplayDuration() {
        return canDisplayDuration;
    }

    public JustScheduledDetails getJustScheduledDetails() {
        return justScheduledDetails;
    }

    public boolean canUseDepartment() {
        // A missing department counts as usable, as it does in the two checks below.
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isDepartmentUsable();
    }

    public boolean canUseProvider() {
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isProviderUsable();
    }

    public boolean isDepartmentVisible() {
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isVisible();
    }

    /**
     * Gets the department's scale or returns a default val of 100.
     *
     * @return The department's scale or returns a default val of 100.
     */
    public int getScaleOrDefault() {
        // The provider is checked first so that its lookup can supply the department that
        // getPrimaryDepartment then derives. If either is missing, the result is 100.
        if (getPrimaryProvider() == null || getPrimaryDepartment() == null) {
            return 100;
        } else {
            return getPrimaryDepartment().getScale();
        }
    }

    /**
     * Returns the primary provider of this appointment. Without the panel appointments feature,
     * a missing provider is taken from the first of the providers.
     *
     * @return The primary provider of this appointment.
     */
    public Provider getPrimaryProvider() {
        // Caches the first provider into the field on first use. Once set, later changes to the
        // providers list do not change the result.
        if (provider == null) {
            if (!Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
                if (providers.size() > 0) {
                    provider = providers.get(0);
                }
            }
        }

        return provider;
    }

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    public List<HistoryQuestionnaire> getHistoryQuestionnaires() {
        return historyQuestionnaires;
    }

    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    public boolean isAdditionalStepsRequired() {
        return areAdditionalStepsRequired;
    }

    public Date getArrivalWindowStart() {
        return arrivalWindowStart;
    }

    public Date getArrivalWindowEnd() {
        return arrivalWindowEnd;
    }

    public boolean canReschedule() {
        return canReschedule;
    }

    public boolean isUserInitiatedArrivalAllowed() {
        return isUserInitiatedArrivalAllowed;
    }

    public boolean isOnDemand() {
        return isOnDemand;
    }

    public List<ECheckInStep> getEcheckInSteps() {
        return echeckInSteps;
    }

    public ECheckInStatus getEcheckInStatus() {
        if (hasComponentAppointments()) {
            // Only components for which AppointmentTextBuilder.isECheckInApplicable holds take
            // part. Each child's status comes from its own getEcheckInStatus, so nested panels
            // roll up recursively.
            final List<Appointment> filteredComponentAppointments = ListUtil.filter(getComponentAppointments(),
                    new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment appointment) {
                    return AppointmentTextBuilder.isECheckInApplicable(appointment);
                }
            });
            if (filteredComponentAppointments != null && filteredComponentAppointments.size() != 0){
                boolean allCompleted = true;
                boolean anyNotStarted = false;
                boolean anyInProgress = false;
                for (Appointment componentAppt : filteredComponentAppointments) {
                    // Completed keeps allCompleted. NotStarted and InProgress set their flags, and
                    // every other status, such as NotNeeded or Unknown, only clears allCompleted.
                    switch (componentAppt.getEcheckInStatus()) {
                        case Completed:
                            break;
                        case NotStarted:
                            anyNotStarted = true;
                            allCompleted = false;
                            break;
                        case InProgress:
                            anyInProgress = true;
                            //fall through
                        default:
                            allCompleted = false;
                            break;
                    }
                }

                // Precedence is all Completed, then any InProgress, then any NotStarted. For
                // example, Completed and NotStarted give NotStarted, NotStarted and InProgress
                // give InProgress, and Completed and NotNeeded give Unknown.
                if (allCompleted) {
                    return ECheckInStatus.Completed;
                }

                if (anyInProgress) {
                    return ECheckInStatus.InProgress;
                }

                if (anyNotStarted) {
                    return ECheckInStatus.NotStarted;
                }

                return ECheckInStatus.Unknown;
            } else {
                return ECheckInStatus.Unknown;
            }
        }

        return this.echeckInStatus;
    }

    public Date getQueueJoinTime() {
        return queueJoinTime;
    }

    public Copay getCopay() {
        return copay;
    }

    public boolean hasFdiId() {
        return !StringUtils.isNullOrEmpty(fdiId);
    }


    public String getFdiId() {
        // Returns an empty string instead of null when no ID was parsed. The two getters below do
        // the same.
        return hasFdiId() ? fdiId : "";
    }

    public boolean hasWaitingRoomFdiId() {
        return !StringUtils.isNullOrEmpty(waitingRoomFdiId);
    }


    public String getWaitingRoomFdiId() {
        return hasWaitingRoomFdiId() ? waitingRoomFdiId : "";
    }

    public boolean hasHardwareTestFdiId() {
        return !StringUtils.isNullOrEmpty(hardwareTestFdiId);
    }


    public String getHardwareTestFdiId() {
        return hasHardwareTestFdiId() ? hardwareTestFdiId : "";
    }

    public Date getDischargeDate() {
        return dischargeDate;
    }

    public Integer getDurationMinutes() {
        return durationMinutes;
    }

    public int getProcedureCount() {
        // A positive server count is returned as is. Otherwise the count is worked out from the
        // surgical cases each time.
        if(procedureCount > 0) {
            return procedureCount;
        }

        if(!getSurgicalCases().isEmpty()) {
            int procedureCount = 0;
            // Count the number of procedures across all cases.
            for (SurgicalCase surgicalCase: surgicalCases) {
                List<SurgicalProcedure> procedures = surgicalCase.getProcedures();
                if (procedures != null) {
                    procedureCount += procedures.size();
                    // The first case's name is stored only when the running total reaches exactly
                    // 1. Cases of 0 and then 1 procedures store the second case's name, while a
                    // first case with 2 procedures stores nothing, and the total there is 3 if a
                    // second case has 1.
                    if(procedureCount == 1) {
                        // Store the name in case we need it.
                        this.primaryProcedureName = procedures.get(0).getName();
                    }
                }
            }
            return procedureCount;
        }
        return 0;
    }

    public String getEarlyArrivalReason() {
        return earlyArrivalReason;
    }

    public String getBarcodeKey() {
        return barcodeKey;
    }

    public int getEarlyStartDuration() {
        return earlyStartDuration;
    }

    public Bitmap getBarcodeBitmap() {
        // Decodes the stored bytes as RGB_565 without dithering or density scaling. BitmapFactory
        // returns null when the bytes are not a decodable image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(barcode, 0, barcode.length, options);
    }

    public boolean hasEVisit() {
        return hasEVisit;
    }

    public EVisit getEVisit() {
        return eVisit;
    }

    public List<FeatureDetails> getArrivalFeatures() {
        return arrivalFeatures;
    }

    public void setArrivalFeatures(List<FeatureDetails> arrivalFeatures) {
        // Copies the items before clearing customFeatures, and then rebuilds customFeatures from
        // the stored list, one CustomFeature per feature.
        this.arrivalFeatures.clear();
        this.arrivalFeatures.addAll(arrivalFeatures);
        this.customFeatures.clear();
        for (FeatureDetails feature : getArrivalFeatures()) {
            CustomFeature customFeature = CustomFeature.fromFeatureDetails(feature, true);
            // Every rebuilt feature is marked as a contextual FDI, whatever type
            // fromFeatureDetails gave it.
            customFeature.setType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
            this.customFeatures.add(customFeature);
        }
    }

    public OrganizationInfo getPrimaryOrgInfo() {
        // getOrgInfoList is called for its side effect: it seeds an empty list with
        // primaryOrgInfo, so index 0 exists and the fresh OrganizationInfo branch runs only if
        // that list is still empty.
        return getOrgInfoList().size() > 0 ? organizationInfos.get(0) : new OrganizationInfo();
    }

    /**
     * Returns true if this appointment originates from an active organization, false otherwise
     *
     * @return true if this appointment originates from an active organization, false otherwise
     */
    public boolean isOrgInfoActive() {
        // Reads the primaryOrgInfo field, not the first entry of organizationInfos, so after an
        // "orginfolist" element the two can describe different organizations.
        return primaryOrgInfo != null && primaryOrgInfo.isActive();
    }

    public List<OrganizationInfo> getOrgInfoList() {
        // Adds primaryOrgInfo, created first if it is null, to an empty list. After any call, the
        // list therefore holds at least one entry.
        if (organizationInfos.size() == 0) {
            if(primaryOrgInfo == null) {
                primaryOrgInfo = new OrganizationInfo();
            }

            organizationInfos.add(primaryOrgInfo);
        }
        return organizationInfos;
    }

    /**
     * Returns the latitude/longitude of the department for this appointment,
     * or (0, 0) when there is no provider or department
     *
     */
    public LatLng getLocationLatLng() {
        // Same provider-then-department gate as getScaleOrDefault. (0, 0) is returned when either
        // is missing.
        double lat = 0f;
        double lng = 0f;

        if (getPrimaryProvider() == null || getPrimaryDepartment() == null) {
            return new LatLng(lat, lng);
        } else {
            return getPrimaryDepartment().getLatLng();
        }
    }

    /**
     * Replaces only the field read by isOrgInfoActive and by equals on this side.
     * organizationInfos is left untouched.
     */
    public void setOrgInfo(OrganizationInfo orgInfo) {
        this.primaryOrgInfo = orgInfo;
    }

    /**
     * Returns true if this appointment contains at least one
     * component appointment.
     *
     */
    public boolean hasComponentAppointments() {
        return componentAppointments.size() > 0;
    }

    /**
     * Returns true if this appointment has multiple component appointments
     *
     */
    public boolean hasMultipleComponents() {
        return getComponentAppointments().size() > 1;
    }

    public boolean isVirtualOrHomeVisit() {
        // A true result makes getAppointmentTimeZone, and so getDate's hour change, use the device
        // time zone.
        return isTelemedicine() || isInHomeVisit;
    }

    public boolean isTelemedicine() {
        return isTelemedicine;
    }

    public String getTelemedicineUrl() {
        return telemedicineUrl == null ? "" : telemedicineUrl;
    }

    public boolean isTelemedicineRestricted() {
        return isTelemedicineRestricted;
    }

    public String getPatientInstructionsText() {
        // For upcoming admissions with surgical cases, each case's non-empty instructions are
        // joined with newlines and patientInstruction is ignored. For example, "A", "" and "B"
        // give "A\nB", and all-empty cases give an empty string.
        if (visitCategory == VisitCategory.UpcomingAdmission && surgicalCases != null && surgicalCases.size() > 0) {
            final List<String> instructions = new ArrayList<>();
            for (SurgicalCase surgicalCase: surgicalCases) {
                final String instruction = surgicalCase.getPatientInstructions();
                if(!StringHelper.isEmpty(instruction)) {
                    instructions.add(instruction);
                }
            }
            return TextUtils.join("\n", instructions);
        }

        return patientInstruction;
    }

    public void setClinicalNoteAvailable(boolean isClinicalNoteAvailable) {
        this.isClinicalNoteAvailable = isClinicalNoteAvailable;
    }

    public void setClinicalInformationAvailable(boolean clinicalInformationAvailable) {
        this.clinicalInformationAvailable = clinicalInformationAvailable;
    }

    public boolean isClinicalInformationAvailable() {
        return clinicalInformationAvailable;
    }

    public void setPatientInstruction(String patientInst) {
        this.patientInstruction = patientInst;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDischargeDate(Date date) {
        this.dischargeDate = date;
    }

    public void setReferenceId(String refID) {
        this.referenceId = refID;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setPrimaryProvider(Provider provider) {
        this.provider = provider;
    }

    public boolean canInviteVideoVisitGuests() {
        return canInviteVideoVisitGuests;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry) {
        this.waitListEntry = waitListEntry;
    }

    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    public int getNumberOfAvailableAppointments() {
        return numberOfAvailableAppointments;
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions) {
        this.patientNextStepInstructions = patientNextStepInstructions;
    }

    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    public boolean hasPvg() {
        return hasPvg;
    }

    public AvsType getAvsType() {
        return avsType;
    }

    public boolean isCancelRequestSent() {
        return cancelRequestSent;
    }

    public boolean isNotificationSent() {
        return hasNotificationBeenSent;
    }

    public boolean isInAdmissionCategory() {
        // Four categories count as admissions: upcoming admission, upcoming labor and delivery,
        // past admission, and past residential stay. Past and upcoming ED are not among them.
        return visitCategory == VisitCategory.UpcomingAdmission || visitCategory == VisitCategory.UpcomingLD || visitCategory == VisitCategory.PastAdmission || visitCategory == VisitCategory.PastResidentialMed;
    }

    public boolean isUpcomingEd() {
        return visitCategory == VisitCategory.UpcomingED;
    }

    public boolean isNoShow() {
        return isNoShow;
    }

    public boolean isOnWaitlist() {
        return isOnWaitlist;
    }

    public boolean isHovPreadmission() {
        return isHovPreadmission;
    }

    public boolean isDxrAppointment() {
        return isDxrAppointment;
    }

    public boolean isLeftWithoutSeen() {
        return leftWithoutSeen;
    }

    public boolean canJoinVideoVisit() { return canJoinVideoVisit; }

    public boolean isNotViewed() {
        return isNotViewed;
    }

    public boolean isClinicalNoteAvailable() {
        return isClinicalNoteAvailable;
    }

    public boolean isArrivalPending() {
        // True only when the arrival time alone should be shown, an arrival time exists, and the
        // visit time is neither TBD nor null.
        return showOnlyArrivalTime && arrivalDateTime != null && !isTimeTbd && !timeNull;
    }

    public int getSelfArrivalMechanism() {
        return selfArrivalMechanism;
    }

    public boolean isInProgress() { return isInProgress; }

    public boolean shouldHideVisitTime() {
        return shouldHideVisitTime;
    }

    public TelemedicineCannotJoinReason getCannotJoinReason() {
        return cannotJoinReason;
    }

    public boolean isInfinite() {
        return isInfinite;
    }

    /**
     * Backs isNotViewed. The "isnotviewed" element sets it through this method.
     */
    public void setNotViewed(boolean isNewVisitCategory) {
        this.isNotViewed = isNewVisitCategory;
    }
}
