package com.brivitra.patientengagement.todo.models.service;

/**
 * Response of the To Do web service call for the task settings.
 */
public class SettingsResponse {
}
