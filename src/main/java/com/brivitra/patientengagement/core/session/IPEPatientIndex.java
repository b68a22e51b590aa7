package com.brivitra.patientengagement.core.session;

/**
 * A patient that can be addressed by its index in the user's patient list.
 */
public interface IPEPatientIndex {
    int getPatientIndex();
}
