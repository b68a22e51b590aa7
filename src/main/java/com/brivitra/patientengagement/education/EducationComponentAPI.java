/*
 * Answers whether the patient education features may be shown and builds their screens. Every
 * access check uses one order: missing context, patient or organization first, then a server
 * feature flag, then an optional security point. The fragments come in two kinds: native title
 * lists, and MyChart web pages whose URL parameters are gathered as a list.
 */
package com.brivitra.patientengagement.education;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Patient education: the native list of education titles and the education pages of MyChart web.
 */
public class EducationComponentAPI implements IEducationComponentAPI {

    /**
     * The first failing check decides the result. For example, a patient without "EDUCATIONLIST"
     * on a server that lacks the feature gets MISSING_SERVER_UPDATE, not MISSING_SECURITY. A null
     * securityPoint skips the last check.
     */
    private static ComponentAccessResult getAccess(PatientContext patientContext, SupportedFeature feature, String securityPoint) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getOrganization().isFeatureAvailable(feature)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return securityPoint == null || patientContext.getPatient().hasSecurityPoint(securityPoint)
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult getPatientEducationAccess(PatientContext patientContext) {
        // Same feature and security point as getEducationListAccess, so both give the same result
        // for a context.
        return getAccess(patientContext, SupportedFeature.EDUCATION, "EDUCATIONLIST");
    }

    @Override
    public ComponentAccessResult getEducationListAccess(PatientContext patientContext) {
        return getAccess(patientContext, SupportedFeature.EDUCATION, "EDUCATIONLIST");
    }

    @Override
    public ComponentAccessResult getEducationPointAccess(PatientContext patientContext) {
        // Gated by MO_EDUCATION rather than EDUCATION.
        return getAccess(patientContext, SupportedFeature.MO_EDUCATION, "EDUCATIONLIST");
    }

    @Override
    public ComponentAccessResult getEncounterEducationAccess(EncounterContext encounterContext) {
        // The encounter itself must exist; the patient checks follow in getAccess, and no security
        // point is required.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return getAccess(encounterContext, SupportedFeature.MO_EDUCATION_IP, null);
    }

    @Override
    public Bundle buildEducationTitleArgs(PatientContext patientContext, String titleId) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("titleId", titleId));
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "education", parameters);
        // Only the arguments bundle is kept; the fragment created here is thrown away.
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.CLOSE).getArguments();
    }

    @Override
    public Fragment getEducationListFragment(PatientContext patientContext, String title) {
        return EducationTitlesFragment.newPatientInstance(patientContext, title);
    }

    @Override
    public Fragment getEducationPointFragment(PatientContext patientContext, String educationId, String taskId, String taskInstant,
                                              String title, boolean isStandalone, MyChartWebViewFragment.ButtonStyle buttonStyle, String educationKey) {
        List<Parameter> parameters = new ArrayList<>();
        // Each argument that is null or empty is left out of the web page's parameters.
        addParameter(parameters, "iedId", educationId);
        addParameter(parameters, "ltkId", taskId);
        addParameter(parameters, "ltkInstant", taskInstant);
        addParameter(parameters, "iedKey", educationKey);
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "educationpoint", parameters);
        // The caller's button style applies only when standalone; otherwise NONE is used.
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, isStandalone ? buttonStyle : MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getEncounterEducationFragment(EncounterContext encounterContext, String title, boolean isStandalone) {
        return EducationTitlesFragment.newEncounterInstance(encounterContext, title);
    }

    /**
     * Empty strings count as missing, so they never reach the URL as empty values.
     */
    private static void addParameter(List<Parameter> parameters, String name, String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            parameters.add(new Parameter(name, value));
        }
    }
}
