/*
 * Builds a scrollable vertical list of campaign cards from the patient index and card list that
 * newInstance stores in the arguments. Each card has a schedule button that starts the web
 * scheduling intent for that card. It also has a dismiss button that removes the card from both
 * the layout and visibleCards. When the last shown card is dismissed, the registered listener is
 * told, and auditVisibleCampaigns reports whatever cards remain in visibleCards.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the patient's campaigns as cards that can be scheduled from or dismissed.
 */
public class CampaignsFragment extends Fragment {
    public interface CampaignsEventListener {
        void onAllCampaignsDismissed();
    }

    /**
     * The fragment must be created through newInstance, since onCreateView and
     * auditVisibleCampaigns read these keys with requireArguments.
     */
    private static final String KEY_PATIENT_INDEX = "CampaignsFragment.patientIndex";
    private static final String KEY_CARDS = "CampaignsFragment.cards";

    /**
     * Cards currently on screen; the dismiss handlers and the audit both rely on it matching the
     * card views in the list.
     */
    private final List<CampaignCard> visibleCards = new ArrayList<>();
    private CampaignsEventListener listener;

    public static CampaignsFragment newInstance(PatientAccess patient, List<CampaignCard> campaignCards) {
        CampaignsFragment fragment = new CampaignsFragment();
        Bundle args = new Bundle();
        // Without a patient, the logged-in user's own index is stored instead.
        args.putInt(KEY_PATIENT_INDEX, patient != null ? patient.getPatientIndex() : Session.getLocalUserIndex());
        // The list is copied into a new ArrayList because the bundle call takes that type.
        args.putParcelableArrayList(KEY_CARDS, new ArrayList<>(campaignCards));
        fragment.setArguments(args);
        return fragment;
    }

    public void setCampaignsEventListener(CampaignsEventListener listener) {
        this.listener = listener;
    }

    /** Logs the campaigns still shown as seen by the patient. */
    public void auditVisibleCampaigns() {
        // With no card left on screen, no audit request is sent.
        if (!visibleCards.isEmpty()) {
            CampaignsService.auditCampaignsViewed(requireArguments().getInt(KEY_PATIENT_INDEX), visibleCards);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Cleared first because each new view rebuilds the cards from the arguments, which
        // dismissals never change, so a card dismissed earlier shows again when the view is
        // rebuilt.
        visibleCards.clear();
        List<CampaignCard> cards = requireArguments().getParcelableArrayList(KEY_CARDS);
        if (cards != null) {
            for (CampaignCard card : cards) {
                visibleCards.add(card);
                list.addView(makeCardView(context, list, card));
            }
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        return scrollView;
    }

    private View makeCardView(final Context context, final LinearLayout list, final CampaignCard card) {
        final LinearLayout cardView = new LinearLayout(context);
        cardView.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(card.getTitle());
        cardView.addView(title);
        TextView body = new TextView(context);
        body.setText(card.getBody());
        cardView.addView(body);
        Button schedule = new Button(context);
        schedule.setText(R.string.wp_custom_string_scheduling_title);
        schedule.setOnClickListener(v -> startActivity(WebSchedulingActivity.createCampaignIntent(context, card)));
        cardView.addView(schedule);
        Button dismiss = new Button(context);
        dismiss.setText(R.string.wp_community_dismiss_error);
        // Removes both the view and the card; visibleCards.remove matches the same card object, as
        // CampaignCard does not override equals.
        dismiss.setOnClickListener(v -> {
            list.removeView(cardView);
            visibleCards.remove(card);
            // Only the dismissal that empties the list notifies, and only if a listener was set.
            if (visibleCards.isEmpty() && listener != null) {
                listener.onAllCampaignsDismissed();
            }
        });
        cardView.addView(dismiss);
        return cardView;
    }
}
