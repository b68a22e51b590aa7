/*
 * Records that an action was taken on a task instance, keyed by task ID and instant. The action is
 * stored as its integer code and serialized by Gson under the annotated names.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Log entity for TaskInstances, with details of the taskId, timestamp, and action
 */
public class TaskInstanceLogInfo {
    @SerializedName("TaskID")
    private String taskId;
    @SerializedName("TaskInstant")
    private String taskInstant;
    @SerializedName("Action")
    private int action;

    /**
     * Takes the ID from the instance's TaskInfo, so getInfo() must be non-null.
     */
    public TaskInstanceLogInfo(TaskInstance taskInstance, Action action) {

        this.taskId = taskInstance.getInfo().getTaskId();
        this.taskInstant = taskInstance.getInstant();
        this.action = action.getIntegerValue();
    }

    public TaskInstanceLogInfo(String taskId, String taskInstant, Action action) {
        this.taskId = taskId;
        this.taskInstant = taskInstant;
        this.action = action.getIntegerValue();
    }

    /**
     * Each action carries a fixed integer code, and that code is what the log serializes.
     */
    public enum Action {
        TASK_INSTANCE_VIEWED(21);

        private final int _value;

        Action(int value) {
            this._value = value;
        }

        public int getIntegerValue() {
            return _value;
        }
    }
}
