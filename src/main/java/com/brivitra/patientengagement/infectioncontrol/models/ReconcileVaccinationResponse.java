package com.brivitra.patientengagement.infectioncontrol.models;

import java.io.Serializable;

/**
 * Response to reconciling an external COVID-19 vaccination.
 */
public class ReconcileVaccinationResponse implements Serializable {
}
