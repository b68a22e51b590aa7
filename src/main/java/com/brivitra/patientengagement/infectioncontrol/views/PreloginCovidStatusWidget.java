/*
 * Shows one patient's COVID status in a widget that switches between a loading view, an error
 * message and a content view according to the model's loading status. bind must be called first:
 * it stores its arguments, registers a resume observer, inflates the views, and then either reuses
 * the supplied model or creates a new PreloginCovidStatusModel. Every model change goes through
 * refreshFromLoadingStatus, which on success binds the vaccine or testing summary and shows a
 * barcode button when it is allowed. If the model reports a timed-out user when a details or
 * barcode tap arrives, the widget remembers the request, retries the model, and opens the sheet
 * after the next successful load.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidBarcodeBottomSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidBottomSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusStrings;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

public class PreloginCovidStatusWidget extends FrameLayout implements LiveModel.ILiveModelHolder {

    /**
     * These five fields are assigned only in bind. The model may arrive null, in which case
     * loadModel creates it.
     */
    private LifecycleOwner lifecycleOwner;
    private CovidStatusViewModel statusConfig;
    private IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;
    private PreloginCovidStatusModel model;
    private IPETheme theme;


    private ViewGroup rootView;
    private ViewGroup contentView;
    private View loadingView;
    private TextView loadingMessage;
    private TextView errorText;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView nameText;
    private CoreButton showDetailsButton;
    private CoreButton showBarcodesButton;

    /**
     * Each flag is set when a sheet was requested while the user was timed out, and is cleared in
     * showLoadedStatus. If both are set, the details sheet opens first and the barcode flag waits
     * for a later successful load.
     */
    private boolean pendingDetailsSheet;
    private boolean pendingBarcodeSheet;

    /**
     * The constructors only pass through to FrameLayout. No child views exist until bind calls
     * initViews.
     */
    public PreloginCovidStatusWidget(Context context) {
        super(context);
    }

    public PreloginCovidStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreloginCovidStatusWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The null checks let this run before initViews has inflated anything. The loading message is
     * written again on every call.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            loadingMessage.setText(getContext().getString(R.string.wp_infection_control_prelogin_covid_loading_text));
        }
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        if (errorText != null) {
            errorText.setVisibility(GONE);
        }
    }

    private void showGeneralError() {
        showError(getContext().getString(R.string.wp_infection_control_prelogin_covid_general_loading_error));
    }

    /**
     * Needs the inflated views, so bind must have run. Loading and content are hidden so that only
     * the message is visible.
     */
    private void showError(String message) {
        errorText.setText(message);
        loadingView.setVisibility(GONE);
        contentView.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
    }

    /**
     * One listener serves both paths, so every later status change re-renders through
     * refreshFromLoadingStatus. A supplied model may already hold a result, so it is rendered at
     * once. A new model starts from the loading view and receives the listener through its
     * constructor.
     */
    private void loadModel() {
        PreloginCovidStatusModel.ChangeListener listener = new PreloginCovidStatusModel.ChangeListener() {
            @Override
            public void onStatusChanged() {
                refreshFromLoadingStatus();
            }
        };
        if (model != null) {
            model.setChangeListener(listener);
            refreshFromLoadingStatus();
        } else {
            showLoading();
            model = new PreloginCovidStatusModel(getContext(), lifecycleOwner,
                    statusConfig, phonebookEntry, theme, listener);
        }
    }

    private void initViews() {
        // Because this widget is passed as the root, the layout is attached to it and the returned
        // root is the widget itself.
        rootView = (ViewGroup) inflate(getContext(), R.layout.prelogin_covid_fragment, this);
        loadingView = rootView.findViewById(R.id.wp_covid_status_loadingview);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);
        contentView = rootView.findViewById(R.id.wp_prelogin_covid_status_content);
        statusIcon = rootView.findViewById(R.id.wp_prelogin_covid_status_icon);
        statusText = rootView.findViewById(R.id.wp_prelogin_covid_status_text);
        nameText = rootView.findViewById(R.id.wp_prelogin_covid_name_text);
        showDetailsButton = rootView.findViewById(R.id.wp_prelogin_covid_show_details_button);
        showBarcodesButton = rootView.findViewById(R.id.wp_prelogin_covid_show_barcodes_button);
        errorText = rootView.findViewById(R.id.wp_prelogin_covid_status_errortext);
        showLoading();
        // Only the details button gets a click handler here. The barcode handler is attached in
        // showLoadedStatus, and only when barcodes qualify.
        showDetailsButton.setOnClickListener(this::onDetailsClicked);
        showDetailsButton.setThemeOverride(theme);
        showBarcodesButton.setThemeOverride(theme);
    }

    private void onDetailsClicked(View v) {
        showDetailsSheet();
    }

    private void onBarcodesClicked(View v) {
        showBarcodeSheet();
    }

    private void setBarcodeClickListener() {
        showBarcodesButton.setOnClickListener(this::onBarcodesClicked);
    }

    /**
     * Chooses between a vaccine summary and a testing summary, fills in the name line, and sets
     * the icon, text and colour.
     */
    private void bindStatus(InfectionControlStatus status, PatientContext context) {
        nameText.setText(getResources().getString(R.string.wp_infection_control_prelogin_covid_primary_text, status.getPatientDisplayName()));

        boolean vaccineError;
        boolean testingError;
        switch (status.getVaccineStatus()) {
            case Completed:
            case InProgress:
                vaccineError = false;
                break;
            default:
                vaccineError = true;
                break;
        }
        switch (status.getTestingStatus()) {
            case Pending:
            case NotDetected:
            case Detected:
                testingError = false;
                break;
            default:
                testingError = true;
                break;
        }
        // The vaccine branch runs when the vaccine status is Completed or InProgress, or when the
        // testing status is outside Pending, NotDetected and Detected. For example, InProgress
        // with Detected shows vaccine text. Any other vaccine value combined with Detected shows
        // testing text.
        if (!vaccineError || testingError) {
            IPEOrganization org = context.getOrganization();
            if (org != null &&
                    org.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) &&
                    status.hasUnreconciledVaccines()) {
                // The syringe warning icon appears only when the organization exists, has vaccine
                // reconciliation enabled, and the status reports unreconciled vaccines.
                statusIcon.setImageResource(R.drawable.syringe_emblem_yield);
                statusIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
            }
            // This runs after the warning icon, so a green-light Completed status replaces the
            // syringe icon with the check icon.
            if (status.getVaccineStatus() == CovidVaccineStatus.Completed && status.showVaccineGreenLight()) {
                statusIcon.setImageResource(R.drawable.wp_icon_circle_check);
                statusText.setTextColor(InfectionControlUtilities.SUCCESS_COLOR);
            }
            String vaccineStatusText = CovidStatusStrings.getVaccineStatusText(getContext(), status.getVaccineStatus(), status.getVaccineDosesAdministered(), true);
            // A null string means the status has no displayable text, so the general error is
            // shown and the name line already set is left as is.
            if (vaccineStatusText == null) {
                showGeneralError();
                return;
            }
            statusText.setText(vaccineStatusText);
        } else {
            // De-emphasis needs both the flag and a positive day count. With a day count of 0, a
            // Detected result still gets the critical icon and the alert colour.
            boolean shouldDeemphasize = status.shouldDeemphasizeMostRecentResult() && status.getDaysToEmphasizeMostRecentResult() > 0;
            if (status.getTestingStatus() == CovidTestingStatus.Detected && !shouldDeemphasize) {
                statusIcon.setImageResource(R.drawable.beakerwithcritical_emblem);
                statusText.setTextColor(InfectionControlUtilities.ALERT_COLOR);
            } else {
                statusIcon.setImageResource(R.drawable.beaker_emblem);
            }
            String testStatusText = CovidStatusStrings.getTestingStatusText(getContext(), status.getTestingStatus(), shouldDeemphasize);
            if (testStatusText == null) {
                showGeneralError();
                return;
            }
            statusText.setText(testStatusText);
        }
    }

    /**
     * Does nothing until the model has a patient context. On timeout it records the request, shows
     * loading and retries, and showLoadedStatus calls this again after success. The sheet is shown
     * only when the widget's context is a FragmentActivity.
     */
    private void showBarcodeSheet() {
        if (model != null && model.getPatientContext() != null) {
            if (model.isUserTimedOut()) {
                pendingBarcodeSheet = true;
                showLoading();
                model.retry();
                return;
            }
            DialogFragment bottomSheet =
                    CovidBarcodeBottomSheetFragment.newInstance(model.getCovidStatus(), model.getPatientContext());
            FragmentManager manager = null;
            if (getContext() instanceof FragmentActivity) {
                manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            }
            if (manager != null) {
                bottomSheet.show(manager, "covidBarcodeBottomSheet");
            }
        }
    }

    /**
     * Follows the same timeout and host rules as showBarcodeSheet, using the details flag and the
     * details bottom sheet.
     */
    private void showDetailsSheet() {
        if (model != null && model.getPatientContext() != null) {
            if (model.isUserTimedOut()) {
                pendingDetailsSheet = true;
                showLoading();
                model.retry();
                return;
            }
            DialogFragment detailsSheet =
                    CovidBottomSheetFragment.newInstance(model.getCovidStatus(), model.getPatientContext(), true);
            FragmentManager manager = null;
            if (getContext() instanceof FragmentActivity) {
                manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            }
            if (manager != null) {
                detailsSheet.show(manager, "covidBottomSheet");
            }
        }
    }

    private void refreshFromLoadingStatus() {
        if (model == null) {
            return;
        }
        // LOADING and UNSPECIFIED both show the loading view. Any status not listed falls back to
        // the general error.
        switch (model.getLoadingStatus()) {
            case FAILURE:
                String errorMessage;
                // A blank model message, such as only spaces, counts as missing and gives the
                // general error text.
                if (!StringUtils.isNullOrWhiteSpace(model.getErrorMessage())) {
                    errorMessage = model.getErrorMessage();
                    showError(errorMessage);
                } else {
                    showGeneralError();
                }
                break;
            case SUCCESS:
                showLoadedStatus();
                break;
            case LOADING:
            case UNSPECIFIED:
                showLoading();
                break;
            default:
                showGeneralError();
                break;
        }
    }

    private void showLoadedStatus() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (errorText != null) {
            errorText.setVisibility(GONE);
        }
        if (model != null && model.getCovidStatus() != null) {
            InfectionControlStatus status = model.getCovidStatus();
            // The button is hidden first so that a reload which no longer qualifies does not keep
            // it visible. Showing it again re-attaches the listener, which replaces the earlier
            // one.
            showBarcodesButton.setVisibility(GONE);
            if (model.getPatientContext() != null && InfectionControlUtilities.shouldShowBarcodes(status, model.getPatientContext())) {
                setBarcodeClickListener();
                showBarcodesButton.setVisibility(VISIBLE);
            }
            bindStatus(status, model.getPatientContext());
            contentView.setVisibility(VISIBLE);
            // Each flag is cleared before the sheet call, so a user who is still timed out can set
            // it again inside that call.
            if (pendingDetailsSheet) {
                pendingDetailsSheet = false;
                showDetailsSheet();
            } else if (pendingBarcodeSheet) {
                pendingBarcodeSheet = false;
                showBarcodeSheet();
            }
        } else {
            showGeneralError();
        }
    }

    /**
     * Each call adds another observer. On every resume, the model is retried only after a status
     * has loaded and only when the Authentication component reports no current restricted-access
     * session. Nothing is registered without a lifecycle owner.
     */
    public void registerLifecycleReload() {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void reloadCovidStatusIfNecessary() {
                    if (model != null && model.getCovidStatus() != null) {
                        IAuthenticationComponentAPI authApi =
                                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                        if (authApi != null && !authApi.hasCurrentRestrictedAccessSession()) {
                            model.retry();
                        }
                    }
                }
            });
        }
    }

    /**
     * The order matters: the views must exist before loadModel, because a supplied model is
     * rendered immediately.
     */
    public void bind(LifecycleOwner lifecycleOwner, CovidStatusViewModel statusConfig,
                     IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                     IPETheme theme, PreloginCovidStatusModel model) {
        this.lifecycleOwner = lifecycleOwner;
        this.statusConfig = statusConfig;
        this.phonebookEntry = phonebookEntry;
        this.theme = theme;
        this.model = model;
        registerLifecycleReload();
        initViews();
        loadModel();
    }

    /**
     * Returns null until bind supplies or creates a model.
     */
    @Override
    public LiveModel getLiveModel() { return model; }
}
