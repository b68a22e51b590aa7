/*
 * Handles the confirmation dialog that DisconnectOtherClickListener opens. Only the positive
 * button acts: it unlinks the clicked device through GoogleFitLinksFragment, using the fragment,
 * device and layout that the click listener captured. Cancel and dismiss do nothing.
 */
package epic.mychart.android.library.googlefit;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

class DisconnectOtherDialogListener implements DialogHelper.DialogCallback2 {
    final DisconnectOtherClickListener clickListener;

    DisconnectOtherDialogListener(DisconnectOtherClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Declining leaves the device linked and the screen unchanged.
     */
    @Override
    public void onNegativeClick(DialogInterface dialogInterface, int i) {
    }

    @Override
    public void onPositiveClick(DialogInterface dialogInterface, int i) {
        GoogleFitLinksFragment.unlinkDevice(this.clickListener.fragment, this.clickListener.device, this.clickListener.layout);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
