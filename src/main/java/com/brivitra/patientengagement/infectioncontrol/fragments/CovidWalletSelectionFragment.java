/*
 * Lets a patient pick vaccination records, test result records or both, requests them from a web
 * service as a single health card string, writes that string to an internal cache file and offers
 * it through an ACTION_SEND chooser. newInstance packs every input into the argument Bundle.
 * onCreateView binds the views, borrows the page listener from a parent OnboardingHostFragment and
 * calls setupViews. Inside setupViews, readArguments must run first because the banner, card and
 * string steps all read the fields it fills. The export path runs onExportRequested,
 * requestWalletExport, onExportSucceeded and shareHealthCardExport, and onActivityResult ends
 * onboarding once the chooser returns anything but a cancel.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidWalletExportResponse;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.SelectableOptionCard;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;

/**
 * Fragment displays selection {@link SelectableOptionCard} cards for the user to indicate whether they wish to export their vaccination history, test result history, or both.
 * Selection of each card is treated as a checkbox - it is not required to select only one option
 * There is a primary export button. Once clicked the selected records are exported and shared through an ACTION_SEND chooser
 * In the case a user has both a vaccine and test result health record, they will be able to toggle selection on both cards
 */
public class CovidWalletSelectionFragment extends Fragment implements IOnboardingNavigationListener {
    /**
     * Bundle keys shared by newInstance and readArguments; both sides must use the same constant
     * or the value reads back as null.
     */
    private static final String KEY_AVAILABLE_HEALTH_CARDS = ".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS";
    private static final String KEY_VACCINE_ORG = ".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG";
    private static final String KEY_TEST_RESULT_ORG = ".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS";
    /**
     * Request code passed to startActivityForResult for the chooser and checked again in
     * onActivityResult to tell its result apart from others delivered to this fragment.
     */
    private static final int INFECTION_CONTROL_WALLET_EXPORT_REQUEST_CODE = 3205;
    /**
     * Passed to FileUtil.getFile on every export, and FileWriter opens the result without append
     * mode, so each write replaces the file's earlier content.
     */
    private static final String WALLET_INTERNAL_CACHE_FILENAME = "DigitalWalletExport.smart-health-card";
    /**
     * MIME type set on the ACTION_SEND intent, which limits the chooser to apps that declare they
     * accept this type.
     */
    private static final String HEALTH_CARD_MIME_TYPE = "application/smart-health-card";

    private TextView titleText;
    private TextView descriptionText;
    private TextView disclaimerText;

    private BannerCardView vaccinationsUnavailableBanner;
    private BannerCardView testResultsUnavailableBanner;

    private SelectableOptionCard vaccinationsCard;
    private SelectableOptionCard testResultsCard;

    private OnboardingNavigationControlView navigationControl;
    private FrameLayout loadingFrame;
    private View rootView;

    private PEOrganizationInfo vaccineOrgInfo;
    private PEOrganizationInfo testResultOrgInfo;
    private PatientContext patientContext;

    private IOnboardingPageFragmentListener pageListener;

    /**
     * These defaults hold only until readArguments runs; when arguments exist, getBoolean returns
     * false for a missing key, so an absent back flag hides the back button.
     */
    private boolean canGoBack = true;
    private boolean isLastPage = false;

    /**
     * Record kinds the patient has; a card only counts as an option when its kind is in this set
     * and its organization is non-null.
     */
    private HashSet<InfectionControlUtilities.HealthCardType> healthCardTypes;
    private InfectionControlStatus covidStatus;

