/*
 * Builds the patient's COVID-19 status screen and handles every action it offers. The fragment
 * observes CovidStatusViewModel, and each new status rebuilds the content: the vaccination line,
 * its links, the test and screening rows and the help link, or an error line when the status is
 * null. Actions read the last status kept in covidStatus and open other screens through deep
 * links, the test result detail intent or the component host. Returning from the questionnaire
 * triggers a refresh. The vaccine record is requested again until the server finishes generating
 * it, then written to the cache and shown as a PDF.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPDFDocumentStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPdfResponse;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PreviousScreeningSubmission;
import com.brivitra.patientengagement.infectioncontrol.models.ResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.VaccinePdfInfo;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusStrings;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;
import com.brivitra.patientengagement.infectioncontrol.views.ScreeningStatusDetailRow;
import com.brivitra.patientengagement.infectioncontrol.views.TestStatusDetailRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The patient's COVID-19 status: the vaccination line, the test and screening rows with their details, and the links
 * to what they lead to (vaccine history and record, health wallet, test results, the screening questionnaire, help).
 */
public class CovidStatusFragment extends Fragment implements InfectionControlActions {
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_TITLE = ".infectioncontrol.CovidStatusFragment.KEY_TITLE";
    /**
     * The same cache file name is used on every download, so each new record replaces the previous
     * one.
     */
    private static final String VACCINE_RECORD_FILENAME = "CovidVaccineRecord.pdf";
    /**
     * Delay between requests while the PDF is still being generated. If the record is ready five
     * seconds after the first call, the retries at about 2 s and 4 s still see it generating and
     * the one at about 6 s gets it, ignoring request time.
     */
    private static final long PDF_GENERATION_RETRY_MILLIS = 2000;

    private PatientContext patientContext;
    private CovidStatusViewModel statusViewModel;
    /**
     * Last status delivered by the view model; the action handlers read it, so they expect
     * onStatusUpdated to have run with a non-null status.
     */
    private InfectionControlStatus covidStatus;
    private LinearLayout content;
    private TextView errorText;
    /**
     * Set when the questionnaire is opened and cleared on the next onResume, so each visit leads
     * to one refresh.
     */
    private boolean refreshOnResume;

    public static CovidStatusFragment newInstance(PatientContext patientContext, String title) {
        CovidStatusFragment fragment = new CovidStatusFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
        Context context = inflater.getContext();
        // 16 dp in pixels, truncated: 40 px on a screen with density 2.5.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView titleText = new TextView(context);
        titleText.setTextAppearance(android.R.style.TextAppearance_Large);
        titleText.setText(requireArguments().getString(KEY_TITLE));
        root.addView(titleText);
        errorText = new TextView(context);
        errorText.setVisibility(View.GONE);
        root.addView(errorText);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        // The whole column, including the title and error line, scrolls as one.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(root);
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host also shows the title when it implements IComponentHost; the in-page title is
        // set either way.
        IComponentHost host = getComponentHost();
        if (host != null) {
            host.setComponentTitle(requireArguments().getString(KEY_TITLE));
        }
        // The view model is scoped to this fragment, and observing with the view lifecycle owner
        // stops updates once the view is destroyed, so content and errorText are only touched
        // while they exist.
        statusViewModel = new ViewModelProvider(this).get(CovidStatusViewModel.class);
        statusViewModel.getStatus(patientContext).observe(getViewLifecycleOwner(), this::onStatusUpdated);
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the screening questionnaire: its answers change the status
        if (refreshOnResume) {
            refreshOnResume = false;
            onStatusRefreshRequested();
        }
    }

    private IComponentHost getComponentHost() {
        // Same lookup order as the bottom sheet: the parent fragment first, then the activity,
        // else null.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        }
        return getActivity() instanceof IComponentHost ? (IComponentHost) getActivity() : null;
    }

    private void addLink(int textRes, View.OnClickListener onClick) {
        TextView link = new TextView(content.getContext());
        link.setText(textRes);
        // 12 dp above and below each link, converted to pixels.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        link.setPadding(0, padding, 0, padding);
        // Reads the organization's theme; when the theme is null the link keeps the default text
        // color.
        IPETheme theme = patientContext.getOrganization().getTheme();
        if (theme != null) {
            link.setTextColor(theme.getBrandedColor(link.getContext(), IPETheme.BrandedColor.LINK_COLOR));
        }
        link.setOnClickListener(onClick);
        content.addView(link);
    }

