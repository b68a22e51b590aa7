package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Locale;

/**
 * The main controller class of the MyChart Library.  It is a singleton created through
 * {@link #initializeMyChartLibrary(Application)}.
 */
@Deprecated
public class WPAPIMyChartLibrary extends MyChartManager {
    /**
     * While this is null, getMainActivityIntent falls back to the superclass intent.
     */
    private Class<? extends Activity> mainActivityClass = null;

    private Class<? extends Activity> idleTimeoutActivityClass = null;
    /**
     * A separate flag is needed because null is a valid explicit choice. Once set, even a null
     * class is returned instead of the superclass default.
     */
    private boolean idleTimeoutActivityClassSet = false;

    /** A listener to listen to when a monitored appointment arrives */
    private IWPMonitoredAppointmentArrivalListener appointmentArrivalListener;

    /**
     * There should not be any public constructors on this class, so instantiation needs to happen through the
     * initializeMyChartLibrary method.
     */
    private WPAPIMyChartLibrary() {}

    /**
     * Returns the MyChart library
     *
     * @return the instance of the MyChartLibrary (singleton), or null if it is not initialized as one
     */
    @Nullable
    public static WPAPIMyChartLibrary getMyChartLibrary() {
        // Also returns null when the shared manager was created as some other MyChartManager
        // subclass, so callers must null-check even after initialization.
        if (sMyChartManager == null || !(sMyChartManager instanceof WPAPIMyChartLibrary)) {
            return null;
        }
        return (WPAPIMyChartLibrary) sMyChartManager;
    }

    /**
     * Initializes a new instance of the MyChartLibrary.
     *
     * @param application the Application object that will be connecting to MyChartLibrary.
     * @throws Exception throws an exception if MyChart Library is already initialized
     */
    public static void initializeMyChartLibrary(Application application) throws Exception {
        // A second initialization throws no matter which subclass created the manager, and nothing
        // here resets it.
        if(sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }
        // The singleton is assigned before init runs, so code reached from init that reads the
        // shared manager already sees this instance.
        sMyChartManager = new WPAPIMyChartLibrary();
        sMyChartManager.init(application);
    }


    // region Public Methods
    /**
     * Gets the appointment arrival listener set up to monitor upcoming appointments.
     *
     * @return the listener that was set, or the default one otherwise
     */
    @Override
    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        // A listener set by the app takes precedence, and setting null restores the superclass
        // default.
        if (appointmentArrivalListener != null) {
            return appointmentArrivalListener;
        }

        return super.getAppointmentArrivalListener();
    }

    /**
     * Sets the appointment arrival listener used to monitor upcoming appointments.
     *
     * @param listener a listener to monitor upcoming appointments
     */
    @SuppressWarnings("unused")
    public void setAppointmentArrivalListener(IWPMonitoredAppointmentArrivalListener listener) {
        appointmentArrivalListener = listener;
    }

    /**
     * Sets a class for an activity that will be shown to the user if the user's session times out.
     *
     * @param idleTimeoutActivityClass the activity to show to the user after the app times out
     */
    @SuppressWarnings("unused")
    public void setIdleTimeoutActivityClass(Class<? extends Activity> idleTimeoutActivityClass) {
        this.idleTimeoutActivityClass = idleTimeoutActivityClass;
        // Marks the choice as explicit, so getIdleTimeoutActivityClass returns this value even if
        // it is null.
        idleTimeoutActivityClassSet = true;
    }

    /**
     * Reverts to the default idle timeout activity.
     */
    @SuppressWarnings("unused")
    public void useDefaultIdleTimeoutActivityClass() {
        this.idleTimeoutActivityClass = null;
        // Clearing the flag is what restores the default. Nulling the class alone would make the
        // getter return null.
        idleTimeoutActivityClassSet = false;
    }

    /**
     * Returns whether screenshots are enabled
     * @return true if screenshots are enabled
     * @throws Exception if the underlying manager call fails
     */
    @SuppressWarnings("unused")
    public static boolean isScreenshotEnabled() throws Exception {
        // Static and routed through the shared manager instance, so it works whichever subclass
        // was initialized.
        return MyChartManager.getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * Enables or disables screenshots for the app
     * @param activity an activity under which the FLAG_SECURE should be applied
     * @param enabled enabled true if screenshots should be enabled, false if not
     * @throws Exception if the underlying manager call fails
     */
    @SuppressWarnings("unused")
    public static void setScreenshotEnabled(Activity activity, boolean enabled) throws Exception {
        // Applies to the given activity through the shared manager. FLAG_SECURE is the window flag
        // named in the documentation above.
        MyChartManager.getMyChartManager().setScreenshotEnabledInternal(activity, enabled);
    }

    /**
     * Gets the current formatter locale override.
     *
     * @return A locale override, or null if no locale was set.
     */
    public Locale getFormatterLocaleOverride() {
        return getFormatterLocaleOverrideInternal();
    }

    /**
     * Gets the current language locale override.
     *
     * @return A locale override, or null if no locale was set.
     */
    public Locale getLanguageLocaleOverride() {
        return getLanguageLocaleOverrideInternal();
    }

    /**
     * Gets the current formatter locale whether it was overridden or using the default phone locale.
     *
     * @return A locale
     */
    public Locale getMyChartFormatterLocale() {
        return getMyChartFormatterLocaleInternal();
    }

    /**
     * Gets the current language locale whether it was overridden or using the default phone locale.
     *
     * @return A locale
     */
    public Locale getMyChartLanguageLocale() {
        return getMyChartLanguageLocaleInternal();
    }

    /**
     * Sets a formatter locale override for the MyChart library.  Passing a null formatter locale will clear the formatter locale override.
     *
     * @param context the context used to access stored preference information
     * @param locale  the formatter locale override to use
     */
    public void setFormatterLocaleOverride(Context context, Locale locale) {
        // A null locale clears the formatter override. The context is needed because the override
        // is stored in preferences.
        setFormatterLocaleOverrideInternal(context, locale);
    }

    /**
     * Sets a language locale override for the MyChart library.
     *
     * @param context the context used to access stored preference information
     * @param locale  the language locale override to use
     */
    public void setLanguageLocaleOverride(Context context, Locale locale) {
        setLanguageLocaleOverrideInternal(context, locale);
    }

    /**
     * Sets the main activity that would be used for handling the default open of the app.
     *
     * @param mainActivityClass the class to use for the main activity
     */
    public void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        // Setting null restores the superclass main activity intent.
        this.mainActivityClass = mainActivityClass;
    }
    // endregion
    // region Private Methods


    /**
     * Gets the intent for a main activity in the MyChart Library
     *
     * @param context           Context to be used for creating the Intent necessary to launch the MainActivity
     * @param openedFromDeepLink whether the activity is opened from a deep link
     * @param patient           The patient to set the context to, if necessary.
     * @return an Intent to be used for launching the MainActivity.
     */
    @Override
    protected Intent getMainActivityIntent(Context context, boolean openedFromDeepLink, @Nullable IPEPerson patient) {
        // When a main activity class is set, the intent carries neither openedFromDeepLink nor the
        // patient. Both are used only by the superclass path.
        if (mainActivityClass != null) {
            return new Intent(context, mainActivityClass);
        }

        return super.getMainActivityIntent(context, openedFromDeepLink, patient);
    }

    /**
     * Returns the explicitly set class, even null, once one has been set, and the superclass
     * default otherwise.
     */
    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        if (idleTimeoutActivityClassSet) {
            return idleTimeoutActivityClass;
        } else {
            return super.getIdleTimeoutActivityClass();
        }
    }
    // endregion
}
