/*
 * Builds the page in code as a vertical stack of views, then calls the subclass's
 * showArrivalStatus once the view exists. Subclasses fill in labels, icons and button actions
 * through the protected setters. The setters use the view fields, so they must run after
 * onCreateView. Arguments carry a UserContext under the key that createArguments sets.
 */
package epic.mychart.android.library.location.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;

/**
 * A page of the appointment arrival flow: a header icon, a status icon, a title, a message and
 * a primary (and optional secondary) button. Subclasses fill it in {@link #showArrivalStatus()}.
 */
public abstract class BaseCheckInFragment extends Fragment {
    private ImageView headerIcon;
    private ImageView statusIcon;
    private TextView titleLabel;
    private TextView messageLabel;
    private Button primaryButton;
    private Button secondaryButton;

    /**
     * Subclasses start their argument bundles from this so that getUserContext finds the context
     * under the same key.
     */
    protected static Bundle createArguments(UserContext userContext) {
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        return args;
    }

    protected UserContext getUserContext() {
        // Null when the fragment has no arguments or no context was stored.
        return getArguments() == null ? null : getArguments().getParcelable("userContext");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: at a density of 2.0 the padding is 32 px on each side.
        int padding = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        headerIcon = new ImageView(inflater.getContext());
        statusIcon = new ImageView(inflater.getContext());
        titleLabel = new TextView(inflater.getContext());
        // Size is in sp, the unit setTextSize uses by default.
        titleLabel.setTextSize(20);
        messageLabel = new TextView(inflater.getContext());
        primaryButton = new Button(inflater.getContext());
        secondaryButton = new Button(inflater.getContext());
        // Hidden until showMessage receives secondary button text.
        secondaryButton.setVisibility(View.GONE);
        layout.addView(headerIcon);
        layout.addView(statusIcon);
        layout.addView(titleLabel);
        layout.addView(messageLabel);
        layout.addView(primaryButton);
        layout.addView(secondaryButton);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has created every view field, so subclasses can call the setters
        // here.
        showArrivalStatus();
    }

    abstract void showArrivalStatus();

    protected void showMessage(String title, String message, String buttonText, String secondaryButtonText, String contentDescription) {
        titleLabel.setText(title);
        messageLabel.setText(message);
        // A null content description lets accessibility services read the message text itself.
        messageLabel.setContentDescription(contentDescription);
        primaryButton.setText(buttonText);
        secondaryButton.setText(secondaryButtonText);
        // Null secondary text hides the button; any other text, even an empty string, shows it.
        secondaryButton.setVisibility(secondaryButtonText == null ? View.GONE : View.VISIBLE);
    }

    protected void setHeaderIcon(int drawableId) {
        headerIcon.setImageResource(drawableId);
    }

    protected void showIcon(int drawableId) {
        statusIcon.setImageResource(drawableId);
    }

    /**
     * Shows the first icon, then swaps in the second one.
     */
    protected void showIconPair(int firstDrawableId, final int secondDrawableId) {
        statusIcon.setImageResource(firstDrawableId);
        // Example: showIconPair(a, b) shows a, then b replaces it 1000 ms later through the view's
        // message queue.
        statusIcon.postDelayed(() -> statusIcon.setImageResource(secondDrawableId), 1000);
    }

    protected void setPrimaryAction(View.OnClickListener primaryAction, View.OnClickListener secondaryAction, String contentDescription) {
        primaryButton.setOnClickListener(primaryAction);
        primaryButton.setContentDescription(contentDescription);
        // The secondary listener is set even while that button is hidden, and passing null clears
        // any earlier listener.
        secondaryButton.setOnClickListener(secondaryAction);
    }
}
