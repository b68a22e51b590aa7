package org.evtato.mybch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.TermsConditionsActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper;
import epic.mychart.android.library.utilities.PreferencesStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import portalserver.PortalServer;

/** Test helper: one portal stand-in for the test JVM, the app pointed at it, and the app's screens driven as a user would. */
public final class Portal {
    /**
     * One portal server for every test in the JVM, started once when this class is first used.
     */
    public static final PortalServer server = new PortalServer();

    static {
        try {
            server.start(0);
        } catch (Exception e) {
            // A failed start fails this class's initialization, so every test that touches Portal
            // errors, not only the first.
            throw new IllegalStateException(e);
        }
        // Nothing else stops the server, so it is stopped at JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    private Portal() {
    }

    /**
     * Sets the custom phonebook URL and switch as the app's preference screen does. The library keeps the default
     * preferences of the process's first Application (PreferencesStore), so the URL is written there.
     */
    public static void pointAppAtServer(Context context) throws Exception {
        pointAppAt(context, server.url() + "/phonebook.xml");
    }

    /** The custom-server setting at the location: a phonebook (.xml) or one organization's web server. */
    public static void pointAppAt(Context context, String location) throws Exception {
        // Reflection on the library's private static field: a renamed field fails here with
        // NoSuchFieldException.
        Field field = PreferencesStore.class.getDeclaredField("defaultPreferences");
        field.setAccessible(true);
        ((SharedPreferences) field.get(null)).edit()
                .putString(MyChartManager.sPrefKeyCustomServerUrl, location).commit();
        // commit() above writes synchronously, so the URL is stored before the switch is set and
        // the phonebook is refreshed.
        MyChartManager.getMyChartManager().setCustomServerEnabled(context, true);
        PhonebookHelper.refresh();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each time, so roughly 10 s
     * at most. On timeout it returns null rather than throwing.
     */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int k = 0; k < 1000 && result == null; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            result = value.get();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component. An implicit intent gives a null component and throws here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app from its launcher activity, follows the splash screen to the login screen and accepts the EULA if asked. */
    public static Activity startAppToLogin(Context context) throws Exception {
        return startAppToLogin(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The same from the launch intent (e.g. a link the app was opened with). */
    public static Activity startAppToLogin(Intent launch) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started activity is read
        // exactly once.
        Activity splash = start(launch);
        Activity login = start(shadowOf(splash).getNextStartedActivity());
        Intent eula = shadowOf(login).getNextStartedActivity();
        // The EULA screen is recognised only by its class name suffix.
        if (eula != null && eula.getComponent().getClassName().endsWith("EulaActivity")) {
            Activity eulaActivity = start(eula);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(login).receiveResult(eula, shadowOf(eulaActivity).getResultCode(), null);
        }
        return login;
    }

    /**
     * From the login screen's "add organization": the phonebook list (whose org ids go into listed), then the chosen
     * organization's login page.
     */
    public static Activity openLoginPage(Context context, String orgId, List<String> listed) throws Exception {
        return openLoginPage(startAppToLogin(context), orgId, listed);
    }

    /**
     * Adds every listed org id to listed, in list order. If orgId is not listed, nothing is
     * clicked and null is returned after the wait.
     */
    public static Activity openLoginPage(Activity login, String orgId, List<String> listed) throws Exception {
        // the login pages (saved organizations, then "add organization") come once the organizations are loaded:
        // swipe to the last page until its button is there
        View addOrg = await(() -> {
            ViewPager pager = find(login.getWindow().getDecorView(), ViewPager.class);
            if (pager != null && pager.getAdapter().getCount() > 0) {
                // Jumps without animation so the last page's button is laid out at once.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            }
            return login.findViewById(R.id.wp_add_org_button);
        });
        ((ViewGroup) addOrg).getChildAt(0).performClick();
        Intent providersIntent = shadowOf(login).getNextStartedActivity();
        Activity providers = start(providersIntent);
        Intent listIntent = shadowOf(providers).getNextStartedActivity();
        Activity list = start(listIntent);
        // Assumes the list is the first child of the content view.
        ExpandableListView listView = (ExpandableListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        await(listView::getAdapter);
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.getItemAtPosition(i) instanceof WebServer) {
                WebServer server = (WebServer) listView.getItemAtPosition(i);
                listed.add(server.getOrgId());
                if (server.getOrgId().equals(orgId)) {
                    listView.performItemClick(null, i, 0);
                }
            }
        }
        // Results go back innermost first: the list to the providers screen, then the providers
        // screen to the login screen.
        returnResult(providers, listIntent, list);
        returnResult(login, providersIntent, providers);
        // Returns null if the username field is never shown.
        return await(() -> login.findViewById(R.id.wp_username) != null && login.findViewById(R.id.wp_username).isShown() ? login : null);
    }

    /** Robolectric reports no network unless told: the device is online. */
    public static void goOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks the active network as having internet.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The activity's WebView once it has loaded a page. */
    public static WebView loadedWebView(Activity activity) throws InterruptedException {
        return await(() -> {
            WebView view = find(activity.getWindow().getDecorView(), WebView.class);
            // Waits until the WebView has been asked to load a URL, not until the page has
            // finished.
            return view != null && shadowOf(view).getLastLoadedUrl() != null ? view : null;
        });
    }

    /**
     * Depth-first and pre-order. Returns the view itself if it matches, otherwise the first match
     * among its descendants, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Does not idle the looper; callers wait for the next started activity themselves.
     */
    public static void signIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.wp_username)).setText(username);
        ((EditText) login.findViewById(R.id.wp_password)).setText(password);
        ((ViewGroup) login.findViewById(R.id.wp_login_button)).getChildAt(0).performClick();
    }

    /** Logs in to BCH from the app's start, accepting newer terms when asked; returns the home screen the login screen opens. */
    public static Activity loginToHome(Context context, String username, String password) throws Exception {
        pointAppAtServer(context);
        // BCH must be in the phonebook. The list of ids is discarded.
        Activity login = openLoginPage(context, "BCH", new ArrayList<>());
        signIn(login, username, password);
        // Null after the timeout, which throws on the next line.
        Intent next = await(() -> shadowOf(login).getNextStartedActivity());
        if (next.getComponent().getClassName().equals(TermsConditionsActivity.class.getName())) {
            Activity terms = start(next);
            AlertDialog shown = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
            shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits until the terms screen finishes, so its result code is set before it is handed
            // back.
            await(() -> terms.isFinishing() ? terms : null);
            returnResult(login, next, terms);
            // After the terms are accepted, the login screen starts the home screen.
            next = await(() -> shadowOf(login).getNextStartedActivity());
        }
        return start(next);
    }

    /** A link tapped in another app: a VIEW intent for the URL, resolved by the package manager to the app's activity. */
    public static Intent link(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no activity handles the URL, resolveActivity gives null and the next line throws.
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        // Made explicit so start() can load the activity class.
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** Taps the home screen's feature of that title, once it is listed; returns the intent it starts. */
    public static Intent openFeature(Activity home, String title) throws InterruptedException {
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // If the title is never listed, await gives null and unboxing it to int throws.
        int position = await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Items are matched by their string form.
                if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(null, position, 0);
        return await(() -> shadowOf(home).getNextStartedActivity());
    }

    /** Hands the result of the started activity back to the activity that started it for a result, as Android does. */
    static void returnResult(Activity caller, Intent started, Activity callee) {
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Runs the posted work that the result delivery triggers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
