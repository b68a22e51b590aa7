package epic.mychart.android.library.api.interfaces;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * A person (user or patient) known to the MyChart session.
 */
public interface IWPPerson extends IPEPerson {
    String getAccountId();

    String getName();

    boolean isProxySubject();

    IWPPatient asPatient();

    IWPUser asUser();
}
