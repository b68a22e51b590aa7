package com.brivitra.patientengagement.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.core.Fakes;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** WebService through the generated login API against a loopback server, as a restricted-access session calls it. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private HttpServer server;
    private UserContext session;
    private volatile int status = 200;
    private volatile String body = "";
    private volatile String path;
    private volatile Headers headers;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        session = Fakes.restrictedLogin("http://" + (host.contains(":") ? "[" + host + "]" : host) + ":"
                + server.getAddress().getPort() + "/org/ORG1");
        // MyChartManager.init registers one object as both the application and the MyChartRef component
        IComponentAPI app = (IComponentAPI) Fakes.fake(new Class<?>[]{IApplicationComponentAPI.class, IMyChartRefComponentAPI.class},
                "getDeviceId", "dev-42", "getDefaultLocaleTag", "en-US");
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Application, app);
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartRef, app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Application, null);
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartRef, null);
        RestrictedAccessSessionManager.getInstance().clearSession();
    }

    /** Runs getPatientAccesses; returns what reached the main thread (result or exception), else a marker. */
    private Object call() throws InterruptedException {
        Thread main = Thread.currentThread();
        AtomicReference<Object> outcome = new AtomicReference<>();
        GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(session)
                .onComplete(r -> outcome.set(Thread.currentThread() == main ? r : "off main thread"))
                .onError(e -> outcome.set(Thread.currentThread() == main ? e : "off main thread"))
                .run();
        for (long end = System.currentTimeMillis() + 10_000; outcome.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }

    @Test
    public void patientAccessesArriveParsedAndRequestCarriesSessionHeaders() throws Exception {
        body = "{\"PatientAccesses\":[{\"AccountID\":\"WPR2\",\"DisplayName\":\"Kid\"}]}";
        Object result = call();
        assertTrue(String.valueOf(result), result instanceof GetPatientAccessesResponse);
        assertEquals("WPR2", ((GetPatientAccessesResponse) result).getPatientAccesses().get(0).getAccountID());
        assertEquals("/org/ORG1/patientAccesses", path);
        assertEquals("MyChart alice:T123:1", headers.getFirst("Authorization"));
        assertEquals("dev-42", headers.getFirst("X-Epic-DeviceID"));
        assertEquals("en-US", headers.getFirst("X-Epic-Locale"));
        assertEquals("MYCHART", headers.getFirst("X-Epic-WebsiteName"));
        assertTrue(headers.getFirst("User-Agent"), headers.getFirst("User-Agent").startsWith("org.evtato.mybch-Android/"));
    }

    /** An HTTP error status, a body that isn't the JSON object, and a closed port all reach onError. */
    @Test
    public void failuresReachOnError() throws Exception {
        status = 500;
        body = "{\"PatientAccesses\":[]}";
        assertTrue(call() instanceof WebServiceFailedException);
        status = 200;
        body = "{\"PatientAccesses\":[{\"AccountID\":";
        assertTrue(call() instanceof WebServiceFailedException);
        server.stop(0);
        assertTrue(call() instanceof WebServiceFailedException);
    }
}
