package epic.mychart.android.library.webapp;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;
import com.brivitra.patientengagement.core.utilities.GooglePayUtil;

import epic.mychart.android.library.utilities.StringHelper;

/**
 * The "Android" object of a {@link epic.mychart.android.library.customactivities.JavaScriptWebViewActivity}:
 * element checks, the logout link, the page title, downloads and Google Pay support.
 */
public class JavaScriptBridge extends WebAppJavaScriptInterface {

    /** Events of the page the hosting activity handles. */
    public interface Listener {
        void onTitleChanged(String title);
    }

    public interface ElementCallback {
        void onFound();

        void onNotFound();
    }

    public interface LogoutCallback {
        void onPathReceived(String uriPath);

        void onFinished();
    }

    private Listener listener;
    private LogoutCallback logoutCallback;
    private IGooglePayListener googlePayListener;
    private boolean downloadsEnabled;

    public JavaScriptBridge(Activity activity) {
        super(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setElementCallback(final ElementCallback callback) {
        setElementCheckListener(callback == null ? null : new ElementCheckListener() {
            @Override
            public void onElementFound() {
                callback.onFound();
            }

            @Override
            public void onElementNotFound() {
                callback.onNotFound();
            }
        });
    }

    public void setLogoutCallback(LogoutCallback callback) {
        logoutCallback = callback;
    }

    public void setGooglePayListener(IGooglePayListener listener) {
        googlePayListener = listener;
    }

    public void setDownloadsEnabled(boolean enabled) {
        downloadsEnabled = enabled;
    }

    /** Called with the path of the page's logout link; an empty path means there is nothing to log out of. */
    @JavascriptInterface
    public void getUriPath(String uriPath) {
        LogoutCallback callback = logoutCallback;
        if (callback == null) {
            return;
        }
        if (StringHelper.isEmpty(uriPath)) {
            callback.onFinished();
        } else {
            callback.onPathReceived(uriPath);
        }
    }

    @JavascriptInterface
    public void setTitle(String title) {
        if (listener != null && title != null) {
            listener.onTitleChanged(title);
        }
    }

    @JavascriptInterface
    public boolean webViewDownloadEnabled() {
        return downloadsEnabled;
    }

    /** Tells the page, through the Google Pay listener, whether Google Pay can be used on this device. */
    @JavascriptInterface
    public void checkDigitalWalletSupport() {
        final IGooglePayListener payListener = googlePayListener;
        if (payListener != null) {
            GooglePayUtil.checkIsReadyToPay(activity, supported -> payListener.onGooglePayStatusChanged(supported));
        }
    }
}
