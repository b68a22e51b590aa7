package com.brivitra.patientengagement.infectioncontrol.models;

import java.io.Serializable;

/**
 * Response to querying the immunization registry.
 */
public class ImmunizationRegistryResponse implements Serializable {
}
