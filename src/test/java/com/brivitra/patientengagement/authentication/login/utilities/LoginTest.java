/*
 * Calls the authenticate web service directly, the same way the login helper does, against a
 * PortalServer started for each test and stopped after it. The login helper builds a phonebook
 * entry as a dynamic proxy and starts the request. It then pumps the main looper until the success
 * or failure callback fills a shared reference. The tests cover a password login, a wrong
 * password, token logins with issued and altered tickets, and an unreachable server.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.LoginStatus;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import portalserver.PortalServer;

/** The "Log in" job: the authenticate call LoginHelper makes, against the portal server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own server
     * object.
     */
    private final PortalServer server = new PortalServer();
    private String orgUrl;

    @Before
    public void startServer() throws Exception {
        server.start(0);
        // orgUrl can only be built after start because it reads server.url().
        orgUrl = server.url() + "/org/BCH";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs LoginWebServiceAPI.performLogin as LoginHelper does; returns the response or the WebServiceFailedException. */
    private Object login(String url, String username, String token, AuthType type) throws InterruptedException {
        // Only getUrl and getWebsiteName are answered, and every other IPhonebookEntry method
        // returns null. The login call therefore works from the URL and site name alone, and any
        // method with a primitive return type would throw when the proxy returns null.
        IPhonebookEntry entry = (IPhonebookEntry) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPhonebookEntry.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? url : method.getName().equals("getWebsiteName") ? "MyBCH" : null);
        // Both callbacks write into the same reference, so the caller tells success from failure
        // by the type of the result.
        AtomicReference<Object> result = new AtomicReference<>();
        // run() starts the call. The loop below idles the main looper so that callbacks posted
        // there can run.
        LoginWebServiceAPI.getApi().performLogin(new LoginRequest(entry, username, token, type, false), result::set, result::set).run();
        // Polls at most 1000 times with 10 ms sleeps, so about 10 seconds. If no callback fires it
        // returns null, and the caller's assertion then fails.
        for (int k = 0; k < 1000 && result.get() == null; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void passwordLoginHandsOutSessionTicket() throws Exception {
        AuthenticateResponse response = (AuthenticateResponse) login(orgUrl, "arivera", "Blue-Kite-42", AuthType.PASSWORD);
        assertEquals(LoginStatus.Success, response.getStatus());
        assertFalse(response.getTicket().getValue().isEmpty());
        assertEquals(AuthenticateResponse.TicketEncryptionMethod.NO_ENCRYPTION, response.getTicket().getEncryptionMethod());
        assertEquals("Z1001", response.getAccountID());
        // The expected value is 20 * 60_000 = 1,200,000.
        assertEquals(20 * 60_000L, response.getTicketTimeout());
        assertEquals(AuthenticateResponse.TermsStatus.DoNotShow, response.getShowTerms());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        AuthenticateResponse response = (AuthenticateResponse) login(orgUrl, "arivera", "Blue-Kite-43", AuthType.PASSWORD);
        assertEquals(LoginStatus.Failed, response.getStatus());
    }

    @Test
    public void tokenLoginAcceptsOnlyTokensTheServerHandedOut() throws Exception {
        // The ticket issued by a password login is reused as the token for the TOKEN logins below.
        String ticket = ((AuthenticateResponse) login(orgUrl, "arivera", "Blue-Kite-42", AuthType.PASSWORD)).getTicket().getValue();
        assertEquals(LoginStatus.Success, ((AuthenticateResponse) login(orgUrl, "arivera", ticket, AuthType.TOKEN)).getStatus());
        // Appending a digit makes a token the server never issued. It is rejected with the
        // secondary-login status, not a plain Failed.
        assertEquals(LoginStatus.SecondaryLoginInvalidAuthToken,
                ((AuthenticateResponse) login(orgUrl, "arivera", ticket + "0", AuthType.TOKEN)).getStatus());
        // A real ticket sent under a different user name and as DEVICE_TOKEN gets the same
        // rejection.
        assertEquals(LoginStatus.SecondaryLoginInvalidAuthToken,
                ((AuthenticateResponse) login(orgUrl, "jlee", ticket, AuthType.DEVICE_TOKEN)).getStatus());
    }

    @Test
    public void unreachableServerGivesWebServiceError() throws Exception {
        // With the server stopped, the connection fails and arrives through the failure callback
        // as a WebServiceFailedException, not as a response.
        server.stop();
        assertTrue(login(orgUrl, "arivera", "Blue-Kite-42", AuthType.PASSWORD) instanceof WebServiceFailedException);
    }
}
