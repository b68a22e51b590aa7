package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.authentication.models.SessionTicket;

/**
 * The MyChart web service token of the logged-in session.
 */
public final class TokenUtil {
    private TokenUtil() {
    }

    /** The session ticket's value, or null when no one is logged in. */
    public static String getMyChartToken() {
        SessionTicket ticket = Session.getSessionTicket();
        return ticket == null ? null : ticket.getValue();
    }
}
