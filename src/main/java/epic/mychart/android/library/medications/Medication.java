package epic.mychart.android.library.medications;

import java.io.Serializable;

/**
 * A medication of the patient's medication list, as kept in the session.
 */
public class Medication implements Serializable {
}
