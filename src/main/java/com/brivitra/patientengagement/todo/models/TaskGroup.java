/*
 * Collects task instances that share a date and notification group, and derives group-level state
 * from them. addInstance is the entry point. It appends an instance, latches the actionable flag,
 * and fills the notification group, date and task info from the first instance that supplies them.
 * It also replaces the time zone range with the latest instance's range. Status, counts and flags
 * are computed on demand by scanning the instance list, so they follow later status changes on the
 * instances themselves. Parceling writes fields in a fixed order that the Parcel constructor reads
 * back.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.utilities.TaskUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Container class for tasks and values associated with a particular date and notification group
 */

public class TaskGroup implements Matchable, Parcelable {

    protected List<TaskInstance> instances = new ArrayList<>();
    /**
     * Set to true by addInstance as soon as an actionable instance is added, and addInstance never
     * resets it.
     */
    protected boolean actionable = false;
    protected boolean visible = false;
    protected NotificationGroup notificationGroup = null;
    protected Date date = null;
    protected TaskInfo taskInfo = null;

    /**
     * These are not written to the parcel, so after unparceling they are rebuilt from the last
     * instance's range; until an instance is added they hold the TaskUtils defaults.
     */
    private TimeZoneInfo rangeStart = TaskUtils.createDefaultTimeZoneInfo();
    private TimeZoneInfo rangeEnd = TaskUtils.createDefaultTimeZoneInfo();

    /**
     * Adds a task instance to the group.
     * The notification group, date and task info are taken from the first instance that provides them,
     * and the time zone range from the most recently added instance.
     * isActionable is changed to true if the added instance is actionable.
     *
     * @param instance The instance to add to the group
     */
    public void addInstance(TaskInstance instance) {
        instances.add(instance);
        if (instance.isActionable()) {
            actionable = true;
        }
        if (notificationGroup == null) {
            notificationGroup = instance.getBucket();
        }
        if (date == null) {
            date = instance.getEffectiveDate();
        }
        if (taskInfo == null) {
            taskInfo = instance.getInfo();
        }
        // The Parcel constructor relies on this rule when it takes the range from the last element
        // of the list.
        rangeStart = instance.getRange().getNotificationTimeZone();
        rangeEnd = instance.getRange().getServerTimeZone();
    }

    public boolean isSkipped() {
        return getStatus() == Task.TaskStatus.SKIPPED;
    }

    /**
     * INCOMPLETE while any instance is unresolved, otherwise SKIPPED if at least one instance was
     * skipped, else COMPLETED. For example, 2 completed and 1 skipped out of 3 gives 3 - 3 = 0
     * with skipped > 0, so SKIPPED. An empty group gives 0 - 0 = 0 with no skips, so COMPLETED.
     */
    public Task.TaskStatus getStatus() {
        Task.TaskStatus status = Task.TaskStatus.INCOMPLETE;
        int completed = countCompleted();
        int skipped = countSkipped();
        int total = getInstanceCount();
        if(total - (completed + skipped) == 0) {
            status = (skipped > 0) ? Task.TaskStatus.SKIPPED : Task.TaskStatus.COMPLETED;
        }
        return status;
    }

