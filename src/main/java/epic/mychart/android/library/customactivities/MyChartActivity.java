/*
 * Runs the shared lifecycle of the library's screens through overridable hooks. onCreate runs the
 * pre-create hook, sets the first non-zero layout and installs a back handler that routes presses
 * through shouldHandleBack, handleBackKey and shouldFinishOnBack. onPostCreate finds the app bar
 * and toolbar in the view tree, sets up the action bar and restores state: first from the object
 * kept over a configuration change, then from the saved Bundle. It then calls the view hooks and
 * the first loadOnStart. Later onStart calls decide between showing loaded data, reloading or
 * loading. onResume watches the locale, drives the shared IdleTimer and signals when data is
 * ready.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.PreferredProvidersActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Base activity of the library. It sets the content layout, restores retained/saved state, builds the
 * views, starts loading and shows the data when it is ready, through the hooks subclasses override.
 */
public abstract class MyChartActivity extends AppCompatActivity {
    /**
     * False until onPostCreate finishes. The first onStart comes before onPostCreate, so it must
     * not load yet.
     */
    private boolean viewsInitialized;
    /**
     * Saved flag telling a re-created screen that its data had finished loading; read back in
     * onPostCreate.
     */
    private static final String KEY_LOADED = "epic.mychart.android.library.customactivities.MyChartActivity#loaded";

    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    /** Takes the back presses: {@link #handleBackKey()} when {@link #shouldHandleBack()}, else {@link #shouldFinishOnBack()}. */
    protected OnBackPressedCallback backPressedCallback;
    /**
     * Set in onPostCreate when a retained-object restore hook returns true or the saved Bundle
     * says data was loaded. When true, initLoadingViews skips startLoading.
     */
    private boolean restored;
    /**
     * Null until the first onResume, so the first resume never calls onLocaleChange.
     */
    private java.util.Locale shownLocale;

    // region layout and view hooks
    protected int getLayoutResourceId() {
        // Layout hooks: 0 means no layout. onCreate takes the first non-zero one of the three.
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getContentLayoutId() {
        return 0;
    }

    protected void onPreCreate() {
    }

    protected void initializeViews() {
    }

    protected void initViews() {
    }

    /** Starts the loading, unless the state was restored. */
    protected void initLoadingViews() {
        // A restored screen already has its data, so loading would only repeat the work.
        if (!restored) {
            startLoading();
        }
    }

    protected void onActivityCreated(Bundle savedInstanceState) {
    }

    protected void setUpContent() {
    }

    protected boolean hasActionBar() {
        // Only consulted when a toolbar was found and no action bar exists yet.
        return true;
    }

    protected boolean isBackEnabled() {
        return true;
    }
    // endregion

    // region state hooks
    protected void saveInstanceData(Bundle data) {
    }

    protected void saveCustomState(Bundle outState) {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void restoreInstanceData(Bundle savedInstanceState) {
    }

    protected void restoreSavedState(Bundle savedInstanceState) {
    }

    protected void restoreFromBundle(Bundle savedInstanceState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected Object getRetainedData() {
        return null;
    }

    protected Object retainCustomState() {
        return null;
    }

    protected Object getRetainedState() {
        return null;
    }

    protected boolean restoreRetainedData(Object data) {
        return false;
    }

    protected boolean restoreCustomState(Object data) {
        return false;
    }

    protected boolean restoreRetainedState(Object data) {
        return false;
    }

    protected boolean isStateValid(Object retainedState) {
        // By default any non-null retained object counts as valid for restoreRetainedState.
        return retainedState != null;
    }
    // endregion

    // region loading hooks
    protected boolean shouldLoadOnStart() {
        return true;
    }

    protected boolean needsReload() {
        return false;
    }

    protected boolean isDataLoaded() {
        return false;
    }

    protected boolean isDataLoading() {
        return false;
    }

    protected boolean isReady() {
        return true;
    }

    protected void loadData() {
    }

    protected void reloadData() {
        // Reloading defaults to a normal load unless a subclass overrides it.
        loadData();
    }

    protected void startLoading() {
    }

    protected boolean isLoadComplete() {
        return true;
    }

    protected boolean isDataAvailable() {
        return true;
    }

    protected void onDataReady() {
    }

    protected void onDataLoaded() {
    }

    protected void updateDisplay() {
    }

    protected void refreshViews() {
    }

    protected void handleLoadError(ServiceError error) {
        handleServiceError(error, false);
    }

    /** Tells the user a web service failed; finishes the activity afterwards when asked. */
    protected void handleServiceError(ServiceError error, boolean finishOnDismiss) {
        // The dialog always shows the generic server error message. finish runs only on dismissal
        // and only when finishOnDismiss is true.
        DialogHelper.showErrorDialog(this, 0, R.string.wp_generic_servererror, 0, new DialogHelper.DialogCallback() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnDismiss) {
                    finish();
                }
            }
        });
    }

