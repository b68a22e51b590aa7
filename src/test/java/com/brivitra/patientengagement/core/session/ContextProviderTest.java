package com.brivitra.patientengagement.core.session;

import static com.brivitra.patientengagement.core.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ContextProviderTest {
    private final ContextProvider provider = ContextProvider.getInstance();

    @After
    public void tearDown() {
        provider.clear();
    }

    /** Contexts are made only for the organization, user and patient the session holds, and resolve to what the
     *  session holds now: a replaced user or a cleared session no longer resolves. */
    @Test
    public void contextsFollowTheHeldSessionObjects() {
        IPEOrganization org = fake(IPEOrganization.class, "getIdentifier", "ORG1");
        IPEUser user = fake(IPEUser.class, "getIdentifier", "U1");
        IPEPatient self = fake(IPEPatient.class, "getIdentifier", "P1");
        IPEPatient child = fake(IPEPatient.class, "getIdentifier", "P2");

        provider.setOrganization(org);
        assertNull(provider.createUserContext(org, user));
        provider.setUsers(org, Collections.singletonList(user));
        assertNull(provider.createPatientContext(org, user, child));
        provider.setPatients(org, user, Arrays.asList(self, child));
        assertNull(provider.createUserContext(fake(IPEOrganization.class, "getIdentifier", "ORG2"), user));

        PatientContext context = provider.createPatientContext(fake(IPEOrganization.class, "getIdentifier", "ORG1"), user, child);
        assertSame(org, context.getOrganization());
        assertSame(user, context.getUser());
        assertSame(child, context.getPatient());
        assertEquals(Arrays.asList(user, self, child), context.getPersonList());

        provider.setUsers(org, Collections.singletonList(fake(IPEUser.class, "getIdentifier", "U2")));
        assertNull(context.getUser());
        assertNull(context.getPatient());
        provider.clear();
        assertNull(provider.getOrganizationContext());
        assertNull(context.getOrganization());
    }
}
