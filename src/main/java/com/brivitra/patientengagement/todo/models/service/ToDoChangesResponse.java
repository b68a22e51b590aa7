package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the To Do web service call for the task history.
 */
public class ToDoChangesResponse {
    @SerializedName("Changes")
    private List<ToDoChange> changes = new ArrayList<>();

    public List<ToDoChange> getChanges() {
        return changes;
    }
}
