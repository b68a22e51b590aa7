package epic.mychart.android.library.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;

/**
 * Holds idle listeners queued before the {@link IdleTimer} runs, and ends the session when the server
 * ticket expires (the ticket timeout passes without {@link #resetTimer()}).
 */
public final class IdleTimerHelper {
    private static final List<IWPOnIdleTimeoutListener> pending = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static long ticketTimeout;
    private static final Runnable ticketExpired = () -> {
        if (IdleTimer.isRunning()) {
            IdleTimer.notifyTimeout(IdleTimer.timeoutNow());
        }
    };

    private IdleTimerHelper() {
    }

    public static synchronized void enqueue(IWPOnIdleTimeoutListener listener) {
        if (listener != null && !pending.contains(listener)) {
            pending.add(listener);
        }
    }

    public static void setTicketTimeout(long timeoutMillis) {
        ticketTimeout = timeoutMillis;
    }

    /** Subscribes the queued listeners to the running IdleTimer and starts the ticket countdown. */
    public static void schedule() {
        List<IWPOnIdleTimeoutListener> queued;
        synchronized (IdleTimerHelper.class) {
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (IWPOnIdleTimeoutListener listener : queued) {
            IdleTimer.subscribe(listener);
        }
        resetTimer();
    }

    /** The ticket was renewed: its countdown starts over. */
    public static void resetTimer() {
        handler.removeCallbacks(ticketExpired);
        if (ticketTimeout > 0) {
            handler.postDelayed(ticketExpired, ticketTimeout);
        }
    }
}
