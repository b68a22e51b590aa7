package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.List;

/**
 * A class wrapper around some helpful preferences operations for web server selection.
 */
public final class WebServerPreferences {

    /**
     * Gets a preference value containing all web server information.
     */
    static String getWebServerPreference() {
        // Org ids are stored as one string, each followed by '^', e.g. "A^B^"; an empty string
        // means none are saved.
        return PreferencesStore.getString("Preference_Webservers", "");
    }
    
    /**
     * Adds a new web server org id to the saved list.  Does not add it again if it is already saved.
     * @param orgId The org id to add to the list.  Cannot be empty, otherwise it will do nothing.
     */
    public static void addWebServer(String orgId) {
        // A null or empty org id leaves the preference unchanged and skips the sign-out.
        if (StringHelper.isEmpty(orgId)) {
            return;
        }
        
        String webservers = PreferencesStore.getString("Preference_Webservers", "");
        
        // Add the org only if it isn't already saved.
        if (!StringHelper.containsSplitValue(webservers, "\\^", orgId, true)) {
            // Each id is followed by '^', so adding "B" to "A^" gives "A^B^".
            webservers += orgId + "^";
        }
        
        // The preference is written back even when the id was already present, and the sign-out
        // below still runs.
        PreferencesStore.putString("Preference_Webservers", webservers);

        IMyChartRefComponentAPI refComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refComponentAPI != null) {
            // Any change to the saved list signs out the MyChartRef component, if one is
            // registered.
            refComponentAPI.signOut();
        }
    }

    /**
     * Saves a list of web servers to the web server preferences.
     * @param webServers the list of web servers to save
     */
    static void saveWebServers(List<WebServer> webServers) {
        //rebuild the list of web servers
        StringBuilder webServerPreference = new StringBuilder();
        // Replaces the whole saved list in the given order, without removing duplicates; an empty
        // list stores "".
        for (WebServer w : webServers) {
            webServerPreference.append(w.getOrgId()).append('^');
        }
        PreferencesStore.putString("Preference_Webservers", webServerPreference.toString());

        IMyChartRefComponentAPI refComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refComponentAPI != null) {
            refComponentAPI.signOut();
        }
    }

    /**
     * Get a list of org ids from the saved web server preferences.
     * @return A list of org ids from the web server preferences.
     */
    public static List<String> getWebServerOrgIds() {
        String orgPreference = getWebServerPreference();
        return StringUtils.splitToList(orgPreference, '^');
    }

    /**
     * Adds a web server's org id to the saved list.
     * @param server The web server information to add to the list.
     */
    static void addServer(WebServer server) {
        // A null server is ignored.
        if (server != null) {
            addWebServer(server.getOrgId());
        }
    }
}
