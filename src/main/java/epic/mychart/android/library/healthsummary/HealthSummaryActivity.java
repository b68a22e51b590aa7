/*
 * Hosts the health summary fragment as the whole content view, adding it only on first creation so
 * that a recreated activity does not stack a second copy on the restored one.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the {@link HealthSummaryFragment}.
 */
public class HealthSummaryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HealthSummaryFragment()).commit();
        }
    }
}
