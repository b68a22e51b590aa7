/*
 * Holds the server's reply to a task status update, filled by Gson from the serialized names;
 * callers read it through getters and may overwrite status, task ID and instant.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/** TaskStatusResult holds the result of a task status update.
 *
 */
public class TaskStatusResult {
    @SerializedName("Success")
    private boolean success;

    /**
     * Read as a long, and setStatus lets callers replace it after deserialization.
     */
    @SerializedName("Status")
    private long status;

    @SerializedName("TaskID")
    private String taskId;

    /**
     * Kept as the raw string from the reply; nothing here parses it into a date.
     */
    @SerializedName("TaskInstant")
    private String taskInstant;

    @SerializedName("EducationPointStatus")
    private int educationPointStatus;

    public long getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskInstant() {
        return taskInstant;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskInstant(String taskInstant) {
        this.taskInstant = taskInstant;
    }
}
