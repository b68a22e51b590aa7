package epic.mychart.android.library.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import epic.mychart.android.library.utilities.Session;

/**
 * Idle timeout after login. The app registers its idle listeners on its Application once per process, so this test
 * runs in a JVM of its own (pom.xml: surefire execution "idle-timeout").
 */
@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {
    @Test
    public void idleUntilTheTicketExpiresLogsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // the server's ticket lasts 20 idle minutes (its device timeout, 60, is longer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        // Still logged in after 19 minutes, one short of the ticket's 20.
        assertEquals("Z1001", Session.getUser().getAccountId());
        // 21 minutes in all: past the 20-minute ticket, while the 60-minute device timeout would
        // not yet have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(Session.getUser());
        // Logging out sends the user back to the login screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
