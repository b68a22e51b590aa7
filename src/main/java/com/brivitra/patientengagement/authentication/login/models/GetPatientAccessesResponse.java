package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the patientAccesses web service: the patients the logged in user can access.
 */
public class GetPatientAccessesResponse {
    @SerializedName("PatientAccesses") private List<PatientAccess> _patientAccesses;

    public List<PatientAccess> getPatientAccesses() {
        return _patientAccesses;
    }
}
