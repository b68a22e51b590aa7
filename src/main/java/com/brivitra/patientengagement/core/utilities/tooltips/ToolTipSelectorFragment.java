/*
 * Shows a multi-choice dialog that switches individual tooltips on or off, and writes each toggle
 * straight into ToolTipManager's enabled flags.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

public class ToolTipSelectorFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The names and the enabled flags are index-aligned arrays from ToolTipManager, so item i
        // starts checked exactly when the live flag at index i is true.
        builder.setTitle(R.string.wp_preferences_tool_tips_title)
                .setMultiChoiceItems(ToolTipManager.getToolTipNames(), ToolTipManager.getToolTipEnabled(),
                        (dialog, which, isChecked) -> onToolTipChecked(dialog, which, isChecked))
                .setPositiveButton(R.string.wp_core_mychartweb_close, (dialog, id) -> onPositiveClick(dialog, id));
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public static ToolTipSelectorFragment newInstance() {
        return new ToolTipSelectorFragment();
    }

    /**
     * which is the list position, and it is used directly as the tooltip index.
     */
    private static void onToolTipChecked(DialogInterface dialog, int which, boolean isChecked) {
        ToolTipManager.setToolTipEnabled(which, isChecked);
    }

    /**
     * Close only dismisses the dialog, because each change was already stored when its box was
     * toggled.
     */
    private static void onPositiveClick(DialogInterface dialog, int id) {
        // do nothing
    }
}
