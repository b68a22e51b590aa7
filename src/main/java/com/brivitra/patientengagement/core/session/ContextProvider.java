package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * ContextProvider
 *
 * Holds the session objects (organization, users, patients and encounters) and creates
 * contexts that reference them.
 */

public class ContextProvider {

    //Singleton instance
    private static final ContextProvider instance = new ContextProvider();

    /**
     * Only one organization is held at a time, and every lookup starts by matching its identifier,
     * so any other organization id finds nothing.
     */
    private IPEOrganization organization;

    /**
     * These maps are keyed by the stored session objects, not by identifiers. The setters always
     * key by the object found in the provider, so lookups depend on those objects' equals and
     * hashCode.
     */
    private HashMap<IPEOrganization, List<IPEUser>> usersByOrganization;

    private HashMap<IPEUser, List<IPEPatient>> patientsByUser;

    private HashMap<IPEPatient, List<IPEEncounter>> encountersByPatient;

    /**
     * Private constructor - overridden to make this class a singleton instance.  The only ContextProvider
     * available is then accessed via {@link #getInstance()}.
     */
    private ContextProvider() {
        usersByOrganization = new HashMap<>();
        patientsByUser = new HashMap<>();
        encountersByPatient = new HashMap<>();
    }

    /**
     * Retrieve the current instance of the {@link ContextProvider} singleton object.
     *
     * @return current instance of ContextProvider
     */
    public static ContextProvider getInstance() {
        return instance;
    }

    /**
     * Gets the current theme based on the app's context.
     *
     * @return The current theme.
     */
    public static IPETheme getCurrentTheme() {
        // Each step returns null instead of throwing, for example when no organization has been
        // set or after clear().
        if (ContextProvider.getInstance() == null) {
            return null;
        } else if (ContextProvider.getInstance().getOrganizationContext() == null) {
            return null;
        } else if (ContextProvider.getInstance().getOrganizationContext().getOrganization() == null) {
            return null;
        } else {
            return ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
        }
    }

    /**
     * Clears all session objects held in the provider
     */
    public void clear() {
        // The organization is dropped along with the maps, so every find method returns null until
        // setOrganization is called again.
        this.organization = null;
        this.usersByOrganization.clear();
        this.patientsByUser.clear();
        this.encountersByPatient.clear();
    }

