package com.brivitra.patientengagement.infectioncontrol.models;

import java.io.Serializable;

/**
 * Response to the request for the patient's COVID-19 record PDF.
 */
public class CovidPdfResponse implements Serializable {
}
