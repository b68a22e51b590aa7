/*
 * Loads the lists of custom features and custom links from the web service, and requests an
 * extensible link for one feature. The link request has two paths: callGetExtensibleLink uses the
 * generated web service API and reports to a listener, while getExtensibleLinkTask posts a SOAP
 * body from buildExtensibleLinkRequestXml through a CustomAsyncTask. Both paths send largely the
 * same parameters: the feature id fields, optional context entries, external organization fields,
 * non-empty feature strings and theme styling. Every callback is optional, and a null callback
 * silently drops the result.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.extensibility.interfaces.GeneratedExtensibilityWebServiceAPI;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.models.ExtensibilityContextItem;
import com.brivitra.patientengagement.core.extensibility.models.SmartStyleModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class for interacting with Extensible links.
 */

public final class ExtensibleLinkService {
    /**
     * A custom listener for receiving a response to GetExtensibleLink
     */
    public interface ExtensibleLinkCallback {
        /**
         * Receives the task's own error, a blank ServiceError when the response has no allowed
         * hosts, or a ServiceError wrapping the IOException thrown while the request is built.
         */
        void onFailGetExtensibleLink(ServiceError error);
        /**
         * Called only when the parsed response has a non-empty allowed-hosts value.
         */
        void onGetExtensibleLink(GetExtensibleLinkResponse response);
    }

    /**
     * A custom listener for receiving the list of custom links
     */
    public interface LinkListCallback {
        void onFailure(ServiceError error);
        void onSuccess(ResultSet<CustomFeature> links);
    }

    /**
     * Used only by fetchCustomFeatures, so its success result holds only items that passed
     * isValid.
     */
    interface CustomFeatureListCallback {
        void onFailure(ServiceError error);
        void onSuccess(ResultSet<CustomFeature> customFeatures);
    }

