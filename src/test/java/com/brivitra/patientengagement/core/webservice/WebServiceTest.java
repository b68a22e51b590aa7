/*
 * Starts a JDK HttpServer on a loopback port and builds a restricted-access patient session
 * pointing at it. It then calls getPatientAccesses through the generated login API and checks the
 * parsed result, the request path and the headers the session adds. The server's handler thread
 * and the test share the volatile fields: the test sets status and body before a call, the handler
 * records path and headers, and the test reads them after a callback. call() pumps the main looper
 * so that results posted there can be delivered.
 */
package com.brivitra.patientengagement.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Xml;

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.LocaleUtil;

/** WebService through the generated login API against a loopback server, as a restricted-access session calls it. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private HttpServer server;
    private UserContext session;
    /**
     * The response status and body the handler sends. They are volatile because the test sets them
     * on its own thread while the handler runs on a server thread.
     */
    private volatile int status = 200;
    private volatile String body = "";
    /**
     * The last request's path and headers, written by the handler and read after the call
     * completes.
     */
    private volatile String path;
    private volatile Headers headers;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. The second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            // Encoded once, so the length passed to sendResponseHeaders matches the bytes written.
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/org/ORG1";
        // the organization as the app reads it from a phonebook entry, and user "alice" (ticket T123) as the server answers a login
        WebServer org = new WebServer();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<Server><OrgID>ORG1</OrgID><WebsiteName>MYCHART</WebsiteName><Url>" + url + "</Url></Server>"));
        // Moves the parser onto the opening Server element before parseFromXml reads its children.
        parser.nextTag();
        org.parseFromXml(parser, "Server");
        // The username and ticket in this login response become the session's credentials and
        // reappear in the Authorization header.
        AuthenticateResponse response = GsonUtil.getGson().fromJson("{\"Status\":1,\"Ticket\":\"T123\",\"Method\":1,"
                + "\"AccountID\":\"WPR1\",\"AuthUsername\":\"alice\"}", AuthenticateResponse.class);
        session = RestrictedAccessSessionManager.getInstance().createPatientContext(response, org);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the restricted-access session so the next setUp creates a new one.
        RestrictedAccessSessionManager.getInstance().clearSession();
    }

    /** Runs getPatientAccesses; returns what reached the main thread (result or exception), else a marker. */
    private Object call() throws InterruptedException {
        // Kept so each callback can record whether it ran on the test's thread; a result from
        // another thread is replaced by the string marker.
        Thread main = Thread.currentThread();
        AtomicReference<Object> outcome = new AtomicReference<>();
        // run returns without waiting; the outcome arrives later through one of the two callbacks.
        GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(session)
                .onComplete(r -> outcome.set(Thread.currentThread() == main ? r : "off main thread"))
                .onError(e -> outcome.set(Thread.currentThread() == main ? e : "off main thread"))
                .run();
        // Polls for up to 10 seconds, idling the main looper on each pass so posted callbacks can
        // run. If neither callback fires, the loop ends at the deadline.
        for (long end = System.currentTimeMillis() + 10_000; outcome.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }

    @Test
    public void patientAccessesArriveParsedAndRequestCarriesSessionHeaders() throws Exception {
        // Holds one patient access; the assertions check both its parsing and the request that
        // produced it.
        body = "{\"PatientAccesses\":[{\"AccountID\":\"WPR2\",\"DisplayName\":\"Kid\"}]}";
        Object result = call();
        assertTrue(String.valueOf(result), result instanceof GetPatientAccessesResponse);
        assertEquals("WPR2", ((GetPatientAccessesResponse) result).getPatientAccesses().get(0).getAccountID());
        // The endpoint name is appended to the organization's base path from its Url.
        assertEquals("/org/ORG1/patientAccesses", path);
        // The header carries the username and ticket from the login response, joined by colons
        // after a fixed scheme word.
        assertEquals("MyChart alice:T123:1", headers.getFirst("Authorization"));
        assertEquals(DeviceStore.getDeviceId(), headers.getFirst("X-Epic-DeviceID"));
        assertEquals(LocaleUtil.getLocaleTag(), headers.getFirst("X-Epic-Locale"));
        assertEquals("MYCHART", headers.getFirst("X-Epic-WebsiteName"));
        // Only the prefix is checked, because the text after the slash is not fixed by this test.
        assertTrue(headers.getFirst("User-Agent"), headers.getFirst("User-Agent").startsWith("org.evtato.mybch-Android/"));
    }

    /** An HTTP error status, a body that isn't the JSON object, and a closed port all reach onError. */
    @Test
    public void failuresReachOnError() throws Exception {
        // A 500 status must fail even though the body is valid.
        status = 500;
        body = "{\"PatientAccesses\":[]}";
        assertTrue(call() instanceof WebServiceFailedException);
        status = 200;
        // Truncated JSON fails while the response is parsed.
        body = "{\"PatientAccesses\":[{\"AccountID\":";
        assertTrue(call() instanceof WebServiceFailedException);
        // With the server stopped, the connection is refused, and that error still reaches
        // onError, so call returns.
        server.stop(0);
        assertTrue(call() instanceof WebServiceFailedException);
    }
}
