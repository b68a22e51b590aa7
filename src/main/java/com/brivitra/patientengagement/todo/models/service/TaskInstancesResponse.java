package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TaskStatusResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the To Do web service call for the task states.
 */
public class TaskInstancesResponse {
    @SerializedName("TaskStates")
    private List<TaskStatusResult> taskStates = new ArrayList<>();

    public List<TaskStatusResult> getTaskStates() {
        return taskStates;
    }
}
