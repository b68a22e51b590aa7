/*
 * Shows the preference screen from R.xml.wp_preferences as the whole content of the activity. The
 * tool tips entry opens a tool tip selector dialog instead of getting the default preference
 * handling.
 */
package epic.mychart.android.library.preferences;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipSelectorFragment;

import epic.mychart.android.library.R;

/**
 * Shows the app's preferences (custom server, phone book, Google Fit logging, tool tips).
 */
public class PreferencesFragmentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. On recreation the fragment manager restores the preferences
        // fragment, and replacing it would swap in a new, empty instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    /** The preference screen of {@link R.xml#wp_preferences}. */
    public static class PreferencesFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.wp_preferences, rootKey);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // The clicked preference is matched by its key string. Returning true marks the click
            // handled, and every other preference falls to the default handling.
            if (getString(R.string.wp_key_preferences_tool_tips).equals(preference.getKey())) {
                ToolTipSelectorFragment.newInstance().show(getParentFragmentManager(), null);
                return true;
            }
            return super.onPreferenceTreeClick(preference);
        }
    }
}
