package epic.mychart.android.library.api.interfaces;

import java.util.List;

/**
 * A MyChart url created for a custom mode.
 */
public interface IWPMyChartUrlResponse {
    List<String> getAllowedHosts();

    String getMyChartUrl();

    String getUriEncodedSsoPostData();

    boolean isSsoPost();
}