    /**
     * Create a {@link BedsideContext} if the provider contains the necessary context parent
     * objects given the organization, user, patient and encounter they relate to.
     *
     * @param organization IPEOrganization
     * @param user         IPEUser
     * @param patient      IPEPatient
     * @param csn          String encounter identifier
     *
     * @return A BedsideContext if the appropriate session objects exist, null if they do not
     */
    public BedsideContext createBedsideContext(IPEOrganization organization, IPEUser user, IPEPatient patient, String csn) {

        // Precondition: organization, user and patient are dereferenced without null checks here.
        // createBedsideContextForEncounter is the entry point that checks for null first.
        IPEOrganization org = this.findOrganization(organization.getIdentifier());
        if (org != null) {

            IPEPerson foundUser = this.findUser(org.getIdentifier(), user.getIdentifier());
            if (foundUser != null) {

                // Each level is looked up under the one found before it, so a patient only matches
                // if it was stored for this user in this organization.
                IPEPerson foundPatient = this.findPatient(org.getIdentifier(), foundUser.getIdentifier(), patient.getIdentifier());
                if (foundPatient != null) {

                    IPEEncounter encounter = this.findEncounter(
                            org.getIdentifier(),
                            foundUser.getIdentifier(),
                            foundPatient.getIdentifier(),
                            csn);
                    if (encounter != null) {
                        // The context holds identifiers only. Its getters look the objects up
                        // through the provider again, so they return null after clear() or after
                        // the lists are replaced.
                        return new BedsideContext(
                                org.getIdentifier(),
                                foundUser.getIdentifier(),
                                foundPatient.getIdentifier(),
                                encounter.getIdentifier());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Create a {@link BedsideContext} if the provider contains the necessary Context parent
     * objects given the organization, user, patient and encounter they relate to.
     *
     * @param organization IPEOrganization
     * @param user         IPEUser
     * @param patient      IPEPatient
     * @param encounter    IPEEncounter
     *
     * @return A BedsideContext if the appropriate session objects exist, null if they do not
     */
    public BedsideContext createBedsideContextForEncounter(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        if (organization != null
                && user != null
                && patient != null
                && encounter != null) {

            // Only the encounter's primary identifier is matched, never its secondary identifier.
            return createBedsideContext(organization, user, patient, encounter.getIdentifier());
        }

        return null;

    }

    /**
     * Create a {@link UserContext} if the provider contains the necessary context parent
     * objects given the organization, and user they relate to.
     *
     * @param organization IPEOrganization
     * @param user         IPEUser
     *
     * @return A UserContext if the appropriate session objects exist, null if they do not
     */
    public UserContext createUserContext(IPEOrganization organization, IPEUser user) {

        if (organization != null && user != null) {

            IPEOrganization org = this.findOrganization(organization.getIdentifier());
            if (org != null) {

                IPEPerson foundUser = this.findUser(org.getIdentifier(), user.getIdentifier());
                if (foundUser != null) {

                    return new UserContext(org.getIdentifier(), foundUser.getIdentifier());
                }
            }
        }
        return null;

    }

    /**
     * Create an {@link OrganizationContext} for the current {@link IPEOrganization} if the
     * provider holds one.
     *
     * @return An OrganizationContext if the appropriate session objects exist, null if they do not
     */
    public OrganizationContext getOrganizationContext() {

        if (organization != null) {

            // A new OrganizationContext is returned on every call, so compare results with equals,
            // not ==.
            return new OrganizationContext(organization.getIdentifier());
        }
        return null;

    }

    /**
     * Create a {@link PatientContext} if the provider contains the necessary context parent
     * objects given the organization, user and patient they relate to.
     *
     * @param organization IPEOrganization
     * @param user         IPEUser
     * @param patient      IPEPatient
     *
     * @return A PatientContext if the appropriate session objects exist, null if they do not
     */
    public PatientContext createPatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization != null && user != null && patient != null) {

            IPEOrganization org = this.findOrganization(organization.getIdentifier());
            if (org != null) {

                IPEPerson foundUser = this.findUser(org.getIdentifier(), user.getIdentifier());
                if (foundUser != null) {

                    IPEPerson foundPatient = this.findPatient(org.getIdentifier(), foundUser.getIdentifier(), patient.getIdentifier());
                    if (foundPatient != null) {

                        return new PatientContext(org.getIdentifier(), foundUser.getIdentifier(), foundPatient.getIdentifier());
                    }
                }
            }
        }
        return null;

    }

    /**
     * Sets the current organization.
     *
     * @param organization The current organization.
     */
    public void setOrganization(IPEOrganization organization) {
        this.organization = organization;
    }

    /**
     * A {@link List} of {@link IPEUser} objects may be set for a reference {@link IPEOrganization}.
     *
     * @param organization The organization that the users should belong to
     * @param users        The users for which to set context
     */
    public void setUsers(IPEOrganization organization, List<IPEUser> users) {
        if (organization == null) {
            return;
        }

        // This does nothing unless the organization is already the current one, so setOrganization
        // must come before setUsers, setPatients and setEncounters.
        IPEOrganization org = findOrganization(organization.getIdentifier());
        if (org != null) {

            //If this key already exists in the map - we need to clear its value
            if (usersByOrganization.containsKey(org)) {
                // Removing first means that passing a null list drops any users already stored for
                // this organization.
                usersByOrganization.remove(org);
            }

            //Put away the users for the key if we have them
            if (users != null) {
                // The list is stored as given. Later changes the caller makes to it are seen by
                // findUser and findUsers.
                usersByOrganization.put(org, users);
            }

        }
    }

    /**
     * A {@link List} of {@link IPEPatient} objects may be set for a reference {@link IPEUser}.
     *
     * @param organization    The organization that the users and patient belong to
     * @param user            The User we are adding patients for
     * @param patients        The Patients which the user has access to
     */
    public void setPatients(IPEOrganization organization, IPEUser user, List<IPEPatient> patients) {

        if (organization == null || user == null) {
            return;
        }

        IPEOrganization org = this.findOrganization(organization.getIdentifier());
        if (org != null) {

            // The argument's identifier is used, but findOrganization matched it, so it equals
            // org's identifier.
            IPEUser foundUser = this.findUser(organization.getIdentifier(), user.getIdentifier());
            if (foundUser != null) {

                //If this key already exists in the map, we need to clear its value
                if (patientsByUser.containsKey(foundUser)) {
                    patientsByUser.remove(foundUser);
                }

                //Put away the patients for the key if we have them.
                if (patients != null) {
                    // A null patients list leaves this user with no entry, and findPatients then
                    // returns null.
                    patientsByUser.put(foundUser, patients);
                }

            }
        }
    }

    /**
     * A {@link List} of {@link IPEEncounter} objects may be set for a reference {@link IPEPatient}.
     *
     * @param organization    The organization that the users, the patient, and the encounters all belong to
     * @param user            The user the patient belongs to
     * @param patient         The Patient the encounter belongs to
     * @param encounters      A list of encounters to be stored for the patient
     */
    public void setEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient, List<IPEEncounter> encounters) {
        if (organization != null
                && user != null
                && patient != null) {

            //If the org, user, and patient exist, it's safe to create the encounters
            IPEOrganization org = this.findOrganization(organization.getIdentifier());
            if (org != null) {

                IPEUser foundUser = this.findUser(organization.getIdentifier(), user.getIdentifier());
                if (foundUser != null) {

                    // The argument's user id is used, but findUser just matched it, so it is the
                    // same id as foundUser's.
                    IPEPatient foundPatient = this.findPatient(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
                    if (foundPatient != null) {

                        //If this key already exists in the map, we need to clear its value
                        if (encountersByPatient.containsKey(foundPatient)) {
                            encountersByPatient.remove(foundPatient);
                        }

                        //Put away the encounters for the key if we have them.
                        if (encounters != null) {
                            encountersByPatient.put(foundPatient, encounters);
                        }

                    }
                }
            }
        }
    }

    /**
     * Find a referenced {@link IPEOrganization} if it exists in the provider given a provided organization identifier
     *
     * @param organizationId The Id of the organization we are looking for
     *
     * @return The organization if it exists in the provider, null if it does not
     */
    IPEOrganization findOrganization(String organizationId) {
        // Matched by identifier string: a different IPEOrganization object with the same id
        // resolves to the stored one.
        if (organization != null && StringUtils.areEqual(organizationId, organization.getIdentifier())) {
            return organization;
        }

        return null;
    }

    /**
     * Find a referenced {@link IPEUser} if it exists in the provider given a provided user identifier
     *
     * @param userId         The Id of the user we are looking for
     * @param organizationId The Id of the organization we are looking for
     *
     * @return The user if it exists in the provider, null if it does not
     */
    IPEUser findUser(String organizationId, String userId) {
        // A null userId, an organization that isn't current, or an organization with no stored
        // users all give null.
        IPEOrganization org = findOrganization(organizationId);

        //organization and user id must be non-null and the organization must have users stored
        if (org != null &&
                userId != null &&
                usersByOrganization.containsKey(org)) {
            List<IPEUser> users = usersByOrganization.get(org);

            //user list must also be non-null to search
            if (users != null) {


                // The first user with a matching identifier wins, so a later duplicate in the list
                // is never returned.
                for (IPEUser user : users) {
                    if (StringUtils.areEqual(user.getIdentifier(), userId)) {
                        return user;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Find referenced {@link IPEUser} objects if they exist in the provider given a provided organization
     *
     * @param organization The organization we are looking for
     *
     * @return The users if they exist in the provider, null if they do not
     */
    List<IPEUser> findUsers(IPEOrganization organization) {
        if (organization != null) {
            IPEOrganization org = findOrganization(organization.getIdentifier());

            if (org != null) {
                // Returns the stored list itself, or null when no users were set for the
                // organization.
                return usersByOrganization.get(org);
            }
        }

        return null;
    }

    /**
     * Find a referenced {@link IPEPatient} if it exists in the provider given a provided patient identifier
     *
     * @param patientId      The Id of the patient we are looking for
     * @param userId         The Id of the user whom this patient relates to
     * @param organizationId The Id of the organization we are looking for
     *
     * @return The patient if it exists in the provider, null if it does not
     */
    IPEPatient findPatient(String organizationId, String userId, String patientId) {
        // findPatients gets null when the organization or user is missing and then returns null,
        // so no extra checks are needed here. The first matching patient wins.
        List<IPEPatient> patients = findPatients(findOrganization(organizationId), findUser(organizationId, userId));

        if (patients != null) {
            for (IPEPatient patient : patients) {
                if (StringUtils.areEqual(patient.getIdentifier(), patientId)) {
                    return patient;
                }
            }
        }
        return null;
    }

    /**
     * Find referenced {@link IPEPatient} objects if they exist in the provider given a provided user
     *
     * @param organization The organization the user belongs to
     * @param user         The user we are looking for
     *
     * @return The patients if they exist in the provider, null if they do not
     */
    List<IPEPatient> findPatients(IPEOrganization organization, IPEUser user) {
        if (organization != null && user != null) {
            IPEOrganization org = findOrganization(organization.getIdentifier());

            if (org != null) {
                IPEUser foundUser = findUser(org.getIdentifier(), user.getIdentifier());
                if (foundUser != null) {
                    return patientsByUser.get(foundUser);
                }
            }
        }
        return null;
    }

    /**
     * Find a referenced {@link IPEEncounter} if it exists in the provider given a provided encounter
     * identifier
     *
     * @param encounterId    The Id of the encounter we are looking for
     * @param patientId      The Id of the patient whom this encounter relates to
     * @param userId         The Id of the user whom this encounter relates to
     * @param organizationId The Id of the organization we are looking for
     *
     * @return The encounter if it exists in the provider, null if it does not
     */
    IPEEncounter findEncounter(String organizationId, String userId, String patientId, String encounterId) {
        // The whole chain is resolved again for each argument, so every call rescans the user list
        // several times and the patient list more than once.
        List<IPEEncounter> encounters = findEncounters(findOrganization(organizationId), findUser(organizationId, userId), findPatient(organizationId, userId, patientId));
        if (encounters != null) {
            for (IPEEncounter encounter : encounters) {
                if (StringUtils.areEqual(encounter.getIdentifier(), encounterId)) {
                    return encounter;
                }
            }
        }

        return null;
    }

    /**
     * Find referenced {@link IPEEncounter} objects if they exist in the provider given a patient
     *
     * @param organization The organization the patient belongs to
     * @param user         The user the patient belongs to
     * @param patient      The patient we are looking up encounters for
     *
     * @return The encounters for the patient if a patient exists in the provider, null if it does not
     */
    List<IPEEncounter> findEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization != null && user != null && patient != null) {

            IPEOrganization foundOrg = findOrganization(organization.getIdentifier());
            if (foundOrg != null) {
                IPEUser foundUser = findUser(foundOrg.getIdentifier(), user.getIdentifier());
                if (foundUser != null) {
                    // The patient is looked up with the argument's user id; findUser above has
                    // matched it to foundUser's identifier.
                    IPEPatient foundPatient = findPatient(foundOrg.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
                    if (foundPatient != null) {
                        return encountersByPatient.get(foundPatient);
                    }
                }
            }
        }
        return null;
    }
}
