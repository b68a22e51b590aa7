package epic.mychart.android.library.api.interfaces;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;

import java.util.Set;

/**
 * A MyChart deep link: its url and the options to execute it with.
 */
public interface IWPDeepLink {
    String getUrl();

    Set<DeepLinkOption> getOptions();
}
