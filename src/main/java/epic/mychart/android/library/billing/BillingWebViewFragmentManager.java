package epic.mychart.android.library.billing;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web view manager of the billing pages.
 */
public class BillingWebViewFragmentManager extends MyChartWebViewFragmentManager {
}
