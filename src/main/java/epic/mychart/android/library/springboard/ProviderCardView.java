/*
 * Builds a vertical card for one provider: a name label, then an optional message button and an
 * optional schedule button, each of which starts an activity when tapped. The constructor fixes
 * the provider and the two flags, and every call to build() reads them and returns a new view
 * tree. The schedule button needs more than its flag, because the scheduling intent takes only
 * providers that implement the appointment provider interface.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * Builds the card of one care team provider: the name, and buttons to message or schedule with the provider.
 */
public class ProviderCardView {
    /**
     * Creates every view and also starts the activities from the click listeners, so the card's
     * views keep this context alive.
     */
    private final Context context;
    private final Provider provider;
    private final boolean showMessageButton;
    private final boolean showScheduleButton;

    public ProviderCardView(Context context, Provider provider, boolean showMessageButton, boolean showScheduleButton) {
        this.context = context;
        this.provider = provider;
        this.showMessageButton = showMessageButton;
        this.showScheduleButton = showScheduleButton;
    }

    public View build() {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setText(provider.getName());
        card.addView(name);
        if (showMessageButton) {
            Button message = new Button(context);
            message.setText(R.string.wp_custom_string_messages_title);
            // The listener captures the provider, and the compose intent is built at tap time, not
            // when the card is built.
            message.setOnClickListener(v -> context.startActivity(ComposeActivity.makeIntent(context, provider)));
            card.addView(message);
        }
        // Both conditions must hold: if the flag is true but the provider is not an appointment
        // provider, the button is left out and no error is raised.
        if (showScheduleButton && provider instanceof IAppointmentComponentAPI.IAppointmentProvider) {
            Button schedule = new Button(context);
            schedule.setText(R.string.wp_custom_string_scheduling_title);
            schedule.setOnClickListener(v -> context.startActivity(
                    WebSchedulingActivity.createCareTeamIntent(context, (IAppointmentComponentAPI.IAppointmentProvider) provider)));
            card.addView(schedule);
        }
        return card;
    }
}
