package com.brivitra.patientengagement.core.model;

/**
 * The organization a piece of data comes from (the user's own or an external, linked one).
 */
public interface IOrganizationInfo {
    String getOrganizationID();

    String getOrganizationName();

    boolean isExternal();

    /**
     * @return the {@link PEOrganizationInfo.OrganizationLinkType} value of the link to the organization.
     */
    int getOrganizationLinkType();
}
