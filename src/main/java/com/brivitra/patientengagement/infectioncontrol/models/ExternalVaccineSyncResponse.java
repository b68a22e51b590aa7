package com.brivitra.patientengagement.infectioncontrol.models;

import java.io.Serializable;

/**
 * Response to querying and syncing external COVID-19 vaccines.
 */
public class ExternalVaccineSyncResponse implements Serializable {
}
