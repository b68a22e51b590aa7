package com.brivitra.patientengagement.todo.models.service;

/**
 * Response of the To Do web service call for the task categories.
 */
public class TasksResponse {
}
