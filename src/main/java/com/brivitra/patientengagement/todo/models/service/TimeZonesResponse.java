package com.brivitra.patientengagement.todo.models.service;

/**
 * Response of the To Do web service call for the task time zone options.
 */
public class TimeZonesResponse {
}
