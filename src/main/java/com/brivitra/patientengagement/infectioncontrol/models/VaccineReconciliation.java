package com.brivitra.patientengagement.infectioncontrol.models;

import java.io.Serializable;

/**
 * The patient's decision on an external vaccination sent for reconciliation.
 */
public class VaccineReconciliation implements Serializable {
}
