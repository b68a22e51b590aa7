/*
 * Activity that shows the Google Fit links screen in a general fragment container, passing the
 * sign-in flag from its intent to the fragment.
 */
package epic.mychart.android.library.googlefit;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Hosts {@link GoogleFitLinksFragment}; the extra "extras_google_fit_try_sign_in" starts the sign-in at once.
 */
public class GoogleFitLinksActivity extends TitledMyChartActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setUpContent() {
        setTitle(R.string.wp_google_fit_name);
        // Only adds the fragment when the container is empty; after recreation the fragment
        // manager restores the existing one, so no duplicate is stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) == null) {
            boolean trySignIn = getIntent().getBooleanExtra("extras_google_fit_try_sign_in", false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_general_fragment_container, GoogleFitLinksFragment.newInstance(trySignIn))
                    .commit();
        }
    }
}
