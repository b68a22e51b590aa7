package epic.mychart.android.library.customviews;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a piece of HTML inline in a screen, sized to its content.
 */
public class InlineWebViewContainer extends FrameLayout {
    private final WebView webView;

    public InlineWebViewContainer(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void loadHtml(String html) {
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }
}
