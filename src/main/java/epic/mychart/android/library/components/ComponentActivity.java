/*
 * Hosts a component fragment in a full-screen FrameLayout, so that a fragment can be opened as its
 * own screen. The static builders put the fragment's class name, its arguments and display options
 * into an Intent. onCreate reads these back and creates a fresh instance through the fragment
 * factory. The IComponentHost methods let the hosted fragments act on the host: they swap
 * fragments inside the same container with back-stack entries, start a new ComponentActivity for a
 * new workflow, set the title and toolbar, or close the screen with a result.
 */
package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

/**
 * Hosts one component fragment. The intent carries the fragment's class and arguments, so the fragment
 * is re-created from them here.
 */
public class ComponentActivity extends PostLoginMyChartActivity implements IComponentHost {
    /**
     * Extra keys shared by the intent builders and onCreate. Changing a key breaks intents that
     * were built with the old one.
     */
    private static final String EXTRA_FRAGMENT_CLASS = "epic.mychart.android.library.components.ComponentActivity#fragmentClass";
    private static final String EXTRA_FRAGMENT_ARGS = "fragmentArguments"; // as BaseFeatureType.modifyIntent reads and writes them
    private static final String EXTRA_HIDE_TOOLBAR = "epic.mychart.android.library.components.ComponentActivity#hideToolbar";

    /**
     * Id of the FrameLayout, set in onCreate. Every fragment transaction here targets it, so it
     * must be set before any navigation method runs.
     */
    private int containerId;

    /**
     * Only the class name and the arguments Bundle travel in the intent; onCreate builds a new
     * instance, so any state held on the passed instance other than its arguments is lost. A null
     * fragment gives an intent with no class extra, and onCreate then adds no fragment. Missing
     * arguments become an empty Bundle, so the args extra is present whenever the class is.
     */
    public static Intent makeIntent(Context context, Fragment fragment) {
        Intent intent = new Intent(context, ComponentActivity.class);
        if (fragment != null) {
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName());
            intent.putExtra(EXTRA_FRAGMENT_ARGS, fragment.getArguments() != null ? fragment.getArguments() : new Bundle());
        }
        return intent;
    }

    public static Intent createIntent(Context context, Fragment fragment) {
        return makeIntent(context, fragment);
    }

    /**
     * @param clearTop    brings an existing instance to the front, closing the screens above it
     * @param hideToolbar shows the fragment without the app bar
     * @param newTask     starts the screen in a new task
     */
    public static Intent makeIntentWithOptions(Context context, Fragment fragment, boolean clearTop, boolean hideToolbar, boolean newTask) {
        // Flags are added to those makeIntent set, not put in their place. Passing false for both
        // leaves the intent's flags unchanged.
        Intent intent = makeIntent(context, fragment);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Written even when false, so the extra is always present in intents from this builder.
        intent.putExtra(EXTRA_HIDE_TOOLBAR, hideToolbar);
        return intent;
    }

    /** Adds a string to the arguments the hosted fragment is created with. */
    public static Intent addToFragmentParameters(Intent intent, String key, String value) {
        // Works on intents from makeIntent or on intents with no arguments yet; with no Bundle, a
        // new one is started. Putting the Bundle back keeps the intent holding the updated
        // arguments in both cases. The same key given twice keeps the last value.
        Bundle args = intent.getBundleExtra(EXTRA_FRAGMENT_ARGS);
        if (args == null) {
            args = new Bundle();
        }
        args.putString(key, value);
        intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        return intent;
    }

    public static Intent addStringExtra(Intent intent, String key, String value) {
        return addToFragmentParameters(intent, key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed resource id, rather than a generated one, lets the FragmentManager find the same
        // container again when it restores fragments after the activity is re-created.
        containerId = R.id.wp_component_frame; // component fragments (e.g. To Do's host) add their screens to it
        container.setId(containerId);
        setContentView(container);
        // The toolbar is hidden only when the intent asked for it and an action bar exists. A
        // missing extra defaults to showing it.
        if (getSupportActionBar() != null && getIntent().getBooleanExtra(EXTRA_HIDE_TOOLBAR, false)) {
            getSupportActionBar().hide();
        }
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        // After re-creation, savedInstanceState is non-null and the FragmentManager restores the
        // fragment on its own; adding it again would put a second copy in the container.
        if (savedInstanceState == null && fragmentClass != null) {
            // The fragment factory creates the class by name, so the fragment class needs a public
            // no-argument constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // NEW_WORKFLOW opens a separate ComponentActivity with the fragment's class and arguments.
        // Every other type replaces the fragment inside this activity.
        if (navigationType == NavigationType.NEW_WORKFLOW) {
            startActivity(makeIntent(this, fragment));
        } else {
            navigateToComponent(fragment, navigationType);
        }
    }

    @Override
    public void navigateToComponent(Fragment fragment, NavigationType navigationType) {
        // Each call adds a back-stack entry, so back or up navigation through
        // PostLoginMyChartActivity.handleUpNavigation pops to the previous fragment before the
        // activity finishes.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void navigateToComponentWithSharedElements(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A null array gives a plain replace. Each pair maps a view in the current fragment to the
        // transition name it has in the new one.
        if (sharedElements != null) {
            for (Pair<View, String> element : sharedElements) {
                transaction.addSharedElement(element.first, element.second);
            }
        }
        transaction.replace(containerId, fragment).addToBackStack(null).commit();
    }

    @Override
    public void closeComponent(int resultCode) {
        // The code is delivered to the activity that started this one for a result, then the
        // screen closes.
        setResult(resultCode);
        finish();
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if (getSupportActionBar() != null) {
            if (visible) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void setForwardNavigationEnabled(boolean enabled) {
        invalidateOptionsMenu();
    }

    @Override
    public void setHostState(boolean enabled) {
        // Changes the enabled state of the container view itself.
        findViewById(containerId).setEnabled(enabled);
    }

    @Override
    public boolean handleWebServiceFailure(WebServiceFailedException exception) {
        // Shows the generic server error dialog without finishing on dismiss. It returns true to
        // report the failure as handled.
        handleServiceError(null, false);
        return true;
    }
}
