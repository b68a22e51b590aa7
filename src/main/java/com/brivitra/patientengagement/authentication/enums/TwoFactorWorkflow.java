package com.brivitra.patientengagement.authentication.enums;

/**
 * The two-factor authentication workflows: during login, or opting in/out after login.
 */
public enum TwoFactorWorkflow {
    LOGIN,
    LOGIN_WITHOUT_DELIVERY_SELECTION,
    OPT_IN,
    OPT_OUT;

    /**
     * @return True for the workflows run by a user who is already logged in.
     */
    public boolean isPostLoginWorkflow() {
        return this == OPT_IN || this == OPT_OUT;
    }
}
