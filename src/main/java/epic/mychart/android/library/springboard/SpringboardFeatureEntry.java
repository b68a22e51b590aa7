package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import epic.mychart.android.library.utilities.Session;

/**
 * A springboard tile for a built-in feature.
 */
public class SpringboardFeatureEntry extends BaseSpringboardItem {
    private final BaseFeatureType featureType;

    public SpringboardFeatureEntry(String title, BaseFeatureType featureType, Map<String, Integer> alertCounts) {
        super(title, featureType.makeBadgeNum(alertCounts));
        this.featureType = featureType;
    }

    public BaseFeatureType getFeatureType() {
        return featureType;
    }

    @Override
    public Drawable getIcon(Context context) {
        return featureType.getIcon(context);
    }

    @Override
    public Intent buildIntent(Context context) {
        Intent intent = createFeatureIntent(context, featureType, null);
        if (intent != null) {
            featureType.modifyIntent(intent, context);
        }
        return intent;
    }

    /**
     * Creates the intent that opens a feature: the component screen for component features, otherwise the
     * feature's activity.
     *
     * @param url the deep link url the feature is opened from, or null
     */
    public static Intent createFeatureIntent(Context context, BaseFeatureType featureType, String url) {
        if (context == null || featureType == null) {
            return null;
        }
        if (featureType.isComponentFeature(url)) {
            return featureType.getComponentIntent(context, Session.getPatientContext(), url);
        }
        Class<? extends AppCompatActivity> activityClass = featureType.getActivityClass();
        return activityClass == null ? null : new Intent(context, activityClass);
    }
}
