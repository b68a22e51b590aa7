package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Locale;

/**
 * Provides access to the application and its configuration.
 */
public class WPAPIApplication extends MyChartManager {
    /**
     * A null class means the superclass's main activity intent is used.
     */
    private Class<? extends Activity> mainActivityClass = null;
    private Class<? extends Activity> idleTimeoutActivityClass = null;
    /**
     * A separate flag means a custom class of null is still honored: getIdleTimeoutActivityClass
     * then returns null instead of the default.
     */
    private boolean useCustomIdleTimeoutActivity = false;
    private IWPMonitoredAppointmentArrivalListener appointmentArrivalListener;
    private IWPProminentDisclosureListener prominentDisclosureListener;

    /**
     * Private, so only initializeApplication creates an instance.
     */
    private WPAPIApplication() {

    }

    /**
     * Returns null before initialization, or when the manager is some other MyChartManager
     * subclass.
     */
    public static WPAPIApplication getApplication() {
        MyChartManager myChartManager = MyChartManager.sMyChartManager;
        return myChartManager instanceof WPAPIApplication ? (WPAPIApplication)myChartManager : null;
    }

    /**
     * Initializes the application. Use this method to initialize your application.
     *
     * @param application The android Application object for your app
     */
    public static void initializeApplication(@NonNull Application application) throws Exception {
        // Test whether or not we're already initialized.
        if (MyChartManager.sMyChartManager != null) {
            // A second initialization throws, so the singleton is never replaced.
            throw new Exception("The application is already initialized");
        }

        // Set & initialize the new instance
        MyChartManager.sMyChartManager = new WPAPIApplication();
        // The instance is stored before init runs, so getApplication already returns it during
        // init. If init throws, the field stays set and a retry throws too.
        MyChartManager.sMyChartManager.init(application);
    }

    @Override
    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        // Use the custom listener if one was set.
        if (appointmentArrivalListener != null) {
            return appointmentArrivalListener;
        }
        // With no custom listener set, the superclass listener is used.
        return super.getAppointmentArrivalListener();
    }

    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        // Return the custom idle timeout activity
        if (useCustomIdleTimeoutActivity) {
            // This may be null if a null class was set through setIdleTimeoutActivityClass.
            return idleTimeoutActivityClass;
        }

        // Use the default
        return super.getIdleTimeoutActivityClass();
    }

    @Override
    protected Intent getMainActivityIntent(@NonNull Context context, boolean useExistingIntent, IPEPerson account) {
        // Return the main activity intent
        if (mainActivityClass != null) {
            // A custom class always gets a new bare Intent; useExistingIntent and account are not
            // used in this case.
            return new Intent(context, mainActivityClass);
        }

        return super.getMainActivityIntent(context, useExistingIntent, account);
    }

    /**
     * Sets the class that handles idle timeout.
     * @param activityClass The activity class to use
     */
    public void setIdleTimeoutActivityClass(@Nullable Class<? extends Activity> activityClass) {
        idleTimeoutActivityClass = activityClass;
        // The custom value takes effect even when it is null; only
        // useDefaultIdleTimeoutActivityClass restores the default.
        useCustomIdleTimeoutActivity = true;
    }

    /**
     * Resets the idle timeout activity class to the default WPAPI idle timeout class
     */
    public void useDefaultIdleTimeoutActivityClass() {
        idleTimeoutActivityClass = null;
        useCustomIdleTimeoutActivity = false;
    }

    /**
     * Returns whether or not screenshots are enabled in the app
     * @return True if screenshots enabled in the app, false otherwise
     */
    public static boolean isScreenshotEnabled() throws Exception {
        return MyChartManager.getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * Allow setting of screenshots/screen recording in the app
     * @param activity The app activity
     * @param enableScreenshot True if screenshots should be enabled, false otherwise
     */
    public static void setScreenshotEnabled(@NonNull Activity activity, boolean enableScreenshot) throws Exception {
        MyChartManager.getMyChartManager().setScreenshotEnabledInternal(activity, enableScreenshot);
    }

    /** Returns the override locale for the formatter. */
    public Locale getFormatterLocaleOverride() {
        return getFormatterLocaleOverrideInternal();
    }

    /** Returns the override locale for the language. */
    public Locale getLanguageLocaleOverride() {
        return getLanguageLocaleOverrideInternal();
    }

    public Locale getMyChartFormatterLocale() {
        return getMyChartFormatterLocaleInternal();
    }

    public Locale getMyChartLanguageLocale() {
        return getMyChartLanguageLocaleInternal();
    }

    /** Returns the prominent disclosure listener. */
    public IWPProminentDisclosureListener getProminentDisclosureListener() {
        return prominentDisclosureListener;
    }

    /**
     * Sets a listener to be called when the user arrives at an appointment while
     * AppointmentArrival monitoring is in effect.
     *
     * @param appointmentArrivalListener The listener object or null.
     */
    public void setAppointmentArrivalListener(@Nullable IWPMonitoredAppointmentArrivalListener appointmentArrivalListener) {
        // Passing null restores the superclass listener.
        this.appointmentArrivalListener = appointmentArrivalListener;
    }

    /** Sets the override locale for the formatter. */
    public void setFormatterLocaleOverride(Context context, Locale locale) {
        setFormatterLocaleOverrideInternal(context, locale);
    }

    /** Sets the override locale for the language. */
    public void setLanguageLocaleOverride(Context context, Locale locale) {
        setLanguageLocaleOverrideInternal(context, locale);
    }

    /** Sets the activity class used for the main activity intent. */
    public void setMainActivityClass(Class<? extends Activity> activityClass) {
        // Passing null restores the superclass main activity intent.
        mainActivityClass = activityClass;
    }

    /** Sets the prominent disclosure listener. */
    public void setProminentDisclosureListener(@Nullable IWPProminentDisclosureListener prominentDisclosureListener) {
        this.prominentDisclosureListener = prominentDisclosureListener;
    }
}
