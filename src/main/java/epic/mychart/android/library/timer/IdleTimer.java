/*
 * Keeps one process-wide idle countdown on a main-thread handler: start and resume stamp the last
 * interaction and post a check for when the timeout would elapse, and the check either reposts for
 * the time left or ends the session and tells every subscribed listener. All state is static and
 * guarded by the class lock; listeners are collected under the lock and called after it is
 * released. pause and stop drop the subscribers, so screens must subscribe again, and pauseTimer
 * halts counting until resume.
 */
package epic.mychart.android.library.timer;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;

/**
 * Logs the user out after the configured idle time: subscribers get onIdleTimeout when no interaction
 * (resume) happened within the device timeout while the timer runs.
 */
public final class IdleTimer {
    private static final long DEFAULT_TIMEOUT = 15 * 60 * 1000L;
    private static final Set<IWPOnIdleTimeoutListener> listeners = new LinkedHashSet<>();
    private static Handler handler;
    private static long deviceTimeout = DEFAULT_TIMEOUT;
    private static long lastInteraction;
    private static boolean running;
    private static boolean suspended;
    /**
     * Set once the session ends and cleared only by start, so it stays true after stop.
     */
    private static boolean timedOut;
    private static final Runnable timeoutRunnable = IdleTimer::checkTimeout;

    private IdleTimer() {
    }

    public static void initialize(Application application) {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Created lazily in case initialize was not called first; always bound to the main looper, so
     * the check runs on the UI thread.
     */
    private static Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static synchronized void setDeviceTimeout(long timeoutMillis) {
        deviceTimeout = timeoutMillis > 0 ? timeoutMillis : DEFAULT_TIMEOUT;
        if (running && !suspended) {
            schedule();
        }
    }

    public static synchronized void start() {
        running = true;
        suspended = false;
        timedOut = false;
        lastInteraction = SystemClock.elapsedRealtime();
        schedule();
    }

    public static synchronized void stop() {
        running = false;
        suspended = false;
        handler().removeCallbacks(timeoutRunnable);
        listeners.clear();
    }

    /** The foreground activity is pausing: listeners are dropped (they subscribe again on resume). */
    public static synchronized void pause() {
        // Unlike pauseTimer this leaves running and suspended alone, so no check is pending until
        // subscribe or resume posts one.
        handler().removeCallbacks(timeoutRunnable);
        listeners.clear();
    }

    /** Suspends counting (e.g. while an outside browser is shown) until {@link #resume()}. */
    public static synchronized void pauseTimer() {
        suspended = true;
        handler().removeCallbacks(timeoutRunnable);
    }

    /** Registers an interaction: the idle time starts anew. */
    public static synchronized void resume() {
        suspended = false;
        if (!running) {
            return;
        }
        lastInteraction = SystemClock.elapsedRealtime();
        schedule();
    }

    public static synchronized void subscribe(IWPOnIdleTimeoutListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (running && !suspended) {
            // Checks at once, so a screen subscribing after the timeout has passed is logged out
            // immediately instead of waiting for a posted check.
            checkTimeout();
        }
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    public static synchronized boolean isTimedOut() {
        return timedOut;
    }

    private static void schedule() {
        handler().removeCallbacks(timeoutRunnable);
        // Time left since the last interaction; e.g. last interaction at 1,000,000 ms, now
        // 1,300,000 ms and a 900,000 ms timeout leave 600,000 ms, and a deadline already passed
        // posts with no delay.
        long remaining = lastInteraction + deviceTimeout - SystemClock.elapsedRealtime();
        handler().postDelayed(timeoutRunnable, Math.max(0, remaining));
    }

    private static void checkTimeout() {
        List<IWPOnIdleTimeoutListener> toNotify;
        synchronized (IdleTimer.class) {
            if (!running || suspended) {
                return;
            }
            if (SystemClock.elapsedRealtime() - lastInteraction < deviceTimeout) {
                schedule();
                return;
            }
            toNotify = timeoutNow();
        }
        notifyTimeout(toNotify);
    }

    /** Ends the session now (idle or expired ticket); returns the listeners to notify. */
    static synchronized List<IWPOnIdleTimeoutListener> timeoutNow() {
        // Clearing running here makes later checks and resumes do nothing until start is called
        // again.
        timedOut = true;
        running = false;
        handler().removeCallbacks(timeoutRunnable);
        List<IWPOnIdleTimeoutListener> toNotify = new ArrayList<>(listeners);
        listeners.clear();
        return toNotify;
    }

    static void notifyTimeout(List<IWPOnIdleTimeoutListener> toNotify) {
        for (IWPOnIdleTimeoutListener listener : toNotify) {
            listener.onIdleTimeout();
        }
        // Every listener gets onIdleTimeout before any gets onIdleTimeoutComplete, both passes in
        // subscription order.
        for (IWPOnIdleTimeoutListener listener : toNotify) {
            listener.onIdleTimeoutComplete();
        }
    }
}
