package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a MyChart web page to open: the user, patient and encounter contexts, the page,
 * its parameters, the organization and an optional redirect URL.
 */
public class MyChartWebArgs implements Parcelable {
    /**
     * Field order here has no effect. Only the order of reads and writes in the Parcel code must
     * match.
     */
    private final UserContext userContext;
    private final PatientContext patientContext;
    private final EncounterContext encounterContext;
    private final String pageUrl;
    private String redirectUrl = null;
    private final PEOrganizationInfo organizationInfo;
    private final List<Parameter> parameters;

    /**
     * Used to specify user and patient contexts and page to navigate to on a MyChart web page.
     *
     * @param userContext UserContext to identify the user that requested the MyChart web page.
     * @param patientContext PatientContext to identify the patient that is associated with the MyChart web page.
     * @param pageUrl The page to navigate to.
     * @param parameters The web page parameters.
     */
    public MyChartWebArgs (final UserContext userContext, final PatientContext patientContext, final String pageUrl, final List<Parameter> parameters) {
        this(userContext, patientContext, null, pageUrl, parameters, new PEOrganizationInfo());
    }

    /**
     * Used to specify an encounter context on a MyChart web page.
     *
     * @param userContext UserContext to identify the user that requested the MyChart web page.
     * @param patientContext PatientContext to identify the patient that is associated with the MyChart web page.
     * @param encounterContext EncounterContext to identify the encounter that is associated with the MyChart web page.
     * @param pageUrl The page to navigate to.
     * @param parameters The web page parameters.
     */
    public MyChartWebArgs(final UserContext userContext, final PatientContext patientContext,
                          final EncounterContext encounterContext, final String pageUrl, final List<Parameter> parameters) {
        this(userContext, patientContext, encounterContext,  pageUrl, parameters, new PEOrganizationInfo());
    }

    /**
     * Used to specify user and patient contexts, and page to navigate to on a MyChart web page, and custom web page parameters.
     *
     * @param userContext UserContext to identify the user that requested the MyChart web page.
     * @param patientContext PatientContext to identify the patient that is associated with the MyChart web page.
     * @param pageUrl The page to navigate to.
     * @param parameters The web page parameters.
     * @param organizationInfo The organization of the MyChart web page.
     */
    public MyChartWebArgs (final UserContext userContext, final PatientContext patientContext, final String pageUrl, final List<Parameter> parameters, final PEOrganizationInfo organizationInfo) {
        this(userContext, patientContext, null,  pageUrl, parameters, organizationInfo);
    }

    /**
     * Used to specify user and patient contexts, and page to navigate to on a MyChart web page, and custom web page parameters.
     *
     * @param userContext UserContext to identify the user that requested the MyChart web page.
     * @param patientContext PatientContext to identify the patient that is associated with the MyChart web page.
     * @param encounterContext EncounterContext to identify the encounter that is associated with the MyChart web page.
     * @param pageUrl The page to navigate to.
     * @param parameters The web page parameters; an empty list is used when null.
     * @param organizationInfo The organization of the MyChart web page.
     */
    public MyChartWebArgs (final UserContext userContext, final PatientContext patientContext,
                           final EncounterContext encounterContext, final String pageUrl,
                           final List<Parameter> parameters, final PEOrganizationInfo organizationInfo) {
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.pageUrl = pageUrl;
        // A non-null list is stored as given, not copied. So addParameter also changes the
        // caller's list, and an unmodifiable list makes it throw.
        if (parameters != null) {
            this.parameters = parameters;
        } else {
            this.parameters = new ArrayList<>();
        }
        this.organizationInfo = organizationInfo;
    }

    /**
     * Mutates the same list instance that getParameters returns.
     */
    void addParameter(Parameter parameter) {
        this.parameters.add(parameter);
    }

    /**
     * Sets the redirect URL in MyChartWebArgs.
     *
     * @param redirectUrl The redirect URL.
     */
    public void setRedirectUrl(final String redirectUrl) {
        // redirectUrl is the only field settable after construction, and it is still written to
        // the parcel.
        this.redirectUrl = redirectUrl;
    }

    /**
     * Returns the encounterContext for this web request. Returns null if the request is not
     * related to a specific encounter.
     * @return encounterContext
     */
    @Nullable
    public EncounterContext getEncounterContext() {
        return encounterContext;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    @Nullable
    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the redirect URL passed to MyChartWebArgs.
     *
     * @return redirectUrl
     */
    @Nullable
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Returns the list of {@link Parameter} passed to MyChartWebArgs class.
     *
     * @return parameters
     */
    @NonNull
    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * Returns the {@link PatientContext} associated with a MyChart web page.
     *
     * @return patientContext
     */
    @Nullable
    public PatientContext getPatientContext() {
        return patientContext;
    }

    /**
     * Returns the {@link UserContext} associated with a MyChart web page.
     *
     * @return userContext
     */
    @Nullable
    public UserContext getUserContext() {
        return userContext;
    }

    /**
     * Reads must follow exactly the order writeToParcel writes: user, patient, encounter, page
     * URL, redirect URL, parameters, organization. Any mismatch misreads every later field.
     */
    private MyChartWebArgs(Parcel in) {
        this.userContext = in.readParcelable(UserContext.class.getClassLoader());
        this.patientContext = in.readParcelable(PatientContext.class.getClassLoader());
        this.encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        this.pageUrl = in.readString();
        this.redirectUrl = in.readString();
        // After unparcelling, parameters is always a fresh mutable list, never the sender's
        // instance.
        List<Parameter> parameters = new ArrayList<>();
        in.readTypedList(parameters, Parameter.CREATOR);
        if (!parameters.isEmpty()) {
            this.parameters = parameters;
        } else {
            this.parameters = new ArrayList<>();
        }
        // Unlike the public constructors, which default a missing organization only when not
        // passed in, this may yield null if null was written.
        organizationInfo = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable contexts are written with writeParcelable, which accepts null, so args without
        // an encounter survive the round trip.
        dest.writeParcelable(this.userContext, flags);
        dest.writeParcelable(this.patientContext, flags);
        dest.writeParcelable(this.encounterContext, flags);
        dest.writeString(this.pageUrl);
        dest.writeString(this.redirectUrl);
        dest.writeTypedList(this.parameters);
        dest.writeParcelable(this.organizationInfo, flags);
    }

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel source) {
            return new MyChartWebArgs(source);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
}
