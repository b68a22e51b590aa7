package epic.mychart.android.library.googlefit;

import android.view.View;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Asks for confirmation before unlinking another device's connection. The fields are kept so
 * DisconnectOtherDialogListener can unlink the same device and its row layout.
 */
class DisconnectOtherClickListener implements View.OnClickListener {
    final GoogleFitLinksFragment fragment;
    final LinkedDevice device;
    final LinearLayout layout;

    /**
     * Constructor
     *
     * @param fragment The GoogleFitLinksFragment that has the devices in it.
     * @param device The LinkedDevice that was clicked.
     * @param layout The layout of the LinkedDevice that was clicked.
     */
    DisconnectOtherClickListener(GoogleFitLinksFragment fragment, LinkedDevice device, LinearLayout layout) {
        this.fragment = fragment;
        this.device = device;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        String title = this.fragment.getString(R.string.wp_google_fit_disconnect_other_connection_title);
        // The message is formatted with the clicked device's name.
        String message = this.fragment.getString(R.string.wp_google_fit_disconnect_other_connection_message, this.device.getName());
        String positive = this.fragment.getString(R.string.wp_google_fit_disconnect_other_connection_positive);
        String negative = this.fragment.getString(R.string.wp_google_fit_disconnect_other_connection_negative);
        DialogHelper.showConfirmation(this.fragment.getContext(), title, message, positive, negative, new DisconnectOtherDialogListener(this));
    }
}
