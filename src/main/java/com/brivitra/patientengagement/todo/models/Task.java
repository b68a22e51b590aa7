/*
 * Models a to-do task that is parsed from JSON by Gson, carried as a Parcelable, and turned into a
 * TaskInfo through getTaskInfo. writeToParcel and the Parcel constructor share one fixed field
 * order, which includes the two Boolean flags packed into one array and any cached TaskInfo;
 * PatientCreatedTask appends its own fields after these. The Category fields for document type and
 * appointment modality are kept raw and mapped to the nested enums on demand, with fallbacks when
 * they are absent or unrecognised.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.todo.utilities.TaskUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Task implements Parcelable {

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    @SerializedName("DocType")
    private Category docType;

    @SerializedName("TaskDescription")
    private String description;

    @SerializedName("Title")
    private String title;

    @SerializedName("Occurrences")
    private int occurrences;

    @SerializedName("TaskID")
    private String taskId;

    @SerializedName("StartInstant")
    private Date startInstant;

    @SerializedName("FrequencyDescription")
    private String frequencyDescription;

    @SerializedName("FrequencyID")
    private String frequencyId;

    @SerializedName("Medication")
    private Medication medication;

    @SerializedName("IsFlowsheetThresholdTask")
    private Boolean flowsheetThreshold = false;

    /**
     * Starts as an empty list rather than null; the Parcel constructor fills this same list
     * through readTypedList.
     */
    @SerializedName("FlowsheetRows")
    private List<FlowsheetRow> flowsheetRows = new ArrayList<>();

    @SerializedName("EducationPoint")
    private EducationPoint educationPoint;

    @SerializedName("QuestionnaireSeries")
    private QuestionnaireSeries questionnaireSeries;

    @SerializedName("TaskInstances")
    private List<TaskInstance> taskInstances = new ArrayList<>();

    @SerializedName("EpisodeID")
    private String episodeId;

    /**
     * Protected so that PatientCreatedTask can set it to true after this class's initializer has
     * made it false.
     */
    @SerializedName("IsPatientCreated")
    protected Boolean patientCreated = false;

    @SerializedName("AppointmentModality")
    private Category appointmentModality;

    @SerializedName("ReasonForVisitID")
    private String reasonForVisitId;

    /**
     * Has no SerializedName, so Gson maps it by its field name; getTaskInfo builds it lazily, and
     * after that it is cached and parcelled.
     */
    private TaskInfo taskInfo;

    public Task() { }

    private void readBooleanFlags(Parcel in) {
        // Uses the slots that writeBooleanFlags fills: index 0 holds the flowsheet threshold flag
        // and index 1 the patient-created flag.
        boolean[] booleanArray = new boolean[2];
        in.readBooleanArray(booleanArray);
        flowsheetThreshold = booleanArray[0];
        patientCreated = booleanArray[1];
    }

    public ApptModality getApptModality() {
        // A missing modality gives UNKNOWN; otherwise the Category value is matched, so 1 gives
        // VIDEO_VISIT and any unmatched value gives UNKNOWN.
        return appointmentModality == null ? ApptModality.UNKNOWN : ApptModality.fromCategoryValue(appointmentModality.getValue());
    }

    public TaskDocType getDocType() {
        // A missing type gives GENERIC, and so does any unmatched value; a value of 22 maps to
        // QUESTIONNAIRE.
        return docType == null ? TaskDocType.GENERIC : TaskDocType.fromCategoryValue(docType.getValue());
    }

    public TaskInfo getTaskInfo() {
        // Built only once: the first call copies the task's fields into a new TaskInfo and caches
        // it, so later setter calls such as setTitle do not reach a TaskInfo that is already
        // built. A TaskInfo read from a Parcel is returned as it is, without rebuilding.
        if (taskInfo == null) {
            taskInfo = new TaskInfo();
            taskInfo.setTaskId(taskId);
            taskInfo.setDocType(getDocType());
            taskInfo.setDescription(title);
            taskInfo.setDetail(description);
            taskInfo.setUrl(frequencyDescription);
            taskInfo.setQuestionnaireSeries(questionnaireSeries);
            taskInfo.setEducationPoint(educationPoint);
            taskInfo.setMedication(medication);
            taskInfo.setSummary(frequencyId);
            taskInfo.setActionable(flowsheetThreshold);
            taskInfo.setFlowsheetRows(flowsheetRows);
            taskInfo.setDueDate(startInstant);
            taskInfo.setPriority(occurrences);
            taskInfo.setNote(episodeId);
            taskInfo.setFlagged(patientCreated);
            taskInfo.setApptModality(getApptModality());
            taskInfo.setAppointmentId(reasonForVisitId);
        }
        return taskInfo;
    }

    public Task(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
        // one method but not the other shifts every later read.
        taskId = in.readString();
        docType = in.readParcelable(Category.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        frequencyId = in.readString();
        frequencyDescription = in.readString();
        medication = in.readParcelable(Medication.class.getClassLoader());
        educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        readBooleanFlags(in);
        // Null unless getTaskInfo had run before the object was written, in which case the cached
        // TaskInfo comes back here.
        taskInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        // Appends into the empty lists made by the field initializers, which run before this
        // constructor body.
        in.readTypedList(flowsheetRows, FlowsheetRow.CREATOR);
        in.readTypedList(taskInstances, TaskInstance.CREATOR);
        setStartInstant(TaskUtils.readDate(in));
        occurrences = in.readInt();
        episodeId = in.readString();
        appointmentModality = in.readParcelable(Category.class.getClassLoader());
        reasonForVisitId = in.readString();
    }

    private void writeBooleanFlags(Parcel dest) {
        // Packs the two Boolean fields into one array; each assignment unboxes its field, so
        // neither may be null when the task is parcelled.
        boolean[] bools = new boolean[2];
        bools[0] = flowsheetThreshold;
        bools[1] = patientCreated;
        dest.writeBooleanArray(bools);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public Date getStartInstant() {
        return startInstant;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<TaskInstance> getTaskInstances() {
        return taskInstances;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    public void setStartInstant(Date startInstant) {
        this.startInstant = startInstant;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeParcelable(docType, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(frequencyId);
        dest.writeString(frequencyDescription);
        dest.writeParcelable(medication, flags);
        dest.writeParcelable(educationPoint, flags);
        dest.writeParcelable(questionnaireSeries, flags);
        writeBooleanFlags(dest);
        // Writes the cached TaskInfo only if getTaskInfo has already built it; otherwise null is
        // written, and the reader rebuilds it on demand.
        dest.writeParcelable(taskInfo, flags);
        dest.writeTypedList(flowsheetRows);
        dest.writeTypedList(taskInstances);
        TaskUtils.writeDate(dest, startInstant);
        dest.writeInt(occurrences);
        dest.writeString(episodeId);
        dest.writeParcelable(appointmentModality, flags);
        dest.writeString(reasonForVisitId);
    }

    public enum ApptModality {
        VIDEO_VISIT(1),
        UNKNOWN(-1);

        private final long _val;

        ApptModality(long id) {
            _val = id;
        }

        public long getLongValue() {
            return _val;
        }

        public static ApptModality fromCategoryValue(long id) {
            // Starts from UNKNOWN, so any value with no match, such as 2, falls back to it; -1
            // also gives UNKNOWN because that is UNKNOWN's own value.
            ApptModality toRet = ApptModality.UNKNOWN;
            for(ApptModality type : values()){
                if(type.getLongValue() == id){
                    toRet = type;
                    break;
                }
            }
            return toRet;
        }
    }

    public enum TaskDocType {
        MAR(1),
        FLOWSHEET(5),
        EDUCATION(6),
        QUESTIONNAIRE(22),
        APPOINTMENT(23),
        LINK(26),
        GENERIC(0),
        OVERALL(-1);

        private final long _val;

        TaskDocType(long id) {
            _val = id;
        }

        public long getLongValue() {
            return _val;
        }

        public static TaskDocType fromCategoryValue(long id) {
            // Scans the constants in order: an id of 6 stops at EDUCATION, while an id such as 7
            // matches none and leaves GENERIC; 0 also gives GENERIC.
            TaskDocType toRet = TaskDocType.GENERIC;
            for(TaskDocType type : values()){
                if(type.getLongValue() == id){
                    toRet = type;
                    break;
                }
            }
            return toRet;
        }
    }

    public enum TaskStatus {
        INCOMPLETE(0),
        COMPLETED(1),
        SKIPPED(5),
        UNKNOWN(-1);

        private final long _val;

        TaskStatus(long id) { _val = id; }

        public long getLongValue() {
            return _val;
        }

        public static TaskStatus fromLongValue(long id) {
            // Follows the same lookup as the other enums: 5 returns SKIPPED, and 2 matches nothing
            // and returns UNKNOWN.
            TaskStatus state = TaskStatus.UNKNOWN;
            for (TaskStatus returnState : TaskStatus.values()) {
                if (returnState.getLongValue() == id) {
                    state = returnState;
                    break;
                }
            }
            return state;
        }
    }
}
