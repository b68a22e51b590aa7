/*
 * Builds the expanded detail under a test status row: the latest test's name, status, collected
 * and resulted dates and performing organization, plus a list of earlier resulted tests. The
 * owning row first calls isSubtextHidden and, when it is false, constructs this view and calls
 * bind. bind stores the summary that bindResult and bindHistory later read, then decides which
 * sections to hide. The details link and history rows pass a result back to the
 * InfectionControlActions listener, and the all-results button opens a deep link through the
 * component API.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusStrings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subtext view within the TestStatusDetailRow that shows the test name, status, date
 * collected/resulted, performing organization, link to full details, and link to all test results past
 * and present.
 */
public class TestResultSubtext extends LinearLayout {
    /**
     * Read by bindHistory and openTestResultsLink for the current patient; only the constructor
     * taking a PatientContext sets it.
     */
    private PatientContext patientContext;
    private TextView resultsHeader;
    private TextView subtextView;
    private LinearLayout testDetailsContainer;
    private TextView testNameText;
    private TextView statusText;
    private TextView collectedLabel;
    private TextView collectedText;
    private TextView resultedLabel;
    private TextView resultedText;
    private TextView performedText;
    private LinearLayout fullDetailsLink;
    private TextView fullDetailsLinkText;
    private ImageView fullDetailsLinkIcon;
    private LinearLayout hxResultsContainer;
    private TextView hxResultsHeader;
    private LinearLayout hxResultsList;
    private TextView hxResultsDisclaimer;
    private View disclaimerDivider;
    private LinearLayout allResultsButton;
    private ImageView allResultsButtonImage;
    private TextView allResultsButtonText;
    /**
     * Receives selected results; when null, the full-details link is hidden and history rows get
     * no click handler.
     */
    private InfectionControlActions listener;
    /**
     * Set by bind before bindResult and bindHistory run, since both read it.
     */
    private InfectionControlStatus covidSummary;

    /**
     * Inflates the child layout right away so each view field is assigned before bind.
     */
    public TestResultSubtext(Context context, PatientContext patientContext,
                             InfectionControlActions listener) {
        super(context);
        this.patientContext = patientContext;
        this.listener = listener;
        initViews(context);
    }

