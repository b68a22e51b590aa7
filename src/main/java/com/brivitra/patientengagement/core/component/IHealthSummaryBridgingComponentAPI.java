package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * This is the interface for the bridging path for the health summary.
 */
public interface IHealthSummaryBridgingComponentAPI extends IComponentAPI {
    Fragment getHealthSummaryFragment(Context context);
}
