package com.brivitra.patientengagement.infectioncontrol.models;

import java.io.Serializable;

/**
 * Status of the patient's immunization registry query.
 */
public class QueryInfo implements Serializable {
}
