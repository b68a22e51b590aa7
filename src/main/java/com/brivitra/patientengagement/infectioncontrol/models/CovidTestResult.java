/*
 * Gson-mapped COVID-19 test result: order and test names, a status, dates kept as ISO strings,
 * their time zone data and the organization. Getters return the raw fields, with two exceptions.
 * The status falls back to Unknown, and the dates are parsed through DateUtil.parseDate on each
 * call.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One COVID-19 test result supporting the patient's testing status.
 */
@SuppressWarnings("unused")
public class CovidTestResult implements Serializable {
    @SerializedName("OrderID")
    private String orderId;

    @SerializedName("OrderName")
    private String orderName;

    @SerializedName("TestName")
    private String testName;

    /**
     * Left null when the JSON has no recognised status; getTestStatus covers that case.
     */
    @SerializedName("TestStatus")
    private CovidTestingStatus testStatus;

    @SerializedName("IsDetailed")
    private boolean isDetailed;

    @SerializedName("PerformedBy")
    private String performedBy;

    @SerializedName("DisplayDateISO")
    private String displayDateIso;

    @SerializedName("CollectedDateISO")
    private String collectedDateIso;

    @SerializedName("CollectedWithTimeZone")
    private boolean collectedWithTimeZone;

    @SerializedName("CollectedTimeZone")
    private String collectedTimeZone;

    @SerializedName("ResultedDateISO")
    private String resultedDateIso;

    @SerializedName("ResultedWithTimeZone")
    private boolean resultedWithTimeZone;

    @SerializedName("ResultedTimeZone")
    private String resultedTimeZone;

    @SerializedName("Organization")
    private PEOrganizationInfo organization;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getTestName() {
        return testName;
    }

    public CovidTestingStatus getTestStatus() {
        // Callers such as HxTestStatusRow pass this straight to CovidStatusStrings, so it never
        // returns null: a missing status reads as Unknown.
        return testStatus == null ? CovidTestingStatus.Unknown : testStatus;
    }

    public boolean isDetailed() {
        return isDetailed;
    }

    public String getPerformedBy() {
        return performedBy;
    }

    public Date getDisplayDate() {
        // Unlike the collected and resulted dates, the display date string is handed to
        // DateUtil.parseDate even when it is null.
        return DateUtil.parseDate(displayDateIso);
    }

    public Date getCollectedDate() {
        // A missing "CollectedDateISO" gives null without calling the parser. Otherwise each call
        // parses the string again.
        return collectedDateIso == null ? null : DateUtil.parseDate(collectedDateIso);
    }

    public boolean isCollectedWithTimeZone() {
        return collectedWithTimeZone;
    }

    public String getCollectedTimeZone() {
        return collectedTimeZone;
    }

    public Date getResultedDate() {
        // Same rule as getCollectedDate: without "ResultedDateISO" the result is null.
        return resultedDateIso == null ? null : DateUtil.parseDate(resultedDateIso);
    }

    public boolean isResultedWithTimeZone() {
        return resultedWithTimeZone;
    }

    public String getResultedTimeZone() {
        return resultedTimeZone;
    }

    public PEOrganizationInfo getOrganization() {
        return organization;
    }
}
