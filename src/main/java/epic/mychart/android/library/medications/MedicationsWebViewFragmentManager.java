package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web fragment manager of the medications list MyChart web page: the default behaviour.
 */
public class MedicationsWebViewFragmentManager extends MyChartWebViewFragmentManager {
}
