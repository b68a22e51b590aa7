package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

/**
 * This is the interface for the bridging path for MedicationsComponentAPI
 */

public interface IMedicationsBridgingComponentAPI extends IComponentAPI {

    /**
     * Reports whether the bridging path can be used, separately from the fragment it supplies.
     */
    boolean isBridgingAvailable();

    Fragment getBridgingFragment();
}
