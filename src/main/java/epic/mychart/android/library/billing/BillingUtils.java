/*
 * Adjusts and builds intents for billing screens through the billing component API looked up from
 * ComponentAPIProvider. The two deep-link methods read the "queryparameters" extra and convert it
 * to the component's Parameter type. They then ask the API for a new argument bundle and merge it
 * into the intent's existing "fragmentArguments". makeAlertIntent instead builds a PatientContext
 * for the alert's patient and wraps the accounts fragment in a ComponentActivity intent. When the
 * API is absent, each public method leaves the intent alone or returns null.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intents that open the billing web pages (deep links and billing alerts).
 */
public final class BillingUtils {
    private BillingUtils() { }

    /** Points the billing component intent at the given billing page, with the deep link's query parameters. */
    public static void addBillingDeepLinkArgs(Context context, String page, Intent intent) {
        IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
        if (api != null) {
            // The page and the converted query parameters go to the component, whose bundle then
            // replaces the intent's fragment arguments; a null bundle from the component leaves
            // the intent as it was.
            replaceArgs(intent, api.getBillingBundleForContext(context, page, queryParameters(intent)));
        }
    }

    /** Points the estimates component intent at the given estimates page, with the deep link's query parameters. */
    public static void addEstimatesDeepLinkArgs(Context context, String page, Intent intent) {
        IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
        if (api != null) {
            // Unlike the billing variant, the patient comes from the session's current
            // PatientContext, not from anything in the intent.
            replaceArgs(intent, api.getPatientEstimatesBundle(context, page, Session.getPatientContext(), queryParameters(intent)));
        }
    }

    /** @return The intent opening the billing accounts of the alert's patient, or null if billing is unavailable. */
    public static Intent makeAlertIntent(Context context, BaseAlert alert) {
        IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
        if (api == null) {
            return null;
        }
        // The context pairs the session's server and user with the patient named by the alert, so
        // the accounts fragment is built for that patient.
        PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), alert.getPatient());
        Fragment f = api.getBillingAccountsFragment(context, pc);
        // A null fragment from the component also gives a null intent.
        return f == null ? null : ComponentActivity.makeIntent(context, f);
    }

    /**
     * Copies each name/value pair of the library's Parameter list into the core Parameter type; a
     * missing extra yields an empty list, never null.
     */
    private static List<com.brivitra.patientengagement.core.mychartweb.Parameter> queryParameters(Intent intent) {
        List<com.brivitra.patientengagement.core.mychartweb.Parameter> result = new ArrayList<>();
        ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");
        if (queries != null) {
            for (Parameter p : queries) {
                result.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(p.getName(), p.getValue()));
            }
        }
        return result;
    }

    private static void replaceArgs(Intent intent, Bundle newArgs) {
        Bundle existing = intent.getBundleExtra("fragmentArguments");
        // Merging needs both bundles: a null component bundle or an intent with no
        // "fragmentArguments" leaves the intent unchanged.
        if (newArgs == null || existing == null) {
            return;
        }
        intent.removeExtra("fragmentArguments");
        // The existing web manager arguments are merged into the new bundle, which then becomes
        // the intent's only "fragmentArguments" extra.
        intent.putExtra("fragmentArguments", BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existing, newArgs));
    }
}