    /**
     * Calls "customFeatures" with the platform "Android" and a language code, then parses the
     * "Feature" items and removes invalid ones before passing them on.
     */
    static void fetchCustomFeatures(final CustomFeatureListCallback callback) {
        CustomAsyncTask<String> httpCallMyChart2017Service = new CustomAsyncTask<>(new ResultCallback<String>() {

            @Override
            public void onSuccess(String responseString) {
                ResultSet<CustomFeature> customFeatures = JsonUtil.fromJsonResultSet(responseString, "Feature", CustomFeature.class);

                //Remove invalid items from features list.
                for (int i = customFeatures.getItems().size() - 1; i >= 0; i--) {
                    // The loop counts down, so each removal only shifts items that were already
                    // checked. For example, with three items where index 1 is invalid, index 2 is
                    // checked first, then index 1 is removed, then index 0 is checked.
                    if (!customFeatures.getItems().get(i).isValid()) {
                        customFeatures.getItems().remove(i);
                    }
                }
                // When the callback is null, the filtered list is built and then discarded.
                if (callback != null) {
                    callback.onSuccess(customFeatures);
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });

        //If the language is unavailable, use "default"
        String language = LocaleUtil.getLanguageCode();
        if (StringHelper.isEmpty(language)) {
            language = "default";
        }
        // This request uses the 2014 namespace, while fetchCustomLinks uses the 2017 one.
        httpCallMyChart2017Service.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The arguments go in this order: the platform, then the language code (or "default").
        httpCallMyChart2017Service.callService("customFeatures", -1, new String[]{"Android", language});
    }

    /**
     * Calls the webservice that retrieves the list of custom links.
     * Hooks up the callback.
     *
     * @param callback The listener notified of the result
     */
    public static void fetchCustomLinks(final LinkListCallback callback) {
        CustomAsyncTask<String> httpCallMyChart2017Service = new CustomAsyncTask<>(new ResultCallback<String>() {

            @Override
            public void onSuccess(String responseString) {
                // Unlike fetchCustomFeatures, items are read under "Link" and nothing is filtered,
                // so invalid entries reach the callback.
                ResultSet<CustomFeature> customLinks = JsonUtil.fromJsonResultSet(responseString, "Link", CustomFeature.class);
                if (callback != null) {
                    callback.onSuccess(customLinks);
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });

        //If the language is unavailable, use "default"
        String language = LocaleUtil.getLanguageCode();
        if (StringHelper.isEmpty(language)) {
            language = "default";
        }
        httpCallMyChart2017Service.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        httpCallMyChart2017Service.callService("customLinks", -1, new String[]{"Android", language});
    }

    /**
     * Starts an asynchronous task to call and parse GetExtensibleLink
     */
    public static void callGetExtensibleLink(Context context, CustomFeature featureLink, IExtensibilityWebServiceListener listener, List<ExtensibilityContextEntry> contextEntries, OrganizationInfo orgInfo) {
        // The generated request is bound to the session's current patient context. The fdiIDType
        // and serverUniqueID parameters are always sent as empty strings.
        IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> wpPatientWebservice = GeneratedExtensibilityWebServiceAPI.getInstance().getExtensibleLink(Session.getPatientContext());
        wpPatientWebservice
            .addParameter("fdiID", featureLink.getFdiId())
            .addParameter("fdiIDType", "")
            .addParameter("serverUniqueID", "")
            .addParameter("FDIIDEncrypted", Boolean.toString(featureLink.isFdiFlag()));
        // A null list leaves out ContextDictionary entirely. An empty list still sends it with no
        // items. Entries keep their order and their encrypted flag.
        if (contextEntries != null)
        {
            ArrayList<ExtensibilityContextItem> contextItems = new ArrayList<>();
            for (ExtensibilityContextEntry entry : contextEntries) {
                contextItems.add(new ExtensibilityContextItem(entry.getType(), entry.getName(), entry.getValue(), entry.isEncrypted()));
            }
            wpPatientWebservice.addParameter("ContextDictionary", contextItems);
        }
        // The external org fields are sent only when the org is present, is marked external and
        // has a non-null id.
        if (orgInfo != null && orgInfo.isExternal() && orgInfo.getOrgId() != null) {
            wpPatientWebservice.addParameter("IsExternal", "true");
            wpPatientWebservice.addParameter("OrgID", orgInfo.getOrgId());
        }
        // Each optional feature string is added only when it is non-empty, so the server never
        // gets blank values for these keys.
        if (!StringHelper.isEmpty(featureLink.getFdiSource())) {
            wpPatientWebservice.addParameter("NowEncounterCSN", featureLink.getFdiSource());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiNote())) {
            wpPatientWebservice.addParameter("NowEncounterUCI", featureLink.getFdiNote());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiLabel())) {
            wpPatientWebservice.addParameter("DocumentID", featureLink.getFdiLabel());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiTarget())) {
            wpPatientWebservice.addParameter("ltkID", featureLink.getFdiTarget());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiRef())) {
            wpPatientWebservice.addParameter("ordID", featureLink.getFdiRef());
        }
        // Styling needs both a theme and a context, because SmartStyleModel.fromTheme reads
        // branded colors through the context.
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null && context != null) {
            wpPatientWebservice.addParameter("SmartStyleModel", SmartStyleModel.fromTheme(context, currentTheme));
        }
        // The same listener handles both completion and error, and it is registered before run
        // starts the request.
        wpPatientWebservice.onComplete(listener);
        wpPatientWebservice.onError(listener);
        wpPatientWebservice.run();
    }

    /**
     * Starts an asynchronous task to call and parse GetExtensibleLink
     */
    public static AsyncTask getExtensibleLinkTask(final Context context,
                                                  IWPPatient patient,
                                                  CustomFeature featureLink,
                                                  List<ExtensibilityContextEntry> contextEntries,
                                                  final ExtensibleLinkCallback callback,
                                                  OrganizationInfo orgInfo) {
        // The task resolves through the callback. The AsyncTask returned at the end is this same
        // object.
        CustomAsyncTask<String> httpCallMyChart2016Service = new CustomAsyncTask<>(new ResultCallback<String>() {

            @Override
            public void onSuccess(String responseString) {
                if (callback != null) {
                    // The response is parsed only when a callback exists to receive it.
                    GetExtensibleLinkResponse response = JsonUtil.fromJson(responseString, "GetExtensibleLinkResponse", GetExtensibleLinkResponse.class);
                    // An empty allowed-hosts value counts as a failure even though the HTTP call
                    // succeeded.
                    if (!StringHelper.isEmpty(response.getAllowedHosts())) {
                        callback.onGetExtensibleLink(response);
                    } else {
                        callback.onFailGetExtensibleLink(new ServiceError());
                    }
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                if (callback != null) {
                    callback.onFailGetExtensibleLink(error);
                }
            }
        });

        httpCallMyChart2016Service.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try {
            // The index is passed to callPatientService and also decides the function id prefix.
            int patientIndex = Session.getPatientIndex(patient);
            String functionId = "Extensibility/GetExtensibleLink";
            // When the index is -1, the function id becomes "-1/Extensibility/GetExtensibleLink".
            if(patientIndex == -1) {
                functionId = "-1/"+functionId;
            }
            String contentXml = buildExtensibleLinkRequestXml(context, featureLink, contextEntries, orgInfo);
            httpCallMyChart2016Service.callPatientService(functionId, contentXml, patientIndex);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailGetExtensibleLink(new ServiceError(e));
            }
        }
        return httpCallMyChart2016Service;
    }

    /**
     * Each map entry becomes a context entry with type "1", in the map's own iteration order. A
     * null or empty map passes null, so the SOAP body gets an empty ContextDictionary.
     */
    public static AsyncTask getExtensibleLinkTaskFromMap(Context context, IWPPatient patient, CustomFeature featureLink, Map<String, String> contextMap, ExtensibleLinkCallback callback, OrganizationInfo orgInfo) {
        List<ExtensibilityContextEntry> contextList = null;
        if (contextMap != null && !contextMap.isEmpty()) {
            contextList = new ArrayList<>();
            for (Map.Entry<String, String> entry : contextMap.entrySet()) {
                contextList.add(new ExtensibilityContextEntry("1", entry.getKey(), entry.getValue()));
            }
        }

        return getExtensibleLinkTask(context, patient, featureLink, contextList, callback, orgInfo);
    }

    /**
     * The element order is fixed: the id fields, ContextDictionary, the optional org fields,
     * FDIIDEncrypted, the optional feature strings, then the optional style block. Every startTag
     * is matched by its endTag before endDocument.
     */
    private static String buildExtensibleLinkRequestXml(Context context, CustomFeature featureLink, List<ExtensibilityContextEntry> contextEntries, OrganizationInfo orgInfo) throws IOException {
        SoapRequestBuilder soapBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        soapBuilder.startDocument();
        soapBuilder.startTag("GetExtensibleLinkRequest");
        soapBuilder.addElement("fdiID", featureLink.getFdiId());
        soapBuilder.addElement("fdiIDType", "");
        soapBuilder.addElement("serverUniqueID", "");
        // ContextDictionary is always written, even when contextEntries is null, unlike the web
        // service path which leaves it out.
        soapBuilder.startTag("ContextDictionary");
        if (contextEntries != null)
        {
            for (ExtensibilityContextEntry contextEntry : contextEntries)
            {
                soapBuilder.startTag("ContextItem");
                soapBuilder.addElement("Type", contextEntry.getType());
                soapBuilder.addElement("Name", contextEntry.getName());
                soapBuilder.addElement("Value", contextEntry.getValue());
                soapBuilder.addElement("IsEncrypted", Boolean.toString(contextEntry.isEncrypted()));
                soapBuilder.endTag("ContextItem");
            }
        }
        soapBuilder.endTag("ContextDictionary");

        // These are the same three conditions as the web service path, so both requests include or
        // leave out the org fields together.
        if (orgInfo != null && orgInfo.isExternal() && orgInfo.getOrgId() != null) {
            soapBuilder.addElement("IsExternal", "true");
            soapBuilder.addElement("OrgID", orgInfo.getOrgId());
        }

        soapBuilder.addElement("FDIIDEncrypted", Boolean.toString(featureLink.isFdiFlag()));
        if (!StringHelper.isEmpty(featureLink.getFdiSource())) {
            soapBuilder.addElement("NowEncounterCSN", featureLink.getFdiSource());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiNote())) {
            soapBuilder.addElement("NowEncounterUCI", featureLink.getFdiNote());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiLabel())) {
            soapBuilder.addElement("DocumentID", featureLink.getFdiLabel());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiTarget())) {
            soapBuilder.addElement("ltkID", featureLink.getFdiTarget());
        }
        if (!StringHelper.isEmpty(featureLink.getFdiRef())) {
            soapBuilder.addElement("ordID", featureLink.getFdiRef());
        }

        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null && context != null) {
            // Three colors come from the theme, and ColorHighlight and ColorSuccess both use the
            // positive background color. The backdrop, text color, sizes and fonts are fixed
            // literals.
            soapBuilder.startTag("SmartStyleProperties");
            soapBuilder.addElement("ColorBackground", formatColorHex(currentTheme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)));
            soapBuilder.addElement("ColorError", formatColorHex(currentTheme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)));
            soapBuilder.addElement("ColorHighlight", formatColorHex(currentTheme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            soapBuilder.addElement("ColorModalBackdrop", "#ffffff");
            soapBuilder.addElement("ColorSuccess", formatColorHex(currentTheme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            soapBuilder.addElement("ColorText", "#000000");
            soapBuilder.addElement("DimBorderRadius", "6px");
            soapBuilder.addElement("DimFontSize", "17px");
            soapBuilder.addElement("DimSpacingSize", "8px");
            soapBuilder.addElement("FontFamilyBody", "Source Sans Pro, Roboto");
            soapBuilder.addElement("FontFamilyHeading", "Source Sans Pro, Roboto");
            soapBuilder.endTag("SmartStyleProperties");
        }
        soapBuilder.endTag("GetExtensibleLinkRequest");

        soapBuilder.endDocument();
        // The result is the finished document as text, which getExtensibleLinkTask hands to
        // callPatientService as the request content.
        return soapBuilder.toString();
    }

    /**
     * Masks off the alpha byte and prints the RGB part as six uppercase hex digits with leading
     * zeros. For example, 0xFF3366CC gives "#3366CC" and 0x000000FF gives "#0000FF".
     */
    private static String formatColorHex(int colorValue) {
        return String.format("#%06X", 0xFFFFFF & colorValue);
    }

}
