package com.brivitra.patientengagement.core.session;

/**
 * Told whether a jump to a remote organization was set up (see {@link MyChartOrgToOrgJumpManager}).
 */
public interface IOrgToOrgCallback {
    /**
     * jumpStored is false when no jump to the remote organization was set up.
     */
    void onComplete(boolean jumpStored);
}
