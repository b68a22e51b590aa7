package epic.mychart.android.library.api.interfaces;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;

/**
 * A patient the logged-in user has access to.
 */
public interface IWPPatient extends IWPPerson, IPEPatient, IPEPatientIndex {
}