    @Override
    public void onStatusUpdated(InfectionControlStatus status) {
        covidStatus = status;
        // Everything below the error line is rebuilt on each update, so rows and links from an
        // older status do not stay behind.
        content.removeAllViews();
        // A null status means loading failed: the content stays empty and the error line shows
        // until a later non-null status hides it.
        if (status == null) {
            errorText.setText(R.string.wp_infection_control_prelogin_covid_general_loading_error);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.GONE);
        Context context = content.getContext();
        IPETheme theme = patientContext.getOrganization().getTheme();

        String vaccineText = CovidStatusStrings.getVaccineStatusText(context, status.getVaccineStatus(), status.getVaccineDosesAdministered(), true);
        // A null vaccine text hides the whole vaccination block, including the history and record
        // links.
        if (vaccineText != null) {
            TextView vaccineLine = new TextView(context);
            vaccineLine.setTextAppearance(android.R.style.TextAppearance_Medium);
            vaccineLine.setText(vaccineText);
            content.addView(vaccineLine);
            addLink(R.string.wp_infection_control_covid_status_vaccine_history, v -> onVaccineHistoryRequested());
            if (status.canDownloadPdf()) {
                addLink(R.string.wp_infection_control_covid_status_vaccine_record, v -> onDocumentDownloadRequested());
            }
        }
        // The utility decides from the status and patient context whether the wallet link appears.
        if (InfectionControlUtilities.shouldShowBarcodes(status, patientContext)) {
            addLink(R.string.wp_infection_control_wallet_export_title, v -> onHealthWalletRequested());
        }

        TestStatusDetailRow testRow = new TestStatusDetailRow(context, patientContext, this, false);
        testRow.bindSummary(status, theme);
        content.addView(testRow);
        // The test results link needs the patient to hold the LABS security point; the test row
        // above is shown either way.
        if (patientContext.getPatient() != null && patientContext.getPatient().hasSecurityPoint("LABS")) {
            addLink(R.string.wp_infection_control_covid_status_test_results, v -> onTestResultsRequested());
        }

        ScreeningStatusDetailRow screeningRow = new ScreeningStatusDetailRow(context, patientContext, this, false);
        screeningRow.setStatus(status, theme);
        content.addView(screeningRow);
        // The questionnaire link appears only when the status carries a screening address, which
        // onQuestionnaireRequested then opens.
        if (status.hasScreeningEpicHttp()) {
            addLink(R.string.wp_infection_control_covid_status_take_screening, v -> onQuestionnaireRequested());
        }

        // Help is offered only when there is at least one resource link, so onHelpRequested has a
        // list to show.
        if (status.getResourceLinks() != null && !status.getResourceLinks().isEmpty()) {
            addLink(R.string.wp_infection_control_covid_links_header, v -> onHelpRequested());
        }
    }

    @Override
    public void onStatusRefreshRequested() {
        // The view model reloads, and the new status reaches onStatusUpdated through the observer
        // registered in onViewCreated.
        statusViewModel.refreshStatus(patientContext);
    }

