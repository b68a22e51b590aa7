package epic.mychart.android.library.alerts;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

/**
 * Decides whether a person's alerts can be read in this session.
 */
public final class AlertSecurityHelper
{
    private AlertSecurityHelper()
    {
    }

    /**
     * @return true if the person is one of the patients of the logged-in account.
     */
    public static boolean hasAlertAccess(IWPPatient person)
    {
        return person instanceof PatientAccess
                && Session.getPatientAccess(((PatientAccess) person).getPatientIndex()) != null;
    }
}
