package epic.mychart.android.library.webapp;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The "Android" object a legacy MyChart web page calls: tells whether an element the app asked about is on
 * the page, and closes the window.
 */
public class WebAppJavaScriptInterface {

    /** Answers an {@code Android.findElement(count)} check. */
    public interface ElementCheckListener {
        void onElementFound();

        void onElementNotFound();
    }

    protected final Activity activity;
    private ElementCheckListener elementCheckListener;

    public WebAppJavaScriptInterface(Activity activity) {
        this.activity = activity;
    }

    public void setElementCheckListener(ElementCheckListener listener) {
        elementCheckListener = listener;
    }

    /** Called by the page with the number of elements that matched. */
    @JavascriptInterface
    public void findElement(int count) {
        ElementCheckListener listener = elementCheckListener;
        if (listener == null) {
            return;
        }
        if (count > 0) {
            listener.onElementFound();
        } else {
            listener.onElementNotFound();
        }
    }

    @JavascriptInterface
    public void closeWindow() {
        activity.runOnUiThread(activity::finish);
    }
}
