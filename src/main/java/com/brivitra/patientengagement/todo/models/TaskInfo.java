/*
 * Holds the details shared by a task's instances: identifiers, doc type, text fields, due date,
 * priority, appointment data, and optional type-specific payloads such as a medication, education
 * point, questionnaire series or flowsheet rows. Values are filled through setters and read
 * through getters, and parceling is the only logic. writeToParcel and the Parcel constructor
 * follow one fixed field order. The two Boolean flags are packed into a two-element array, and the
 * enums are sent as their long values.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.TaskUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A set of details for the task - contains the task ID, doctype, description, due date, appointment ID (for appointment task), and
 * details appropriate for the task type
 */

public class TaskInfo implements Parcelable {
    private Task.TaskDocType docType;
    private Task.ApptModality apptModality;
    private String description;
    private String taskId;
    private String summary;
    private String detail;
    private String url;
    private String note;
    private int priority;
    private String appointmentId;
    private Date dueDate;
    private List<FlowsheetRow> flowsheetRows = new ArrayList<>();
    private EducationPoint educationPoint;
    private Medication medication;
    private QuestionnaireSeries questionnaireSeries;
    /**
     * Both flags are boxed and may be null. isActionable treats null as false, while isFlagged
     * returns the raw value.
     */
    private Boolean actionable;
    private Boolean flagged;

    /**
     * Reads the array written by writeBooleanFlags, with index 0 as actionable and index 1 as
     * flagged. With a null parcel nothing is read and both fields keep their current values.
     */
    private void readBooleanFlags(Parcel in) {
        boolean[] booleanCollection = new boolean[2];
        if (in != null) {
            in.readBooleanArray(booleanCollection);
            actionable = booleanCollection[0];
            flagged = booleanCollection[1];
        }
    }

    /**
     * Null flags are written as false, so a TaskInfo with unset flags comes back from a parcel
     * with both set to false rather than null.
     */
    private void writeBooleanFlags(Parcel dest) {
        if (dest != null) {
            boolean[] booleanCollection = new boolean[2];
            booleanCollection[0] = (actionable != null && actionable);
            booleanCollection[1] = (flagged != null && flagged);
            dest.writeBooleanArray(booleanCollection);
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPriority(int priority) {this.priority = priority;}

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setDocType(Task.TaskDocType docType) {
        this.docType = docType;
    }

    public void setApptModality(Task.ApptModality apptModality) {
        this.apptModality = apptModality;
    }

    public void setActionable(Boolean actionable) {
        this.actionable = actionable;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setQuestionnaireSeries(QuestionnaireSeries questionnaireSeries) {
        this.questionnaireSeries = questionnaireSeries;
    }

    /**
     * Stores the given list object, replacing the default empty list, so later changes the caller
     * makes to that list are seen here.
     */
    public void setFlowsheetRows(List<FlowsheetRow> flowsheetRowList) {
        this.flowsheetRows = flowsheetRowList;
    }

    public void setDescription(String description)  {
        this.description = description;
    }

    public void setEducationPoint(EducationPoint educationPoint) {
        this.educationPoint = educationPoint;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setMedication(Medication medication) {
        this.medication = medication;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Task.TaskDocType getDocType() {
        return docType;
    }
    public String getDetail() {
        return detail;
    }
    public String getNote() {
        return note;
    }
    public Medication getMedication() {
        return medication;
    }
    public QuestionnaireSeries getQuestionnaireSeries() {
        return questionnaireSeries;
    }
    public Boolean isActionable() {
        return actionable != null && actionable;
    }
    public EducationPoint getEducationPoint() {
        return educationPoint;
    }
    public Boolean isFlagged() { return flagged; }
    public List<FlowsheetRow> getFlowsheetRows() {
        return flowsheetRows;
    }
    public String getTaskId() {
        return taskId;
    }
    public String getDescription() {
        return description;
    }
    public String getAppointmentId() {
        return appointmentId;
    }
    public Task.ApptModality getApptModality() {
        return apptModality;
    }
    public String getSummary() {
        return summary;
    }


    // Constructors
    public TaskInfo(){

    }
    /**
     * Must read in exactly the order writeToParcel writes. Doc type and appointment modality are
     * rebuilt from their long values through fromCategoryValue. flowsheetRows is filled in place,
     * which works because the field initializer creates the list before this body runs.
     */
    public TaskInfo(Parcel in) {
        this.taskId = in.readString();
        this.docType = Task.TaskDocType.fromCategoryValue(in.readLong());
        this.description = in.readString();
        this.detail = in.readString();
        this.summary = in.readString();
        this.url = in.readString();
        this.medication = in.readParcelable(Medication.class.getClassLoader());
        this.educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        this.questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        in.readTypedList(flowsheetRows, FlowsheetRow.CREATOR);
        readBooleanFlags(in);
        this.dueDate = TaskUtils.readDate(in);
        this.priority = in.readInt();
        this.note = in.readString();
        this.apptModality = Task.ApptModality.fromCategoryValue(in.readLong());
        this.appointmentId = in.readString();
    }

    // Parcelable stuff
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means inserting its write here and its read in the Parcel constructor at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        dest.writeLong(docType.getLongValue());
        dest.writeString(this.description);
        dest.writeString(this.detail);
        dest.writeString(this.summary);
        dest.writeString(this.url);
        dest.writeParcelable(this.medication, flags);
        dest.writeParcelable(this.educationPoint, flags);
        dest.writeParcelable(this.questionnaireSeries, flags);
        dest.writeTypedList(this.flowsheetRows);
        writeBooleanFlags(dest);
        TaskUtils.writeDate(dest, this.dueDate);
        dest.writeInt(this.priority);
        dest.writeString(note);
        dest.writeLong(apptModality.getLongValue());
        dest.writeString(this.appointmentId);
    }

    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
