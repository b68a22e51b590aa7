package com.brivitra.patientengagement.core.model;

/**
 * Response of the video web services (get link, set handled, log view); callers only need its arrival.
 */
public class VideoResponse {
}
