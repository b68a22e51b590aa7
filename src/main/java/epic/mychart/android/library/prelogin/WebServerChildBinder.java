package epic.mychart.android.library.prelogin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a web server (its organization name) in a row of the web server list.
 */
class WebServerChildBinder {

    void bindChild(int position, View view, WebServer server) {
        TextView name = view.findViewWithTag(WebServerChildBinder.class);
        if (name == null) {
            name = new TextView(view.getContext());
            name.setTag(WebServerChildBinder.class);
            int padding = (int) (16 * view.getResources().getDisplayMetrics().density);
            name.setPadding(padding, padding, padding, padding);
            ((ViewGroup) view).addView(name);
        }
        name.setText(server.getOrganizationName());
    }
}