    /**
     * Opens the deep link for the patient of this status.
     */
    private void launchDeepLink(String url) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // When no deep link component is registered, the call does nothing.
        if (deepLinkComponentAPI != null) {
            Map<DeepLinkParam, Object> args = new HashMap<>();
            // The patient's getWPRID value is passed only when there is a patient; the
            // SwitchPersonContext option is set in every case.
            if (patientContext.getPatient() != null) {
                args.put(DeepLinkParam.WprId, patientContext.getPatient().getWPRID());
            }
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            deepLinkComponentAPI.launchDeepLink(requireContext(), url, args, options);
        }
    }

    private void launchFeature(DeepLinkFeatureIdentifier feature) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            // Resolves the feature to its URL with no extra parameters, then opens it through
            // launchDeepLink so the patient arguments are added the same way.
            launchDeepLink(deepLinkComponentAPI.getFeatureDeepLink(feature, null).getUrl());
        }
    }

    @Override
    public void onQuestionnaireRequested() {
        // Set before launching, so the flag is already true when this fragment next resumes.
        refreshOnResume = true;
        launchDeepLink(covidStatus.getScreeningEpicHttp());
    }

    @Override
    public void onScreeningSubmissionSelected(PreviousScreeningSubmission previousScreeningSubmission) {
        launchDeepLink(previousScreeningSubmission.getScreeningEpicHttp());
    }

    @Override
    public void onVaccineHistoryRequested() {
        launchFeature(DeepLinkFeatureIdentifier.IMMUNIZATIONS2);
    }

    @Override
    public void onTestResultsRequested() {
        launchFeature(DeepLinkFeatureIdentifier.TEST_RESULTS2);
    }

    @Override
    public void onTestResultSelected(CovidTestResult covidTestResult) {
        ITestResultDetailComponentAPI testResultDetailAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        if (testResultDetailAPI != null) {
            // The test name fills both the title and the name arguments; when the API returns a
            // null intent, nothing is opened.
            Intent intent = testResultDetailAPI.createTestResultDetailIntent(patientContext, null, requireContext(), covidTestResult.getOrderId(),
                    covidTestResult.getTestName(), covidTestResult.getOrganization(), null, covidTestResult.getTestName(), false);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDocumentDownloadRequested() {
        PEOrganizationInfo organization = covidStatus.getOrganizationInfo();
        // The request uses the organization of the status itself, with its external flag and ID.
        WebService<CovidPdfResponse> request = CovidPdfResponse.createPdfRequest(patientContext, organization.isExternal(), organization.getOrganizationID());
        request.setCompleteListener(this::onVaccineRecordLoaded);
        request.setErrorListener(exception -> showVaccineRecordError());
        request.run();
    }

    private void onVaccineRecordLoaded(CovidPdfResponse response) {
        // The new PDF info is stored on the current status before it is checked, so later reads
        // see the latest document state.
        covidStatus.setVaccinePdfInfo(response.getVaccinePdfInfo());
        VaccinePdfInfo pdfInfo = covidStatus.getVaccinePdfInfo();
        if (pdfInfo.getDocumentStatus() == CovidPDFDocumentStatus.GeneratingDocument) {
            // Still generating: the whole request is sent again after PDF_GENERATION_RETRY_MILLIS,
            // posted to the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(this::onDocumentDownloadRequested, PDF_GENERATION_RETRY_MILLIS);
            return;
        }
        IComponentHost host = getComponentHost();
        // Any other document status, missing PDF data, or no host to show the viewer counts as a
        // failure and shows the error toast.
        if (pdfInfo.getDocumentStatus() != CovidPDFDocumentStatus.DocumentGenerated || response.getPdfData() == null || host == null) {
            showVaccineRecordError();
            return;
        }
        File file = FileUtil.getFile(requireContext(), FileUtil.FileType.MYCHART_INTERNAL_CACHE, VACCINE_RECORD_FILENAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The PDF arrives Base64-encoded; it is decoded in one piece and written over the
            // cache file, since FileOutputStream truncates it.
            out.write(Base64.decode(response.getPdfData(), Base64.DEFAULT));
        } catch (IOException e) {
            showVaccineRecordError();
            return;
        }
        // The viewer opens the file by its file URI in a new workflow, titled with the vaccine
        // record string.
        host.launchComponentFragment(PdfFragment.newInstance(Uri.fromFile(file), getString(R.string.wp_infection_control_covid_status_vaccine_record), true),
                NavigationType.NEW_WORKFLOW);
    }

    private void showVaccineRecordError() {
        // The toast needs a context, so an error that arrives after detach is dropped without a
        // message.
        if (getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.wp_infection_control_covid_status_vaccine_record_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHelpRequested() {
        // Names and URLs share indexes, so the tapped position picks the matching link, whose URL
        // is opened with ACTION_VIEW.
        List<ResourceLink> links = covidStatus.getResourceLinks();
        String[] names = new String[links.size()];
        for (int i = 0; i < links.size(); i++) {
            names[i] = links.get(i).getName();
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wp_infection_control_covid_links_header)
                .setItems(names, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(which).getUrl()))))
                .show();
    }

    @Override
    public void onHealthWalletRequested() {
        IComponentHost host = getComponentHost();
        // Opens the wallet export onboarding for the current status through the host; without a
        // host nothing happens.
        if (host != null) {
            host.launchComponentFragment(WalletExportOnboardingHostFragment.newInstance(patientContext, covidStatus), NavigationType.NEW_WORKFLOW);
        }
    }
}
