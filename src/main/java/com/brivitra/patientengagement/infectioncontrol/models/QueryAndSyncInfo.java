package com.brivitra.patientengagement.infectioncontrol.models;

import java.io.Serializable;

/**
 * Status of the patient's external vaccine query and sync.
 */
public class QueryAndSyncInfo implements Serializable {
}
