/*
 * Models one occurrence of a task: its status, due time, notification bucket, time zone range and
 * identifiers, plus the TaskInfo it belongs to. Fields are mapped from JSON keys through Gson
 * annotations, and the instance is carried between components as a Parcelable. Status is held as a
 * Category whose integer value is converted to Task.TaskStatus on each read. Most predicates
 * combine that status with the doc type from info and with the actionable check, which also
 * consults TaskUtils.isVisibleFor. Static helpers map doc type and status to drawable and color
 * resource IDs, giving 0 when no resource applies.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.TaskUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TaskInstance implements Matchable, Parcelable {
    /**
     * This is the raw flag from the payload; isActionable additionally requires
     * TaskUtils.isVisibleFor to pass.
     */
    @SerializedName("IsActionable")
    private boolean actionable;
    private boolean visible;
    /**
     * The endpoints are stored separately and wrapped together by getRange. In a parcel they
     * travel as time zone ID strings.
     */
    private TimeZoneInfo rangeStart = TaskUtils.createDefaultTimeZoneInfo();
    private TimeZoneInfo rangeEnd = TaskUtils.createDefaultTimeZoneInfo();
    @SerializedName("Bucket")
    private NotificationGroup bucket;
    /**
     * Only the Category's integer value is used; getTaskStatus converts it, and setStatus and the
     * Parcel constructor rebuild it.
     */
    @SerializedName("TaskStatus")
    private Category taskStatus;
    @SerializedName("ProgressValue")
    private String progressValue;
    @SerializedName("DueTime")
    private Date dueTime;
    @SerializedName("GroupID")
    private String groupId;
    private PatientContext patientContext;
    private boolean dismissed;
    @SerializedName("TaskInstant")
    private String instant;
    @SerializedName("AssignedQnrID")
    private String assignedQnrId;
    @SerializedName("AppointmentCSN")
    private String appointmentCsn;
    private TaskInfo info;

    public boolean isDismissed() {
        return dismissed;
    }
    public String getProgressValue() {
        return progressValue;
    }
    public NotificationGroup getBucket() {
        return bucket;
    }
    public TaskInfo getInfo() {
        return info;
    }
    public String getInstant() {
        return instant;
    }
    /**
     * taskStatus must already be set, whether by JSON, setStatus or the Parcel constructor,
     * because its value is read here without a null check.
     */
    public Task.TaskStatus getTaskStatus(){
        return Task.TaskStatus.fromLongValue(taskStatus.getValue());
    }
    /**
     * Builds a new TimeZoneSettings on each call, with the start as the notification zone and the
     * end as the server zone, which is the same pairing setRange unpacks.
     */
    public TimeZoneSettings getRange() {
        return new TimeZoneSettings(rangeStart, rangeEnd);
    }
    public String getAppointmentCsn() {
        return appointmentCsn;
    }
    public boolean isVisible() {
        return visible;
    }
    public String getGroupId() {
        return groupId;
    }
    public PatientContext getPatientContext() {
        return patientContext;
    }

    public void setActionable(boolean actionable) {
        this.actionable = actionable;
    }
    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setPatientContext(PatientContext patientContext) {
        this.patientContext = patientContext;
    }
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
    public void setInfo(TaskInfo info) {
        this.info = info;
    }

    public TaskInstance() {

    }

    /**
     * Reads in the order writeToParcel writes. The due time written there is getEffectiveDate(),
     * so after a round trip dueTime holds that computed date. patientContext and dismissed are not
     * in the parcel and come back as null and false. The status Category is recreated holding only
     * its integer value.
     */
    public TaskInstance (Parcel in) {
        info = in.readParcelable(TaskInfo.class.getClassLoader());
        setDueTime(TaskUtils.readDate(in));
        instant = in.readString();
        groupId = in.readString();
        boolean[] booleanCollection = new boolean[2];
        in.readBooleanArray(booleanCollection);
        actionable = booleanCollection[0];
        visible = booleanCollection[1];
        bucket = in.readParcelable(NotificationGroup.class.getClassLoader());
        taskStatus = new Category();
        taskStatus.setValue(in.readInt());
        progressValue = in.readString();
        assignedQnrId = in.readString();
        appointmentCsn = in.readString();
        rangeStart = new TimeZoneInfo(in.readString());
        rangeEnd = new TimeZoneInfo(in.readString());
    }

    public void setRange(TimeZoneSettings r) {
        rangeStart = r.getNotificationTimeZone();
        rangeEnd = r.getServerTimeZone();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor. taskStatus and both range endpoints are
     * dereferenced here, so they must be non-null before parceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        TaskUtils.writeDate(dest, getEffectiveDate());
        dest.writeString(instant);
        dest.writeString(groupId);
        dest.writeBooleanArray(new boolean[]{actionable, visible});
        dest.writeParcelable(bucket, flags);
        dest.writeInt(taskStatus.getValue());
        dest.writeString(progressValue);
        dest.writeString(assignedQnrId);
        dest.writeString(appointmentCsn);
        dest.writeString(rangeStart.getTimeZoneId());
        dest.writeString(rangeEnd.getTimeZoneId());
    }

    public static final Creator<TaskInstance> CREATOR = new Creator<TaskInstance>() {
        public TaskInstance createFromParcel(Parcel in) {
            return new TaskInstance(in);
        }

        public TaskInstance[] newArray(int size) {
            return new TaskInstance[size];
        }
    };

    /**
     * Assess whether this item has been completed or skipped
     * @return true if completed or skipped, false otherwise
     */
    public boolean isResolved() {
        return getTaskStatus() == Task.TaskStatus.COMPLETED || getTaskStatus() == Task.TaskStatus.SKIPPED;
    }

    /**
     * A resolved GENERIC, MAR or LINK item can be reverted, and an unresolved actionable GENERIC
     * or MAR item can be acted on; these are the same cases that get the undo and cancel icons in
     * getActionIcon. For example, a skipped LINK gives true, while an incomplete actionable LINK
     * gives false.
     */
    public boolean isPendingAction() {
        boolean bIsPendingAction = false;

        if (getTaskStatus() == Task.TaskStatus.COMPLETED || getTaskStatus() == Task.TaskStatus.SKIPPED) {
            if (getDocType() == Task.TaskDocType.GENERIC || getDocType() == Task.TaskDocType.MAR || getDocType() == Task.TaskDocType.LINK) {
                bIsPendingAction = true;
            }
        } else {
            if (isActionable() && (getDocType() == Task.TaskDocType.GENERIC || getDocType() == Task.TaskDocType.MAR)) {
                bIsPendingAction = true;
            }
        }
        return bIsPendingAction;
    }

    /**
     * Gives the same result as isResolved.
     */
    public boolean isDone() {
        return this.isSkipped() || this.getTaskStatus() == Task.TaskStatus.COMPLETED;
    }

    public boolean isUpcoming() {
        Date displayDate = getDisplayDate();
        return !DateUtil.isTodayOrPast(displayDate);
    }

    /**
     * Converts the effective date to local time first, while isUpcoming uses the display date.
     * Both come from the same TaskUtils computation.
     */
    public boolean isDueToday() {
        return DateUtil.isToday(DateUtil.toLocalDate(getEffectiveDate()));
    }

    public Date getDisplayDate() {
        return TaskUtils.computeDisplayDate(dueTime, getBucket(), rangeEnd, rangeStart);
    }

    public boolean isSkipped() {
        return this.getTaskStatus() == Task.TaskStatus.SKIPPED;
    }

    /**
     * Computes the same value as getDisplayDate. This is the date used for matching, for parceling
     * and by TaskGroup.addInstance.
     */
    public Date getEffectiveDate(){
        return TaskUtils.computeDisplayDate(dueTime, getBucket(), rangeEnd, rangeStart);
    }

    /**
     * The result can change when the patient context is set or replaced, even though the stored
     * flag stays the same.
     */
    public boolean isActionable() {
        return actionable && TaskUtils.isVisibleFor(info, patientContext);
    }

    /**
     * Returns null for any context.
     */
    public String getSubtitle(Context context) {
        return null;
    }

    /**
     * For a completed EDUCATION item the text reflects the education point status: a QUESTIONS or
     * UNDERSTAND string resource, and null for any other status. Every other case returns info's
     * detail, so info must be set.
     */
    public String getDisplayText(Context context) {
        if (getDocType() == Task.TaskDocType.EDUCATION && getTaskStatus() == Task.TaskStatus.COMPLETED) {
            String description = null;
            if (getEducationStatus() == EducationPoint.EducationPointStatus.QUESTIONS) {
                description = context.getString(R.string.wp_todo_education_status_questions);
            } else if (getEducationStatus() == EducationPoint.EducationPointStatus.UNDERSTAND) {
                description = context.getString(R.string.wp_todo_education_status_understanding);
            }
            return description;
        }
        return info.getDetail();
    }

    public String getSummary(Context context){
        return null;
    }

    public static String getStatusLabel(Context context, Task.TaskDocType doctype, Task.TaskStatus taskStatus) {
        return null;
    }

    /**
     * Each listed doc type gets the completed icon only for COMPLETED; SKIPPED and INCOMPLETE both
     * get the not-done icon. A doc type outside the list gives 0.
     */
    public static int getIconDrawable(Task.TaskDocType docType, Task.TaskStatus status, EducationPoint.EducationPointStatus educationStatus) {
        switch(docType) {
            case QUESTIONNAIRE:
            case FLOWSHEET:
            case EDUCATION:
            case MAR:
            case APPOINTMENT:
            case LINK:
            case GENERIC:
                return status == Task.TaskStatus.COMPLETED ? R.drawable.wp_icon_completed_task : R.drawable.wp_icon_not_done;
        }
        return 0;
    }

    public static int getDefaultIcon(Task.TaskDocType docType, Task.TaskStatus status) {
        return getIconDrawable(docType, status, null);
    }

    /**
     * 0 means no color resource, which is what INCOMPLETE gets, as it does in getTextColor.
     */
    public static int getStatusColor(Task.TaskStatus status) {
        int color = 0;
        switch(status) {
            case INCOMPLETE:
                break;
            case COMPLETED:
                color = R.color.wp_todo_completed_task_color;
                break;
            case SKIPPED:
                color = R.color.wp_todo_skipped_task_color;
                break;
        }
        return color;
    }

    /**
     * Every branch, default included, yields wp_Clear.
     */
    public static int getClearColor(Task.TaskDocType docType, Task.TaskStatus status, EducationPoint.EducationPointStatus educationStatus){
        int color = 0;
        switch(docType) {
            case GENERIC:
            case EDUCATION:
            case MAR:
            case LINK:
            case QUESTIONNAIRE:
            case FLOWSHEET:
            case APPOINTMENT:
            default:
                color = R.color.wp_Clear;
                break;
        }
        return color;
    }

    public static int getTextColor(Task.TaskStatus status) {
        int color = 0;
        switch(status) {
            case INCOMPLETE:
                break;
            case COMPLETED:
                color = R.color.wp_todo_completed_task_text_color;
                break;
            case SKIPPED:
                color = R.color.wp_todo_skipped_task_text_color;
                break;
        }
        return color;
    }

    public static int getButtonColor(Task.TaskStatus status) {
        int color = 0;
        if (status == Task.TaskStatus.INCOMPLETE) {
            color = R.color.wp_button_positive;
        }
        return color;
    }

    /**
     * LINK, GENERIC and any unlisted doc type fall through to the generic watermark, so every doc
     * type gets one.
     */
    public static int getWatermark(Task.TaskDocType doctype) {
        int drawable = 0;
        switch(doctype) {
            case QUESTIONNAIRE:
                drawable = R.drawable.questionnaire_task_watermark;
                break;
            case FLOWSHEET:
                drawable = R.drawable.flowsheet_task_watermark;
                break;
            case EDUCATION:
                drawable = R.drawable.education_task_watermark;
                break;
            case MAR:
                drawable = R.drawable.medication_task_watermark;
                break;
            case APPOINTMENT:
                drawable = R.drawable.appointment_task_watermark;
                break;
            case LINK:
            case GENERIC:
            default:
                drawable = R.drawable.generic_task_watermark;
        }
        return drawable;
    }

    public static int getConfirmIcon(Task.TaskDocType doctype) {
        int drawable = 0;
        if (doctype == Task.TaskDocType.GENERIC || doctype == Task.TaskDocType.MAR) {
            drawable = R.drawable.wp_icon_confirm;
        }
        return drawable;
    }

    /**
     * Resolved MAR, LINK or GENERIC items get the undo icon. Unresolved items get the cancel icon
     * only when actionable and GENERIC or MAR. Every other combination, resolved EDUCATION
     * included, returns 0.
     */
    public static int getActionIcon(boolean actionable, Task.TaskStatus status, Task.TaskDocType docType) {
        int drawable = 0;
        if (status == Task.TaskStatus.COMPLETED || status == Task.TaskStatus.SKIPPED) {
            switch (docType) {
                case MAR:
                case LINK:
                case GENERIC:
                    drawable = R.drawable.wp_icon_undo;
                    break;
                case EDUCATION:
                    break;
            }
        } else {
            if (actionable) {
                switch (docType) {
                    case GENERIC:
                    case MAR:
                        drawable = R.drawable.wp_icon_cancel;
                        break;
                    default:
                        break;
                }
            }
        }
        return drawable;
    }

    /**
     * INCOMPLETE gets the negative button color, which goes with the cancel icon, and resolved
     * statuses get the undo color.
     */
    public static int getUndoIconColor(Task.TaskStatus status) {
        int color = 0;
        switch(status) {
            case INCOMPLETE:
                color = R.color.wp_button_negative;
                break;
            case COMPLETED:
            case SKIPPED:
                color = R.color.wp_todo_undo_icon_color;
                break;
        }
        return color;
    }

    /**
     * Requires info to be set.
     */
    public Task.TaskDocType getDocType() {
        return info.getDocType();
    }

    public String getEducationLink() {
        String link = null;
        if (info != null && info.getEducationPoint() != null) {
            link = info.getEducationPoint().getLink();
        }
        return link;
    }

    /**
     * Falls back to GENERIC when info or its education point is missing.
     */
    public EducationPoint.EducationPointStatus getEducationStatus() {
        EducationPoint.EducationPointStatus status = EducationPoint.EducationPointStatus.GENERIC;
        if (info != null && info.getEducationPoint() != null) {
            status = info.getEducationPoint().getStatus();
        }
        return status;
    }

    /**
     * Checks actionability and doc type only, not status. This matches the unresolved branch of
     * isPendingAction, minus its status test.
     */
    public boolean isCancelable() {
        return isActionable() && (getDocType() == Task.TaskDocType.GENERIC || getDocType() == Task.TaskDocType.MAR);
    }

    /**
     * A null argument stores INCOMPLETE. Each call replaces the Category with a new one holding
     * the status's long value narrowed to int.
     */
    public void setStatus(Task.TaskStatus taskStatus) {
        if (taskStatus == null) {
            this.taskStatus = new Category();
            this.taskStatus.setValue((int)Task.TaskStatus.INCOMPLETE.getLongValue());
        } else {
            this.taskStatus = new Category();
            this.taskStatus.setValue((int)taskStatus.getLongValue());
        }
    }

    /**
     * With a non-empty assignedQnrId and a series answer ID, the key is the two joined by an
     * underscore; for example, "A1" and "S9" give "A1_S9". Otherwise the series builds the ID from
     * the task ID and the instant. Without a questionnaire series the key is an empty string, and
     * info must be set.
     */
    public String getQuestionnaireKey() {
        QuestionnaireSeries questionnaireSeries = this.info.getQuestionnaireSeries();
        if (questionnaireSeries != null) {
            if (!StringUtils.isNullOrEmpty(assignedQnrId) && questionnaireSeries.getSeriesAnswerId() != null) {
                return assignedQnrId + "_" + questionnaireSeries.getSeriesAnswerId();
            } else {
                return questionnaireSeries.buildQuestionnaireId(info.getTaskId(), instant);
            }
        }
        return "";
    }

    /**
     * Predicate testing equality of this TaskInstance and an object.
     * @param o The object under test
     * @return whether the two instances are equal
     */
    @Override
    public boolean equals(Object o) {
        // A null or non-Matchable argument reaches matches as null and so gives false.
        return matches(o instanceof Matchable ? (Matchable) o : null);
    }

    /**
     * Predicate testing matching with another TaskInstance
     * @param other Another object to test for matching
     * @return whether the other object is a TaskInstance with the same effective date, instant and task ID
     */
    @Override
    public boolean matches(Matchable other) {
        // Requires this instance's effective date and instant to be non-null. The info null checks
        // come before the task ID comparison, so a missing info gives false instead of reaching
        // getTaskId.
        boolean bMatch = false;
        if (other instanceof TaskInstance) {
            TaskInstance task = (TaskInstance)other;
            bMatch = getEffectiveDate().equals(task.getEffectiveDate())
                    && instant.equals(task.instant) && info != null && task.info != null
                    && info.getTaskId().equals(task.info.getTaskId());
        }
        return bMatch;
    }
}
