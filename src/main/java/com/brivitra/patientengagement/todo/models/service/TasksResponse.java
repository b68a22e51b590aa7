package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the To Do web service call for the task categories.
 */
public class TasksResponse {
    @SerializedName("Tasks")
    private List<Task> tasks = new ArrayList<>();

    public List<Task> getTasks() {
        return tasks;
    }
}