    /**
     * Stores the patient context, navigation flags, available card kinds, both organizations and
     * the status in the arguments Bundle, which survives fragment re-creation and is read back by
     * readArguments. The two onboarding keys are literal strings and must match the ones used
     * there.
     */
    public static CovidWalletSelectionFragment newInstance(PatientContext patientContext, boolean canGoBack, boolean isLastPage, HashSet<InfectionControlUtilities.HealthCardType> availableHealthCardTypes, PEOrganizationInfo vaccineOrgInfo, PEOrganizationInfo testResultOrgInfo,
                                                           InfectionControlStatus status) {
        CovidWalletSelectionFragment fragment = new CovidWalletSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("Onboarding_PatientContext", patientContext);
        args.putBoolean("Onboarding_CanGoBack", canGoBack);
        args.putBoolean("Onboarding_IsLast", isLastPage);
        args.putSerializable(KEY_AVAILABLE_HEALTH_CARDS, availableHealthCardTypes);
        args.putParcelable(KEY_VACCINE_ORG, vaccineOrgInfo);
        args.putParcelable(KEY_TEST_RESULT_ORG, testResultOrgInfo);
        args.putSerializable(KEY_COVID_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.covid_onboarding_wallet_selection_fragment, container, false);

        titleText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_title);
        descriptionText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_text);
        disclaimerText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_personal_data_disclaimer);

        vaccinationsUnavailableBanner = rootView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_unavailable_banner);
        testResultsUnavailableBanner = rootView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_unavailable_banner);

        vaccinationsCard = rootView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_card);
        testResultsCard = rootView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_card);

        navigationControl = rootView.findViewById(R.id.covid_onboarding_wallet_selection_control);
        loadingFrame = rootView.findViewById(R.id.covid_onboarding_wallet_selection_loading_frame);

        // Takes the listener from an enclosing OnboardingHostFragment only when none was set
        // through setPageListener, so an explicitly set listener wins. Without either, the next,
        // back and finish calls become no-ops.
        if (pageListener == null && getParentFragment() instanceof OnboardingHostFragment) {
            setPageListener(((OnboardingHostFragment) getParentFragment()).getPageListener());
        }

        // Runs before the navigation setup because readArguments inside it fills patientContext,
        // isLastPage and canGoBack, which the following lines read.
        setupViews();

        navigationControl.setup(patientContext, this);
        navigationControl.setPrimaryButton(getPrimaryButtonType());
        if (isLastPage) {
            navigationControl.setNextTitle(getCloseButtonText());
        } else {
            navigationControl.setNextTitle(getNextButtonText());
        }
        if (!canGoBack) {
            navigationControl.hideBackButton();
        }
        // getExportButtonText is protected, so an override that returns blank text leaves the
        // action button hidden and export unreachable from this control.
        if (!StringUtils.isNullOrWhiteSpace(getExportButtonText())) {
            navigationControl.setActionTitle(getExportButtonText());
            navigationControl.showActionButton();
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //If the ShareSheet comes back with a result, it was a successful export and the user should move on
        if (requestCode == INFECTION_CONTROL_WALLET_EXPORT_REQUEST_CODE && resultCode != Activity.RESULT_CANCELED) {
            if (pageListener != null) {
                pageListener.finishOnboarding(true);
            }
        }
    }

    @Override
    public void onPageExit() {
        //Do nothing
        return;
    }

    @Override
    public void onNextClicked() {
        // On the last page the next button acts as close and finishes onboarding with false;
        // otherwise it advances to the next page. With no listener nothing happens.
        if (pageListener != null) {
            if (isLastPage) {
                pageListener.finishOnboarding(false);
            } else {
                pageListener.next();
            }
        }
    }

    @Override
    public void onNavigateBack() {
        if (pageListener != null) {
            pageListener.previous();
        }
    }

    @Override
    public void onExportRequested() {
        // The selection checks also require the option to exist, so a hidden card never counts.
        // With nothing selected, only a short toast is shown and no request is made.
        if (isVaccineSelected() || isTestResultSelected()) {
            requestWalletExport();
        } else {
            Toast.makeText(getContext(), getString(R.string.wp_infection_control_wallet_export_selection_no_options_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the vaccination and test result banners that apply to the wallet export, based on the banner types of the
     * patient's {@link InfectionControlStatus}. Only banners for specific cases are included, meaning some unavailable banners are not shown
     */
    public void updateBanners() {
        // Vaccination banners cover five states, but test result banners cover only the
        // organization-unsupported state. Any other value leaves that banner at the visibility the
        // layout gives it.
        InfectionControlStatus status = covidStatus;

        // The four reconciliation and availability vaccination cases all share this one export
        // description and differ only in title.
        String multipleOrgsUnreconciledDescription = getString(R.string.wp_infection_control_vaccination_banner_description_export);

        //We need to tailor the Unavailable banners for the wallet export and only implement the few cases that are meaningful
        switch (status.getVaccinationHealthCardBanner()) {
            case AllUnreconciledBanner:
                String wpInfectionControlVaccinationAllUnreconciledBannerTitle = getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                showUnavailableBanner(vaccinationsUnavailableBanner, wpInfectionControlVaccinationAllUnreconciledBannerTitle, multipleOrgsUnreconciledDescription);
                break;
            case SomeUnreconciledBanner:
                String wpInfectionControlVaccinationPartialUnreconciledBannerTitle = getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                showUnavailableBanner(vaccinationsUnavailableBanner, wpInfectionControlVaccinationPartialUnreconciledBannerTitle, multipleOrgsUnreconciledDescription);
                break;
            case AllUnavailableBanner:
                String wpInfectionControlVaccinationAllUnsupportedBannerTitle = getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                showUnavailableBanner(vaccinationsUnavailableBanner, wpInfectionControlVaccinationAllUnsupportedBannerTitle, multipleOrgsUnreconciledDescription);
                break;
            case SomeUnavailableBanner:
                String wpInfectionControlVaccinationPartialUnsupportedBannerTitle = getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                showUnavailableBanner(vaccinationsUnavailableBanner, wpInfectionControlVaccinationPartialUnsupportedBannerTitle, multipleOrgsUnreconciledDescription);
                break;
            // Fills the vaccine organization's name into the text; unlike the cases above, this
            // case reads vaccineOrgInfo.
            case OrgUnsupportedBanner:
                String wpInfectionControlWalletVaccinationExportUnavailableBannerText = getString(R.string.wp_infection_control_wallet_vaccination_export_unavailable_banner_text, vaccineOrgInfo.getOrganizationName());
                showInformationBanner(vaccinationsUnavailableBanner, wpInfectionControlWalletVaccinationExportUnavailableBannerText);
                break;
            default:
                break;
        }

        switch (status.getTestResultHealthCardBanner()) {
            case OrgUnsupportedBanner:
                String wpInfectionControlWalletTestResultExportUnavailableBannerText = getString(R.string.wp_infection_control_wallet_test_result_export_unavailable_banner_text, testResultOrgInfo.getOrganizationName());
                showInformationBanner(testResultsUnavailableBanner, wpInfectionControlWalletTestResultExportUnavailableBannerText);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the given banner with a title and description and shows it, styled with the theme of the
     * patient's organization when one is available
     *
     * @param unavailableBanner                   A {@link BannerCardView} to be populated with the given values
     * @param bannerTitle                         The banner title
     * @param multipleOrgsUnreconciledDescription The banner description
     */
    protected void showUnavailableBanner(BannerCardView unavailableBanner, String bannerTitle, String multipleOrgsUnreconciledDescription) {
        // Does nothing when the fragment has no context. Uses the organization theme from
        // patientContext, whereas showInformationBanner uses ContextProvider's current theme; a
        // null theme is passed on to setupUnavailableBanner as is.
        if (getContext() != null) {
            IPETheme currentTheme = null;
            if (patientContext != null && patientContext.getOrganization() != null) {
                currentTheme = patientContext.getOrganization().getTheme();
            }

            InfectionControlUtilities.setupUnavailableBanner(getContext(), unavailableBanner, bannerTitle, multipleOrgsUnreconciledDescription, currentTheme);
        }
    }

    /**
     * Shows the given banner as an information banner with the given text
     *
     * @param bannerView The {@link BannerCardView} to display
     * @param text       The text shown in the banner
     */
    private void showInformationBanner(BannerCardView bannerView, String text) {
        // Sets text, icon, accessibility text and information style first. Branded colors from the
        // current theme are applied afterwards, only when a theme exists, and the banner is made
        // visible last.
        bannerView.setTextAndIcon(text, ResourcesCompat.getDrawable(getResources(), R.drawable.information_circle_with_outline, null));
        bannerView.setupIconAx(getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));
        bannerView.setupInformationStyle();
        IPETheme currentTheme = ContextProvider.getCurrentTheme();

        if (currentTheme != null) {
            bannerView.setColors(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR), currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * True when at least one option is missing, including when both are. Example: vaccine
     * available and test result absent gives true, so both cards are disabled and the no-choice
     * description is shown.
     */
    private boolean isChoiceUnavailable() {
        return !hasVaccineOption() || !hasTestResultOption();
    }

    /**
     * Checks the option itself and not only the card state, because setupOptionCards toggles
     * hidden cards too.
     */
    private boolean isVaccineSelected() {
        return hasVaccineOption() && vaccinationsCard.isSelected();
    }

    private boolean isTestResultSelected() {
        return hasTestResultOption() && testResultsCard.isSelected();
    }

    /**
     * Evaluates the fragment arguments. Assumes the onboarding fragment arguments.
     */
    public void readArguments() {
        // Runs from setupViews during onCreateView, so every field set here is empty until the
        // view is first created. The casts assume the types newInstance stored; with no arguments,
        // all fields keep their defaults.
        Bundle args = this.getArguments();

        if (args != null) {
            this.patientContext = args.getParcelable("Onboarding_PatientContext");
            this.canGoBack = args.getBoolean("Onboarding_CanGoBack");
            this.isLastPage = args.getBoolean("Onboarding_IsLast");
            this.healthCardTypes = (HashSet<InfectionControlUtilities.HealthCardType>) args.getSerializable((KEY_AVAILABLE_HEALTH_CARDS));
            this.vaccineOrgInfo = args.getParcelable(KEY_VACCINE_ORG);
            this.testResultOrgInfo = args.getParcelable((KEY_TEST_RESULT_ORG));
            this.covidStatus = (InfectionControlStatus) args.getSerializable(KEY_COVID_STATUS);
        }
    }

    protected void setViewStrings() {
        //Strings
        titleText.setText(getString(R.string.wp_infection_control_wallet_export_selection_title));
        // Picks the description by whether both options are present; with one option or none, the
        // no-choice text is used.
        if (isChoiceUnavailable()) {
            descriptionText.setText(getString(R.string.wp_infection_control_wallet_export_selection_description_no_choice));
        } else {
            descriptionText.setText(getString(R.string.wp_infection_control_wallet_export_selection_description_choice));
        }
        disclaimerText.setText(getString(R.string.wp_infection_control_wallet_export_selection_personal_data_disclaimer));
        // Asks for a new layout pass because the three texts may change their heights.
        rootView.requestLayout();
    }

    //
    // Button Text
    //

    protected String getCloseButtonText() {
        // Used as the next button title only when isLastPage is set.
        return getResources().getString(R.string.wp_infection_control_wallet_export_selection_close_button);
    }

    protected String getNextButtonText() {
        return getString(com.brivitra.patientengagement.core.R.string.wp_core_onboarding_next);
    }

    //
    // Primary Button Type
    //
    protected OnboardingNavigationControlView.OnboardingNavButtonType getPrimaryButtonType() {
        // ACTION makes the export button the primary one on the navigation control.
        return OnboardingNavigationControlView.OnboardingNavButtonType.ACTION;
    }

    private void onVaccineCardClicked(View v) {
        vaccinationsCard.toggleSelection();
    }

    private void onTestResultCardClicked(View v) {
        testResultsCard.toggleSelection();
    }

    protected String getExportButtonText() {
        return getString(R.string.wp_infection_control_wallet_export_selection_export_button);
    }

    public void setPageListener(IOnboardingPageFragmentListener listener) {
        pageListener = listener;
    }

    /**
     * Hides cards whose option is missing, then fills and themes both cards. Click toggling is
     * wired only when both options exist; otherwise both cards are disabled.
     */
    public void setupOptionCards() {
        // We only want to shows cards that we are able to service (eg. org is supported) so we will
        // remove ones from the layout when they are not needed so that the larger card will shrink.

        if (!hasVaccineOption()) {
            vaccinationsCard.setVisibility(View.GONE);
        }

        if (!hasTestResultOption()) {
            testResultsCard.setVisibility(View.GONE);
        }

        String vaccinationsTitle = getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_title);
        String vaccinationsSubText = getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_subtext);

        vaccinationsCard.setContent(vaccinationsTitle, vaccinationsSubText, ResourcesCompat.getDrawable(getResources(), R.drawable.syringe, null));

        String testResultsTitle = getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_title);
        String testResultsSubText = getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_subtext);

        testResultsCard.setContent(testResultsTitle, testResultsSubText, ResourcesCompat.getDrawable(getResources(), R.drawable.status_test_result, null));
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null) {
            vaccinationsCard.applyTheme(currentTheme);
            testResultsCard.applyTheme(currentTheme);
        }

        // Example: with both options present, taps flip each card independently, like checkboxes.
        // With one option, the lone visible card cannot be changed by tapping.
        if (!isChoiceUnavailable()) {
            vaccinationsCard.setOnClickListener(this::onVaccineCardClicked);
            testResultsCard.setOnClickListener(this::onTestResultCardClicked);
        } else {
            vaccinationsCard.disableSelection();
            testResultsCard.disableSelection();
        }

        // Each card is toggled once here to set its starting selection. Hidden cards are flipped
        // too, but isVaccineSelected and isTestResultSelected ignore them through the option
        // checks.
        vaccinationsCard.toggleSelection();
        testResultsCard.toggleSelection();
    }

    public void setupViews() {
        // Order matters: readArguments fills the fields, updateBanners and setupOptionCards read
        // them, setViewStrings depends on the option checks, and applyTheme styles the result
        // last.
        readArguments();
        updateBanners();
        setupOptionCards();
        setViewStrings();
        applyTheme();
    }

    protected void applyTheme() {
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        // With no current theme, the layout's own colors stay.
        if (currentTheme == null) {
            return;
        }
        rootView.setBackgroundColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        titleText.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        // Styles the action button, which carries the export title set in onCreateView.
        navigationControl.setActionButtonStyle(ButtonPriority.SECONDARY, ButtonTone.POSITIVE);
    }

    private void requestWalletExport() {
        // The loading frame stays visible until either the complete listener or the error listener
        // hides it.
        showLoading();

        PEOrganizationInfo vaccinationOrg = null;
        PEOrganizationInfo testResultOrg = null;

        // An unselected kind is sent as false with a null id, so the request carries only the
        // selected organizations. Example: with only test results selected, the request gets false
        // and null for vaccination and the test organization's flag and id.
        boolean isVaccinationOrgExternal = false;
        String vaccinationOrgId = null;

        boolean isTestResultOrgExternal = false;
        String testResultOrgId = null;
        if (isVaccineSelected()) {
            vaccinationOrg = vaccineOrgInfo;

            isVaccinationOrgExternal = vaccinationOrg.isExternal();
            vaccinationOrgId = vaccinationOrg.getOrganizationID();
        }

        if (isTestResultSelected()) {
            testResultOrg = testResultOrgInfo;

            isTestResultOrgExternal = testResultOrg.isExternal();
            testResultOrgId = testResultOrg.getOrganizationID();
        }

        WebService service = CovidWalletExportResponse.createWalletExportRequest(patientContext, isVaccinationOrgExternal, vaccinationOrgId, isTestResultOrgExternal, testResultOrgId);
        // The cast fixes the listener's response type to CovidWalletExportResponse. The error
        // listener shows a toast instead of sharing.
        service.setCompleteListener((OnWebServiceCompleteListener<CovidWalletExportResponse>) this::onExportSucceeded);
        service.setErrorListener(this::onWalletExportFailed);
        service.run();
    }

    private void onExportSucceeded(CovidWalletExportResponse response) {
        // Loading is hidden before the file write, so a write failure shows only its own toast.
        hideLoading();
        shareHealthCardExport(getContext(), response.getHealthCard());
    }

    private void onWalletExportFailed(WebServiceFailedException exception) {
        Toast.makeText(getContext(), getString(R.string.wp_infection_control_wallet_export_failed), Toast.LENGTH_SHORT).show();

        hideLoading();
    }

    private void shareHealthCardExport(Context ctx, String healthCard) {
        // Returns without writing if the view was never created.
        if (rootView == null) {
            return;
        }
        File exportDirectory = FileUtil.getFile(ctx, FileUtil.FileType.MYCHART_INTERNAL_CACHE, WALLET_INTERNAL_CACHE_FILENAME);
        try {
            // FileWriter without append mode replaces any earlier export in the same file. On
            // IOException a toast is shown and no chooser opens.
            FileWriter fw = new FileWriter(exportDirectory.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(healthCard);
            bw.close();

        } catch (IOException e) {
            Toast.makeText(ctx, ctx.getString(R.string.wp_infection_control_wallet_export_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shares a FileProvider content URI rather than the file path; the read grant flag lets
        // the chosen app open it.
        Uri uri = FileProvider.getUriForFile(ctx, FileUtil.getFileProviderAuthority(ctx), exportDirectory);
        Intent shareSheetIntent = new Intent();
        shareSheetIntent.setAction(Intent.ACTION_SEND);
        shareSheetIntent.setType(HEALTH_CARD_MIME_TYPE);
        shareSheetIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareSheetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareSheetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(shareSheetIntent, ctx.getString(R.string.wp_infection_control_wallet_export_chooser_title));

        // Launched for a result so that onActivityResult can end onboarding once the chooser
        // returns.
        startActivityForResult(chooserIntent, INFECTION_CONTROL_WALLET_EXPORT_REQUEST_CODE);
    }


    private boolean hasVaccineOption() {
        // An option exists only when its kind is listed and its organization is known.
        // requestWalletExport relies on this check before reading the organization's flag and id.
        return this.healthCardTypes.contains(InfectionControlUtilities.HealthCardType.VACCINE) && vaccineOrgInfo != null;
    }

    private boolean hasTestResultOption() {
        return healthCardTypes.contains(InfectionControlUtilities.HealthCardType.TEST_RESULT) && testResultOrgInfo != null;
    }

    /**
     * Shown at the start of requestWalletExport and hidden by either web service listener.
     */
    private void showLoading() {
        loadingFrame.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingFrame.setVisibility(View.GONE);
    }
}
