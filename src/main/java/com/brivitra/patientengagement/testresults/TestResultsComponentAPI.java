/*
 * Gates test results on the LABS security point and builds web view fragments and argument bundles
 * for the "testresults" page. Every patient fragment, and buildTestResultsArgs, goes through the
 * private getTestResultsFragment, which puts an optional genToken parameter first and any extra
 * parameters after it. The encounter fragment builds encounter args on its own. Display strings
 * come from resources through the component registered under ComponentAPIKey.MyChartRef, with an
 * empty string as the fallback.
 */
package com.brivitra.patientengagement.testresults;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;

/**
 * Test results: the patient's (or an encounter's) results on the "testresults" MyChart web page.
 */
public class TestResultsComponentAPI implements ITestResultsComponentAPI {
    private static final String PAGE = "testresults";

    @Override
    public ComponentAccessResult getTestResultsAccess(PatientContext patientContext) {
        // Without a context or patient the answer is NOT_AUTHENTICATED; otherwise LABS alone
        // decides.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return patientContext.getPatient().hasSecurityPoint("LABS")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult getResultsSummaryAccess(PatientContext patientContext) {
        // Summary access is the plain LABS check with nothing added.
        return getTestResultsAccess(patientContext);
    }

    @Override
    public Bundle buildTestResultsArgs(PatientContext patientContext, Context context, String genToken, List<Parameter> extraParameters) {
        // A fragment is built only to read back its arguments Bundle. Its title is null, and the
        // token and extras end up in the same order as in the fragment.
        return getTestResultsFragment(patientContext, genToken, null, extraParameters).getArguments();
    }

    @Override
    public boolean hasTestResult(PatientContext context, String resultTypeString) {
        // Returns true exactly when getTestResultsAccess gives ACCESS_ALLOWED.
        return getTestResultsAccess(context) == ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public String getResultsTitle() {
        return getString(R.string.wp_now_activity_name_results);
    }

    @Override
    public String getResultsDescription() {
        return getString(R.string.wp_test_results_component_description);
    }

    @Override
    public String getResultsEmptyMessage() {
        return getString(R.string.wp_test_results_component_empty);
    }

    @Override
    public Fragment getTestResultsFragment(PatientContext context, String genToken, String resultsTitle) {
        // Delegates to the private builder with no extra parameters.
        return getTestResultsFragment(context, genToken, resultsTitle, null);
    }

    @Override
    public Fragment getEncounterTestResultsFragment(EncounterContext context, String title) {
        // Encounter args in all three context slots and no page parameters, so no genToken is sent
        // on this path.
        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, context, PAGE, null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getTestResultSummaryFragment(PatientContext context, String resultTypeString) {
        // Passes resultTypeString into the title position, with no genToken and no extras.
        return getTestResultsFragment(context, null, resultTypeString, null);
    }

    private static MyChartWebViewFragment getTestResultsFragment(PatientContext context, String genToken, String title, List<Parameter> extraParameters) {
        List<Parameter> parameters = new ArrayList<>();
        // genToken goes first when present: genToken "g" with extras [a] gives [genToken=g, a].
        // With both null the list is empty but not null.
        if (genToken != null) {
            parameters.add(new Parameter("genToken", genToken));
        }
        if (extraParameters != null) {
            parameters.addAll(extraParameters);
        }
        // Patient args, so the PatientContext fills both context slots.
        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, PAGE, parameters);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    private static String getString(int resId) {
        IMyChartRefComponentAPI refApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // Returns "" when no component is registered or it has no app context, so callers get
        // empty text instead of failing in that case.
        return refApi == null || refApi.getAppContext() == null ? "" : refApi.getAppContext().getString(resId);
    }
}
