/*
 * Declares what a requests component exposes, for encounter scope only: an access query and a
 * fragment factory. Both take an EncounterContext, and the factory also takes an Android Context
 * and a title.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IRequestsComponentAPI extends IComponentAPI
{
    ComponentAccessResult getEncounterRequestsAccess(EncounterContext encounterContext);

    Fragment getEncounterRequestsFragment(EncounterContext context,
                                          Context funcCtx,
                                          String title);
}
