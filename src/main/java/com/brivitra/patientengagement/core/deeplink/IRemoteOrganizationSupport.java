package com.brivitra.patientengagement.core.deeplink;

/**
 * Implementers override supportsRemoteOrganization to opt in; otherwise it reports false.
 */
public interface IRemoteOrganizationSupport {
    /**
     * Returns the default value of <code>false</code>.
     */
    default boolean supportsRemoteOrganization() {
        return false;
    }
}
