package com.brivitra.patientengagement.todo.models.service;

/**
 * Response of the To Do web service call for the patient-created task summary list.
 */
public class PatientCreatedTasksResponse {
}
