/*
 * Declares the happening-soon component's contract: an access check and a fragment, each built for
 * the same kind of encounter context.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * API of the "happening soon" (hospital schedule) component.
 */
public interface IHappeningSoonComponentAPI extends IComponentAPI {
    ComponentAccessResult getEncounterHappeningSoonAccess(EncounterContext encounterContext);

    Fragment getEncounterHappeningSoonFragment(EncounterContext encounterContext);
}
