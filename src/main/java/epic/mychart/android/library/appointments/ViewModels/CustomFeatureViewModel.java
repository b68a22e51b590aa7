/*
 * Decides whether the appointment's custom features earn a Get Ready item or a While You Wait
 * item, and renders the item's detail line. Both static checks pass only when an appointment is
 * present and its custom-feature list is not empty, while the detail text is built from the
 * arrival features.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.android.library.appointments.Models.FeatureDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The features (FDI links) offered with the appointment.
 */
public class CustomFeatureViewModel extends ItemViewModel implements WhileYouWaitItemViewModel {
    public static boolean shouldDisplayGetReadyItem(ItemState state) {
        return state.appointment != null && !state.appointment.getCustomFeatures().isEmpty();
    }

    public static boolean shouldDisplayWhileYouWaitItem(WhileYouWaitState state) {
        return state.appointment != null && !state.appointment.getCustomFeatures().isEmpty();
    }

    @Override
    public String getDetail(Context context) {
        // Joins each arrival feature name with a newline, e.g. names A and B give "A\nB"; a null
        // appointment or no features gives an empty string.
        List<String> names = new ArrayList<>();
        if (appointment != null) {
            for (FeatureDetails feature : appointment.getArrivalFeatures()) {
                names.add(feature.getName());
            }
        }
        return TextUtils.join("\n", names);
    }
}