    /**
     * Leaves patientContext and listener unset.
     */
    public TestResultSubtext(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TestResultSubtext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * True only when bind would leave every section hidden: a detailed, resulted test with a
     * de-emphasized most recent result hides both the plain subtext and the details, and
     * suppressed links hide the details link and the history. For example, detailed, resulted and
     * de-emphasized with suppressLinks false returns false, because the history list may still
     * show.
     */
    public static boolean isSubtextHidden(CovidTestResult response,
                                          CovidTestingStatus status,
                                          InfectionControlStatus covidSummary,
                                          boolean suppressLinks) {
        return response.isDetailed() && status.isResulted() &&
                covidSummary.shouldDeemphasizeMostRecentResult() && suppressLinks;
    }

    int getLayoutId() {
        return R.layout.covid_status_test_result_subtext;
    }

    /**
     * With a time zone, formats the date plus hours and minutes and inserts that string and the
     * zone id into a string resource; otherwise formats the date alone in the medium
     * month-date-year style.
     */
    private String formatTestDate(Date date, boolean includeTimeZone, String timeZoneId) {
        if (includeTimeZone) {
            String dateString = DateUtil.formatDate(date,
                                                                  DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES);
            return getResources().getString(
                    R.string.wp_infection_control_covid_test_subtext_date_time_with_timezone, dateString,
                    timeZoneId);
        } else {
            return DateUtil.formatDate(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }
    }

    private void initViews(Context context) {
        // Inflating with this as the parent attaches the layout's children to this LinearLayout,
        // so root is this view and the lookups below search its new children.
        View root = LinearLayout.inflate(context, getLayoutId(), this);
        resultsHeader = root.findViewById(R.id.wp_covid_status_results_header);
        subtextView = root.findViewById(R.id.wp_covid_status_test_subtext);
        testDetailsContainer = root.findViewById(R.id.wp_covid_status_test_details_container);
        testNameText = root.findViewById(R.id.wp_covid_status_test_subtext_name);
        statusText = root.findViewById(R.id.wp_covid_status_test_subtext_status);
        collectedLabel = root.findViewById(R.id.wp_covid_status_test_subtext_collected_label);
        collectedText = root.findViewById(R.id.wp_covid_status_test_subtext_collected);
        resultedLabel = root.findViewById(R.id.wp_covid_status_test_subtext_resulted_label);
        resultedText = root.findViewById(R.id.wp_covid_status_test_subtext_resulted);
        performedText = root.findViewById(R.id.wp_covid_status_test_subtext_performed);

        fullDetailsLink = root.findViewById(R.id.wp_covid_status_view_full_test_details_link);
        fullDetailsLinkText = root.findViewById(R.id.wp_covid_status_view_full_test_details_link_text);
        fullDetailsLinkIcon = root.findViewById(R.id.wp_covid_status_view_full_test_details_link_icon);
        hxResultsContainer = root.findViewById(R.id.wp_covid_status_hx_results);
        hxResultsHeader = root.findViewById(R.id.wp_covid_status_hx_results_header);
        hxResultsList = root.findViewById(R.id.wp_covid_status_hx_results_list);
        hxResultsDisclaimer = root.findViewById(R.id.wp_covid_status_hx_results_disclaimer);
        disclaimerDivider = root.findViewById(R.id.wp_covid_status_disclaimer_divider);
        allResultsButton = root.findViewById(R.id.wp_covid_status_all_results_button);
        allResultsButtonImage = root.findViewById(R.id.wp_covid_status_all_results_button_image);
        allResultsButtonText = root.findViewById(R.id.wp_covid_status_all_results_button_text);
    }

    /**
     * @param resultResponse    Latest covid response to show in this subtext (in the case of multiple
     *                          results, only one is displayed with link to all history).
     * @param status            Status enum associated with the test result.
     * @param subText           Subtext to show under the latest status and above previous results.
     * @param covidSummary the full summary containing the supporting result
     * @param primaryOrgName    The name of the organization associated with the latest response. If a test org can't
     *                          be found, use this string for where the test took place.
     * @param theme             The P-E app theme.
     * @param suppressLinksIn   True to only show subtext, false to show details/history links.
     */
    public void bind(CovidTestResult resultResponse,
                     CovidTestingStatus status,
                     String subText,
                     InfectionControlStatus covidSummary,
                     String primaryOrgName,
                     IPETheme theme,
                     boolean suppressLinksIn) {
        // Without a result the whole view collapses, and covidSummary is not stored.
        if (resultResponse == null) {
            setVisibility(GONE);
            return;
        }
        this.covidSummary = covidSummary;
        // Colors are applied up front, even to sections that may be hidden below.
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        resultsHeader.setTextColor(tintColor);
        hxResultsHeader.setTextColor(tintColor);
        int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
        allResultsButtonText.setTextColor(linkColor);
        allResultsButtonImage.setColorFilter(linkColor);
        // Full details appear only for a resulted test whose most recent result is not
        // de-emphasized. This flag also decides whether the details link shows and whether the
        // shown result is removed from history.
        boolean showResult = status.isResulted() && !covidSummary.shouldDeemphasizeMostRecentResult();
        // If resulted and detailed, show result
        // Otherwise, show subtext
        if (resultResponse.isDetailed() && status.isResulted()) {
            // A detailed, resulted test never uses the plain subtext; when it is de-emphasized,
            // the details and the results header are hidden too, leaving at most the history.
            subtextView.setVisibility(GONE);
            if (showResult) {
                bindResult(resultResponse, primaryOrgName);
            } else {
                testDetailsContainer.setVisibility(GONE);
                resultsHeader.setVisibility(GONE);
            }
        } else {
            // Pending, unknown or non-detailed results show the caller's text instead; the results
            // header stays visible only if the test is resulted.
            subtextView.setText(subText);
            testDetailsContainer.setVisibility(GONE);
            if (!status.isResulted()) {
                resultsHeader.setVisibility(GONE);
            }
        }
        // Don't handle links if suppressLinks is true
        if (suppressLinksIn || listener == null || !showResult) {
            // Hidden when links are suppressed, no listener exists, or no result details are
            // shown, since the link reports the shown result to the listener.
            fullDetailsLink.setVisibility(GONE);
        } else {
            fullDetailsLinkText.setTextColor(linkColor);
            fullDetailsLinkIcon.setColorFilter(linkColor);
            fullDetailsLink.setOnClickListener(view -> onFullDetailsClicked(resultResponse, view));
        }
        // Copying keeps the summary's own list unchanged when the shown result is removed.
        // Example: supporting results [A, B, C] with A shown gives history [B, C]; if A is
        // de-emphasized it is not shown, so history keeps [A, B, C].
        List<CovidTestResult> all = new ArrayList<>(covidSummary.getSupportingTestResults());
        if (showResult) {
            all.remove(resultResponse);
        }
        // History shows only when links are not suppressed and at least one other result remains;
        // bindHistory may still hide it if none of them are resulted.
        if (all.size() > 0 && !suppressLinksIn) {
            bindHistory(all, covidSummary.isMoreResultsAvailable());
        } else {
            hxResultsContainer.setVisibility(GONE);
        }
    }

    private void bindResult(CovidTestResult resultResponse, String primaryOrgName) {
        testNameText.setText(resultResponse.getTestName());
        // The status line comes from the summary's overall testing status, not from this result.
        statusText.setText(CovidStatusStrings.getStatusText(getContext(), covidSummary.getTestingStatus()));

        // Falls back to the primary organization name when the result has no performer.
        String performedBy = !StringUtils.isNullOrEmpty(resultResponse.getPerformedBy()) ? resultResponse.getPerformedBy() : primaryOrgName;
        performedText.setText(performedBy);
        // A missing date hides both its label and its value rather than showing an empty field.
        if (resultResponse.getCollectedDate() != null) {
            String collectedDate = formatTestDate(resultResponse.getCollectedDate(),
                                                  resultResponse.isCollectedWithTimeZone(),
                                                  resultResponse.getCollectedTimeZone());
            collectedText.setText(collectedDate);
        } else {
            collectedLabel.setVisibility(GONE);
            collectedText.setVisibility(GONE);
        }
        // Same rule for the resulted date, with its own time-zone flag and zone id.
        if (resultResponse.getResultedDate() != null) {
            String resultedDate = formatTestDate(resultResponse.getResultedDate(),
                                                 resultResponse.isResultedWithTimeZone(), resultResponse.getResultedTimeZone());
            resultedText.setText(resultedDate);
        } else {
            resultedLabel.setVisibility(GONE);
            resultedText.setVisibility(GONE);
        }
    }

    private void bindHistory(List<CovidTestResult> historyList, boolean moreResultsAvailable) {
        // Passing this check means at least one row is added below.
        if (historyList.isEmpty() || !hasResultedTest(historyList)) {
            hxResultsContainer.setVisibility(GONE);
            return;
        }
        // Looked up once and captured by the all-results click handler; a null lookup result is
        // handled by openTestResultsLink.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // Show list of previous test results.
        for (CovidTestResult previousResult : historyList) {
            // Only show previous results that are also resulted
            if (previousResult.getTestStatus().isResulted()) {
                // Rows are appended in the order the history list gives.
                HxTestStatusRow hxRow = new HxTestStatusRow(getContext());
                hxRow.bindResult(previousResult);
                // Uses the result's own organization, or the summary's organization when the
                // result has none.
                hxRow.setOrg(previousResult.getOrganization() != null ?
                                             previousResult.getOrganization() :
                                             covidSummary.getOrganizationInfo());
                // Without a listener, rows are not clickable.
                if (listener != null) {
                    hxRow.setOnClickListener(v -> onHistoryRowClicked(previousResult, v));
                }
                hxResultsList.addView(hxRow);
            }
        }
        // The disclaimer and its divider show only when the summary reports that more results are
        // available.
        if (!moreResultsAvailable) {
            hxResultsDisclaimer.setVisibility(GONE);
            disclaimerDivider.setVisibility(GONE);
        }
        // The all-results button needs a patient with the "LABS" security point; otherwise the
        // button and the divider are hidden, so the divider also disappears when the disclaimer
        // shows but the button does not.
        if (patientContext.getPatient() != null &&
                patientContext.getPatient().hasSecurityPoint("LABS")) {
            allResultsButton.setOnClickListener(
                    x -> openTestResultsLink(deepLinkComponentAPI, x));
        } else {
            allResultsButton.setVisibility(GONE);
            disclaimerDivider.setVisibility(GONE);
        }
    }

    /**
     * Returns true at the first resulted entry; an empty list gives false.
     */
    private boolean hasResultedTest(List<CovidTestResult> covidTestResultList) {
        for(CovidTestResult result : covidTestResultList) {
            if(result.getTestStatus().isResulted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both click handlers forward the result to the listener and ignore the clicked view; they are
     * attached only when listener is non-null.
     */
    private void onFullDetailsClicked(CovidTestResult result, View view) {
        listener.onTestResultSelected(result);
    }

    private void onHistoryRowClicked(CovidTestResult result, View view) {
        listener.onTestResultSelected(result);
    }

    private void openTestResultsLink(IDeepLinkComponentAPI deepLinkComponentAPI, View view) {
        // Does nothing when the deep-link component is unavailable.
        if (deepLinkComponentAPI != null) {
            String deepLinkUrl = deepLinkComponentAPI
                    .getFeatureDeepLink(DeepLinkFeatureIdentifier.TEST_RESULTS2, null)
                    .getUrl();
            // The patient's WPRID is added only when a patient is present, while
            // SwitchPersonContext is requested on every launch.
            Map<DeepLinkParam, Object> args = new HashMap<>();
            if (patientContext.getPatient() != null) {
                args.put(DeepLinkParam.WprId, patientContext.getPatient().getWPRID());
            }
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            deepLinkComponentAPI.launchDeepLink(getContext(), deepLinkUrl, args, options);
        }
    }
}
