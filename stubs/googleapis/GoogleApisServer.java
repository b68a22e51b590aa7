/*
 * Serves an in-memory imitation of Google's OAuth token endpoint and two fitness endpoints on a
 * loopback port chosen at start. It knows one fixed client, keeps its tokens in maps, and reports
 * only the points a test adds.
 */
package googleapis;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the parts of Google's API server (www.googleapis.com) the app's Google Fit code calls, which can't be
 * had here: POST /oauth2/v4/token (an authorization code or refresh token of a registered client for tokens) and,
 * with "Authorization: Bearer {access token}", GET /fitness/v1/users/me/dataSources/{id}/datasets/{startNs}-{endNs}
 * (the points that ended in the range) and .../dataPointChanges?pageToken={time ms} (the points added since then,
 * with the next page token). Its one OAuth client is the app's (the id and secret the app's manifest names); the
 * codes a Google sign-in hands out and the points are set by a test's own calls. Binds the loopback address.
 */
public final class GoogleApisServer {
    private static final long TOKEN_SECONDS = 3600;

    private final Map<String, String> clients = new HashMap<>(Map.of("mybch-fit.apps.googleusercontent.com", "mybch-fit-secret"));
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    /** Points by data source: {end time ms, time added ms, values...}. */
    private final Map<String, List<Object[]>> points = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String url() {
        InetAddress address = server.getAddress().getAddress();
        String host = address instanceof Inet6Address ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
        return "http://" + host + ":" + server.getAddress().getPort();
    }

    /** A Google sign-in of the client handed out this authorization code. */
    public synchronized void authCode(String clientId, String code) {
        authCodes.put(code, clientId);
    }

    /** Adds a point (Integer values as intVal, others fpVal) to the data source, ending at endTime. */
    public synchronized void addPoint(String dataSourceId, long endTime, Number... values) {
        Object[] point = new Object[values.length + 2];
        point[0] = endTime;
        point[1] = System.currentTimeMillis();
        System.arraycopy(values, 0, point, 2, values.length);
        points.computeIfAbsent(dataSourceId, k -> new ArrayList<>()).add(point);
    }

    /** The paths (with queries) asked for so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        Object reply;
        synchronized (this) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(path + (query == null ? "" : "?" + query));
            Object[] answer = path.equals("/oauth2/v4/token") ? token(form(body)) : fitness(ex, path, form(query));
            status = (Integer) answer[0];
            reply = answer[1];
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object[] token(Map<String, String> form) {
        String clientId = form.get("client_id");
        if (clientId == null || !form.getOrDefault("client_secret", "").equals(clients.get(clientId))) {
            return new Object[]{401, Map.of("error", "invalid_client")};
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if ("authorization_code".equals(form.get("grant_type")) && clientId.equals(authCodes.remove(form.get("code")))) {
            String refresh = newToken();
            refreshTokens.put(refresh, clientId);
            reply.put("refresh_token", refresh);
        } else if (!"refresh_token".equals(form.get("grant_type")) || !clientId.equals(refreshTokens.get(form.get("refresh_token")))) {
            return new Object[]{400, Map.of("error", "invalid_grant")};
        }
        String access = newToken();
        accessTokens.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        reply.put("access_token", access);
        // The OAuth 2.0 standard requires token_type in a token reply, but this reply carries only
        // access_token, expires_in and, for a code grant, refresh_token.
        reply.put("expires_in", TOKEN_SECONDS);
        return new Object[]{200, reply};
    }

    private Object[] fitness(HttpExchange ex, String path, Map<String, String> query) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long expires = auth == null || !auth.startsWith("Bearer ") ? null : accessTokens.get(auth.substring(7));
        if (expires == null || expires < System.currentTimeMillis()) {
            return new Object[]{401, Map.of("error", "unauthenticated")};
        }
        String prefix = "/fitness/v1/users/me/dataSources/";
        String[] rest = path.startsWith(prefix) ? path.substring(prefix.length()).split("/") : new String[0];
        if (rest.length != 3 && !(rest.length == 2 && rest[1].equals("dataPointChanges"))) {
            return new Object[]{404, Map.of("error", "not found")};
        }
        String source = URLDecoder.decode(rest[0], StandardCharsets.UTF_8);
        List<Object> found = new ArrayList<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("dataSourceId", source);
        if (rest.length == 3 && rest[1].equals("datasets")) {
            String[] range = rest[2].split("-");
            long start = Long.parseLong(range[0]) / 1_000_000, end = Long.parseLong(range[1]) / 1_000_000;
            for (Object[] p : points.getOrDefault(source, List.of())) {
                if ((Long) p[0] >= start && (Long) p[0] <= end) {
                    found.add(point(source, p));
                }
            }
            reply.put("point", found);
        } else {
            long since = Long.parseLong(query.getOrDefault("pageToken", "0"));
            for (Object[] p : points.getOrDefault(source, List.of())) {
                if ((Long) p[1] >= since) {
                    found.add(point(source, p));
                }
            }
            reply.put("insertedDataPoint", found);
            reply.put("deletedDataPoint", new ArrayList<>());
            reply.put("nextPageToken", String.valueOf(System.currentTimeMillis()));
        }
        return new Object[]{200, reply};
    }

    private static Map<String, Object> point(String source, Object[] p) {
        List<Object> values = new ArrayList<>();
        for (int k = 2; k < p.length; k++) {
            values.add(Map.of(p[k] instanceof Integer ? "intVal" : "fpVal", p[k]));
        }
        Map<String, Object> point = new LinkedHashMap<>();
        // Each point is stored with one time, so its start is reported equal to its end, whereas
        // real data points carry their own start and end times.
        point.put("startTimeNanos", p[0] + "000000");
        point.put("endTimeNanos", p[0] + "000000");
        point.put("dataTypeName", source.split(":")[1]);
        point.put("originDataSourceId", "raw:" + source.split(":")[1] + ":com.example.scale:stand-in");
        point.put("value", values);
        return point;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