    protected void showErrorState(boolean show, ServiceError error, boolean finishOnDismiss) {
        if (show) {
            handleServiceError(error, finishOnDismiss);
        }
    }
    // endregion

    protected boolean isInactivityTimeoutEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it comes ahead of the framework's own setup, including
        // fragment restoration.
        onPreCreate();
        super.onCreate(savedInstanceState);
        // Example: getLayoutResourceId returns 0 and getLayoutId returns a layout, so that layout
        // is used and getContentLayoutId is never asked. If all three return 0, no content view is
        // set here and the subclass sets its own, as ComponentActivity does.
        int layout = getLayoutResourceId();
        if (layout == 0) {
            layout = getLayoutId();
        }
        if (layout == 0) {
            layout = getContentLayoutId();
        }
        if (layout != 0) {
            setContentView(layout);
        }
        // Created enabled, so this callback takes the back presses the dispatcher sends. The
        // framework's default finish does not run; shouldFinishOnBack is what leaves the screen.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!shouldHandleBack() || !handleBackKey()) {
                    shouldFinishOnBack();
                }
            }
        };
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate because subclasses may set their content view in onCreate after
        // super.onCreate. By then the whole view tree exists.
        findBars(getWindow().getDecorView());
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
        }
        // A toolbar becomes the support action bar only when no action bar exists already, for
        // example one from the window theme.
        if (toolbar != null && hasActionBar() && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isBackEnabled());
        }

        // The object returned by onRetainCustomNonConfigurationInstance of the instance destroyed
        // for a configuration change. It is null on a fresh start.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null) {
            // The non-short-circuit | runs every restore hook, even after one has returned true.
            // restoreRetainedState runs only when isStateValid accepts the object. Example:
            // restoreRetainedData true and restoreCustomState false gives restored = true, and
            // both are still called.
            restored = restoreRetainedData(retained) | restoreCustomState(retained)
                    | (isStateValid(retained) && restoreRetainedState(retained));
        }
        if (savedInstanceState != null) {
            restoreSavedState(savedInstanceState);
            restoreInstanceData(savedInstanceState);
            restoreFromBundle(savedInstanceState);
            onRestoreState(savedInstanceState);
            // |= keeps a true result from the retained-object restore. The saved flag can only
            // turn restored on.
            restored |= savedInstanceState.getBoolean(KEY_LOADED, false);
        }

        // Views are set up after all state is restored, so the hooks can use the restored data.
        // initLoadingViews reads the final value of restored.
        initializeViews();
        initViews();
        initLoadingViews();
        onActivityCreated(savedInstanceState);
        setUpContent();
        viewsInitialized = true;
        loadOnStart(); // the first start comes before onPostCreate: its load waits for the views
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (viewsInitialized) {
            loadOnStart();
        }
    }

    private void loadOnStart() {
        // Example: the data is loaded and needsReload is false, so the display hooks run and
        // nothing is fetched. Data still loading means nothing is done. Otherwise needsReload
        // picks reloadData over loadData.
        if (shouldLoadOnStart()) {
            if (isDataLoaded() && !needsReload()) {
                updateDisplay();
                refreshViews();
                onDataLoaded();
            } else if (!isDataLoading()) {
                if (needsReload()) {
                    reloadData();
                } else {
                    loadData();
                }
            }
        }
    }

    /** Called when the screen comes back in another language than it was last shown in. */
    public void onLocaleChange() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first locale of the current configuration is compared with the one last shown.
        java.util.Locale locale = getResources().getConfiguration().getLocales().get(0);
        if (shownLocale != null && !shownLocale.equals(locale)) {
            onLocaleChange();
        }
        shownLocale = locale;
        // Each resume either restarts or pauses the shared IdleTimer. Pre-login screens disable
        // the timeout, so the timer is paused while they are shown.
        if (isInactivityTimeoutEnabled()) {
            IdleTimer.resume();
        } else {
            IdleTimer.pauseTimer();
        }
        // All three checks must pass. PostLoginMyChartActivity makes isReady depend on
        // isDataLoaded.
        if (isLoadComplete() && isDataAvailable() && isReady()) {
            onDataReady();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press resumes the idle timer, while the timeout is enabled.
        if (isInactivityTimeoutEnabled()) {
            IdleTimer.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // True only when loading is complete and data is loaded. A screen saved mid-load reloads
        // after re-creation.
        outState.putBoolean(KEY_LOADED, isLoadComplete() && isDataLoaded());
        saveInstanceData(outState);
        saveCustomState(outState);
        onSaveState(outState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Object onRetainCustomNonConfigurationInstance() {
        // The first non-null result of the three retain hooks is kept. onPostCreate hands that
        // same object to every restore hook.
        Object data = getRetainedData();
        if (data == null) {
            data = retainCustomState();
        }
        if (data == null) {
            data = getRetainedState();
        }
        return data;
    }

    /** Whether back presses go to {@link #handleBackKey()} first. */
    public boolean shouldHandleBack() {
        return false;
    }

    /** Handles a back press in the screen's own way; return false to fall back to {@link #shouldFinishOnBack()}. */
    public boolean handleBackKey() {
        return false;
    }

    /** Shows the up button of the app bar, or hides it when mode is negative. */
    protected void setNavigationMode(int mode) {
        if (actionBar != null) {
            // Example: mode 0 shows the up button and mode -1 hides it. Without an action bar
            // nothing changes.
            actionBar.setDisplayHomeAsUpEnabled(mode >= 0);
        }
    }

    /** Makes the given patient (null: the user) the session's current patient. */
    protected void setCurrentPatient(PatientAccess patient) {
        // The patient is turned into its session index before the user context is switched.
        Session.switchUserContext(this, Session.getPatientIndex(patient));
    }

    /** Handles a back press; finishes the activity. Return true when handled. */
    public boolean shouldFinishOnBack() {
        // The base behavior always finishes and reports the press as handled.
        // PostLoginMyChartActivity pops the fragment back stack first.
        finish();
        return true;
    }

    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The app bar's up button skips shouldHandleBack and handleBackKey and goes straight to
        // shouldFinishOnBack.
        if (id == android.R.id.home) {
            return shouldFinishOnBack();
        }
        // Both menu ids are consumed here, whatever onSupportedLifecycle does with them.
        if (id == R.id.myc_postloginmenu_logout || id == R.id.LoginMenu_ServerSelect) {
            onSupportedLifecycle(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Carries out the logout / server selection menu actions. */
    protected void onSupportedLifecycle(MenuItem item) {
        // Only ever called with the two ids checked in onOptionsItemSelected, so any id other than
        // logout means server selection.
        if (item.getItemId() == R.id.myc_postloginmenu_logout) {
            logout();
        } else {
            showServerSelect();
        }
    }

    public void logout() {
        ActivityUtil.logout(this, false, false);
    }

    public void showServerSelect() {
        startActivity(new Intent(this, PreferredProvidersActivity.class));
    }

    /** Shows a two-choice dialog; answers come back through the dialog action hooks. */
    protected void showConfirmationDialog(int messageRes, int titleRes, int firstButtonRes, int secondButtonRes, Object... formatArgs) {
        // The format arguments fill the message string. The positive button gives
        // onFirstDialogAction, the negative button onSecondDialogAction, and a cancel by back
        // press or outside touch gives onCancelDialogAction.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(messageRes, formatArgs))
                .setPositiveButton(firstButtonRes, (dialog, which) -> onFirstDialogAction())
                .setNegativeButton(secondButtonRes, (dialog, which) -> onSecondDialogAction())
                .setOnCancelListener(dialog -> onCancelDialogAction());
        // A title id of 0 means the dialog has no title.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }

    public void onFirstDialogAction() {
    }

    public void onSecondDialogAction() {
    }

    protected void onCancelDialogAction() {
    }

    private void findBars(View view) {
        // Depth-first search from the decor view. The null checks keep the first app bar and the
        // first toolbar found. The else-if does not test an app bar as a toolbar, but its children
        // are still searched, so a toolbar inside it is found.
        if (appBarLayout == null && view instanceof AppBarLayout) {
            appBarLayout = (AppBarLayout) view;
        } else if (toolbar == null && view instanceof Toolbar) {
            toolbar = (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findBars(group.getChildAt(i));
            }
        }
    }
}