    public void setNotificationGroup(NotificationGroup notificationGroup) {
        this.notificationGroup = notificationGroup;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isToday() {
        return DateUtil.isToday(DateUtil.toLocalDate(getDate()));
    }

    /**
     * With actionableOnly true this gives the same count as countActionableIncomplete; COMPLETED
     * and SKIPPED instances are never counted.
     */
    public int countIncomplete(boolean actionableOnly) {
        int incomplete = 0;
        for (TaskInstance instance : instances) {
            switch (instance.getTaskStatus()) {
                case COMPLETED:
                case SKIPPED:
                    break;
                case INCOMPLETE:
                    if (!actionableOnly || instance.isActionable()) {
                        incomplete++;
                    }
                    break;
            }
        }
        return incomplete;
    }

    public int countActionableIncomplete() {
        int incomplete = 0;
        for (TaskInstance instance : instances) {
            if (instance.isActionable() && instance.getTaskStatus() == Task.TaskStatus.INCOMPLETE) {
                incomplete++;
            }
        }
        return incomplete;
    }

    public int countSkipped() {
        int skipped = 0;
        for (TaskInstance instance : instances) {
            switch (instance.getTaskStatus()) {
                case COMPLETED:
                case INCOMPLETE:
                    break;
                case SKIPPED:
                    skipped++;
                    break;
            }
        }
        return skipped;
    }

    public int countCompleted() {
        int complete = 0;
        for (TaskInstance instance : instances) {
            switch (instance.getTaskStatus()) {
                case SKIPPED:
                case INCOMPLETE:
                    break;
                case COMPLETED:
                    complete++;
                    break;
            }
        }
        return complete;
    }

    /**
     * A fully resolved group counts as done whatever its mix of completed and skipped instances.
     */
    public boolean isDone() {
        Task.TaskStatus status = this.getStatus();
        return status == Task.TaskStatus.COMPLETED || status == Task.TaskStatus.SKIPPED;
    }

    public boolean isUpcoming() {
        Date displayDate = getDisplayDate();
        return !DateUtil.isTodayOrPast(displayDate);
    }

    /**
     * Assigns the other group's list object itself, so both groups then share one list.
     * Actionable, date, notification group, task info and range are not recalculated from it.
     */
    public void setInstances(TaskGroup taskGroup) {
        this.instances = taskGroup.instances;
    }

    public NotificationGroup getNotificationGroup() {
        return notificationGroup;
    }

    public Date getDisplayDate() {
        return TaskUtils.computeDisplayDate(getDate(), getNotificationGroup(), rangeStart, rangeEnd);
    }

    public Date getLocalDate() {
        return DateUtil.toLocalDate(date);
    }

    public Date getDate() {
        return date;
    }

    public int getInstanceCount() {
        return instances.size();
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public List<TaskInstance> getInstances() {
        return instances;
    }

    /**
     * Groups match when their dates are equal and both have a non-null, equal notification group.
     * A missing group on either side, or a non-TaskGroup argument, gives false, and instances are
     * not compared.
     */
    @Override
    public boolean matches(Matchable other) {
        boolean bMatch = false;
        if (other instanceof TaskGroup) {
            TaskGroup tg = (TaskGroup) other;

            if (this.getDate().equals(tg.getDate())) {
                if (this.getNotificationGroup() != null && tg.getNotificationGroup() != null) {
                    bMatch = this.getNotificationGroup().equals(tg.getNotificationGroup());
                }
            }
        }
        return bMatch;
    }

    /**
     * Returns the context of the first instance in list order that has one, or null when none does
     * or the list is empty.
     */
    public PatientContext getPatientContext() {
        PatientContext patient = null;
        for (TaskInstance taskInstance : instances) {
            if (taskInstance.getPatientContext() != null) {
                return taskInstance.getPatientContext();
            }
        }
        return patient;
    }

    public boolean isActionable() {
        return actionable;
    }

    // Constructors
    public TaskGroup() {

    }

    public TaskGroup(TaskInstance taskInstance) {
        this.addInstance(taskInstance);
    }

    /**
     * Reads in the same order writeToParcel writes, so a change on one side must be mirrored on
     * the other. With no instances the range keeps its TaskUtils defaults.
     */
    public TaskGroup(Parcel in) {
        notificationGroup = in.readParcelable(NotificationGroup.class.getClassLoader());
        taskInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        date = TaskUtils.readDate(in);
        boolean[] booleanCollection = new boolean[2];
        in.readBooleanArray(booleanCollection);
        actionable = booleanCollection[0];
        visible = booleanCollection[1];
        in.readTypedList(instances, TaskInstance.CREATOR);
        if (!instances.isEmpty()) {
            TaskInstance last = instances.get(instances.size() - 1);
            rangeStart = last.getRange().getNotificationTimeZone();
            rangeEnd = last.getRange().getServerTimeZone();
        }
    }

    // Parcelable stuff
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(notificationGroup, flags);
        dest.writeParcelable(taskInfo, flags);
        TaskUtils.writeDate(dest, date);
        // Both flags travel as one two-element array: index 0 is actionable and index 1 is
        // visible.
        dest.writeBooleanArray(new boolean[] {actionable, visible});
        dest.writeTypedList(instances);
    }

    public static final Parcelable.Creator<TaskGroup> CREATOR = new Parcelable.Creator<TaskGroup>() {
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };
}
