/*
 * Shows flowsheets as a list split into active and completed sections, or hands the single active
 * flowsheet straight to the attached context. onViewCreated loads the flowsheets and sorts them
 * into two lists. checkGoogleFitStatus then reveals the list itself or, when the Google Fit
 * service is available, leaves that choice to GoogleFitLinkCallback, which calls back through the
 * package-private accessors and showFlowsheetContent. The trySignIn flag makes the fragment open
 * the health-links deep link with sign-in requested. The result of that screen updates the shared
 * GoogleFitInfo instance.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.googlefit.AccessTokenStore;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitJobScheduler;
import epic.mychart.android.library.googlefit.LinkedDevice;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlowsheetListFragment extends MyChartFragment {

    /**
     * Implemented by the attached context and picked up in onAttach; it receives the flowsheet to
     * open plus the current sign-in flag.
     */
    public interface FlowsheetActionListener {
        void openFlowsheet(Flowsheet flowsheet, boolean trySignIn);
    }

    /**
     * Stays null when the attached context does not implement the interface; openDirectly is then
     * false, so the list is shown instead.
     */
    private FlowsheetActionListener listener;

    private RecyclerView recyclerView;
    private TextView emptyTextView;
    private View loadingView;
    private CoreButton manageConnectionsButton;

    /**
     * Both lists are filled by onSuccess from one load and cleared first, so a repeated load does
     * not duplicate entries.
     */
    private final List<Flowsheet> activeFlowsheets = new ArrayList<>();
    private final List<Flowsheet> completedFlowsheets = new ArrayList<>();

    /**
     * When true, showing the list also launches health links with sign-in requested, and the value
     * is forwarded to openFlowsheet.
     */
    private boolean trySignIn;
    /**
     * Created in onCreate, before any view exists, because the Google Fit callbacks read its
     * linked id and link state.
     */
    private GoogleFitJobScheduler linkManager;

    public static FlowsheetListFragment newInstance() {
        return new FlowsheetListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FlowsheetActionListener) {
            listener = ((FlowsheetActionListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linkManager = new GoogleFitJobScheduler(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);

        loadingView = v.findViewById(R.id.wp_flowsheet_list_Loading);
        recyclerView = ((RecyclerView) v.findViewById(R.id.wp_general_fragment_container));
        emptyTextView = ((TextView) v.findViewById(R.id.wp_flowsheet_list_empty));
        manageConnectionsButton = (CoreButton) v.findViewById(R.id.wp_manage_connections);

        // The theme may be absent, in which case the layout's own background is kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts only once the views exist, because every outcome touches loadingView,
        // recyclerView or emptyTextView.
        FlowsheetLoader.loadFlowsheets(new FlowsheetLoader.FlowsheetLoadListener() {
            @Override
            public void onFailure(ServiceError error) {
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(error, true);
            }

            @Override
            public void onSuccess(List<Flowsheet> flowsheets) {
                activeFlowsheets.clear();
                completedFlowsheets.clear();

                for (Flowsheet flowsheet : flowsheets) {
                    if (flowsheet.isActive()) {
                        activeFlowsheets.add(flowsheet);
                    } else {
                        completedFlowsheets.add(flowsheet);
                    }
                }

                // Example: one active, no completed and a listener gives true, so no adapter is
                // built; two active, or one active plus one completed, gives false and the list is
                // set up.
                boolean openDirectly = activeFlowsheets.size() == 1 && completedFlowsheets.isEmpty() && listener != null;

                if (!openDirectly) {
                    // setup recyclerview
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(createAdapter());
                }

                // Called in both cases; the Google Fit check decides when the list becomes visible
                // or the flowsheet opens.
                checkGoogleFitStatus(openDirectly);
            }

            @Override
            public void onEmpty() {
                // The list stays hidden; only the empty message is shown.
                loadingView.setVisibility(View.GONE);
                emptyTextView.setText(R.string.wp_flowsheet_list_empty);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    private RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        // The Active header needs both sections, but the Completed header appears whenever
        // completed entries exist. Example: 2 active and 1 completed give [Active, A1, A2,
        // Completed, C1]; 0 active and 2 completed give [Completed, C1, C2]; 2 active and 0
        // completed give [A1, A2].
        boolean showSectionHeaders = !activeFlowsheets.isEmpty() && !completedFlowsheets.isEmpty();
        List<Flowsheet> flowsheetEntities = new ArrayList<>();
        if (showSectionHeaders) {
            flowsheetEntities.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        }
        flowsheetEntities.addAll(activeFlowsheets);
        if (!completedFlowsheets.isEmpty()) {
            flowsheetEntities.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            flowsheetEntities.addAll(completedFlowsheets);
        }

        return new FlowsheetListAdapter(flowsheetEntities);
    }

    private void checkGoogleFitStatus(final boolean openDirectly) {
        // When the service is available, the callback takes over and the branches below are
        // skipped; otherwise openDirectly chooses between handing off the only active flowsheet
        // and revealing the list.
        if (AccessTokenStore.isServiceAvailable()) {
            AccessTokenStore.fetchGoogleFitInfo(
                    linkManager.getLinkedId(),
                    new GoogleFitLinkCallback(this, openDirectly));
        } else if (openDirectly) {
            // openDirectly guarantees exactly one active flowsheet and a non-null listener here.
            listener.openFlowsheet(activeFlowsheets.get(0), trySignIn);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by GoogleFitLinkCallback and RelinkDialogListener after link data is loaded. Unlike
     * the plain reveal in checkGoogleFitStatus, the list path also sets up the manage button and
     * offers the Google Fit prompt. If trySignIn is set, it also opens health links at once.
     */
    void showFlowsheetContent(boolean openDirectly) {
        if (openDirectly) {
            listener.openFlowsheet(activeFlowsheets.get(0), trySignIn);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupManageButton();
            showGoogleFitPrompt();
            if (trySignIn) {
                startHealthLinks(true);
            }
        }
    }

    private void showGoogleFitPrompt() {
        // Accepting opens health links with sign-in requested, whatever the fragment's flag is;
        // declining leaves the list as it is.
        FlowsheetHelper.promptGoogleFitAccess(getContext(), linkManager, new GoogleFitPromptListener() {
            @Override
            public void onDecline() {
                // do nothing
            }

            @Override
            public void onAccept() {
                startHealthLinks(true);
            }
        });
    }

    private void setupManageButton() {
        manageConnectionsButton.setVisibility(View.GONE);

        // The text reflects the current link state, which is why onActivityResult calls this
        // method again after links change.
        manageConnectionsButton.setText(FlowsheetHelper.getManageConnectionsText(linkManager));
        // Bottom padding keeps the last rows from sitting under the button.
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));

        manageConnectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a later setTrySignIn changes what the button
                // requests.
                startHealthLinks(trySignIn);
            }
        });

        manageConnectionsButton.setRecyclerView(recyclerView);
        manageConnectionsButton.setVisibility(View.VISIBLE);
    }

    private void startHealthLinks(boolean trySignIn) {
        HashMap<String, String> queryParams = new HashMap<>();
        // Sent as the string "true" or "false" in the deep-link query.
        queryParams.put("trySignIn", Boolean.toString(trySignIn));

        String url = DeepLinkHandler.buildUrl("epichttp://",
                DeepLinkFeatureIdentifier.HEALTH_LINKS, queryParams);
        Intent intent = DeepLinkHandler.getDeepLinkIntent(url, getContext());
        // Request code 1 is the value onActivityResult checks before handling the result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            GoogleFitInfo p = GoogleFitInfo.getInstance();
            // Without loaded link info there is nothing to update.
            if (p == null) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                ArrayList<LinkedDevice> otherConnections = data.getParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS");
                if (otherConnections != null) {
                    p.setOtherConnections(otherConnections);
                }

                // Status 0, which is also the default when the extra is missing, leaves the
                // settings unchanged. A positive value marks the link as linked and authorized,
                // and a negative value marks both false.
                int status = data.getIntExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0);
                if(status != 0) {
                    p.getSettings().setLinked(status > 0);
                    p.getSettings().setAuthorized(status > 0);
                }

                // Refreshes the button text for the new link state.
                setupManageButton();
                boolean firstTime = data.getBooleanExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false);
                // When readings should be reloaded, cached flowsheet data is cleared so it is not
                // reused.
                if (firstTime) {
                    Session.clearFlowsheetCaches();
                }
            }
        }
    }

    // Accessors used by GoogleFitLinkCallback and RelinkDialogListener
    FlowsheetActionListener getListener() {
        return listener;
    }

    List<Flowsheet> getActiveFlowsheets() {
        return activeFlowsheets;
    }

    View getLoadingView() {
        return loadingView;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    GoogleFitJobScheduler getLinkManager() {
        return linkManager;
    }

    boolean isTrySignIn() {
        return trySignIn;
    }

    /**
     * Set to true by RelinkDialogListener's positive click; it takes effect the next time
     * showFlowsheetContent runs or the manage button is clicked.
     */
    void setTrySignIn(boolean trySignIn) {
        this.trySignIn = trySignIn;
    }

}
