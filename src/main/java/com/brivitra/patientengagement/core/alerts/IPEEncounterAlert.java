package com.brivitra.patientengagement.core.alerts;

/**
 * An alert that belongs to an encounter.
 */
public interface IPEEncounterAlert extends IPEAlert {
}
