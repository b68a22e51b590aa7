/*
 * Wraps the campaign web calls in CustomAsyncTask requests to the MyChart 2017 service namespace,
 * with no progress shown. loadCampaigns asks GetCampaigns for the patient chosen by patientIndexOf
 * and parses each "Campaign" element of the reply into a CampaignCard for the listener.
 * auditCampaignsViewed builds an XML request body by hand and sends it without a callback.
 */
package epic.mychart.android.library.campaigns;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;

import java.util.List;

/**
 * Calls to the MyChart campaigns web services.
 */
public final class CampaignsService {
    public interface LoadCampaignsListener {
        void onLoadCampaignsCompleted(List<CampaignCard> campaignCards);

        void onLoadCampaignsFailed();
    }

    private CampaignsService() {
    }

    /**
     * True only when the session reports the 2017 CAMPAIGNS feature as available.
     */
    public static boolean isServerUpdated() {
        return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.CAMPAIGNS);
    }

    /** Loads the campaigns of the patient of the given context. */
    public static void loadCampaigns(PatientContext patientContext, final LoadCampaignsListener listener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The listener gets every parsed card, with no filtering.
                listener.onLoadCampaignsCompleted(JsonUtil.fromJsonResultSet(response, "Campaign", CampaignCard.class).getItems());
            }

            @Override
            public void onFailure(ServiceError error) {
                listener.onLoadCampaignsFailed();
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.setShowProgress(false);
        task.callService("GetCampaigns", patientIndexOf(patientContext), null);
    }

    /** Logs the given campaigns as seen by the patient. */
    public static void auditCampaignsViewed(int patientIndex, List<CampaignCard> campaignCards) {
        // The body nests one "string" element per campaign id inside CampaignIDs inside the
        // namespaced root; for cards A then B the ids appear in that order, and an empty list
        // still sends an empty CampaignIDs element.
        StringBuilder body = new StringBuilder(JsonUtil.openRootTag("AuditCampaignsViewedRequest", CustomAsyncTask.Namespace.MyChart_2017_Service));
        body.append(JsonUtil.openTag("CampaignIDs"));
        for (CampaignCard card : campaignCards) {
            body.append(JsonUtil.element("string", card.getCampaignId()));
        }
        body.append(JsonUtil.closeTag("CampaignIDs")).append(JsonUtil.closeTag("AuditCampaignsViewedRequest"));
        // No callback is given, so nothing here receives the reply or an error.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(null);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.setShowProgress(false);
        task.callPatientService("AuditCampaignsViewed", body.toString(), patientIndex);
    }

    /**
     * Uses the patient's own index only when the context's patient implements IPEPatientIndex; a
     * null context or any other patient type falls back to the logged-in user's index.
     */
    static int patientIndexOf(PatientContext patientContext) {
        if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
            return ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex();
        }
        return Session.getLocalUserIndex();
    }
}
