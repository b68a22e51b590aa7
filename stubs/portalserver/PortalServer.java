package portalserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the patient-portal (MyChart) server the app talks to, which can't be had here. It serves, from its
 * own small data ({@link PortalData}), what the app's phonebook and login code read:
 * <ul>
 * <li>GET /phonebook.xml: the organization phonebook (WebServer.parseFromXml tags), each entry's url being
 * {this server}/org/{OrgID};</li>
 * <li>POST {url}/authenticate (JSON AuthenticateRequest parameters): a login/models AuthenticateResponse whose Status
 * is computed from the account, password or token; GET {url}/loginInformation?Language=: GetLoginInformationResponse;
 * GET {url}/LoginConfiguration.xml: the LoginConfigurationFile XML;</li>
 * <li>with "Authorization: MyChart {Ticket}" (a ticket it handed out, else 401): GET {url}/patientAccesses
 * (GetPatientAccessesResponse JSON), {url}/termsConditions[/{locale}] (&lt;string&gt;), {url}/acceptTermsConditions
 * (&lt;boolean&gt;), {url}/refTasks/{orgId}; POST {url}_2019/setaffiliatebranding (SetAffiliateBrandingWebsiteRequest XML
 * with the organization's WebsiteName): the account's branding affiliated with that website, a method of the 2019
 * services only (404 under an earlier version);</li>
 * <li>POST {url}/restrictedAccessToken/create (DeviceID, TokenType, DeviceName): a restricted access token (Token, UserID)
 * for the logged-in account on that device, which authenticate then takes as DeviceToken with the account's Username
 * and the same DeviceID (another org, account or device, or a deleted token: Status 4002); POST
 * {url}/restrictedAccessToken/delete (Tokens, TokenType): withdraws the account's tokens of that type;</li>
 * <li>TwoFactorStatus: from the two-factor area ({@link TwoFactorEndpoints}), whose pending tickets reach only
 * twoFactor/... until the code is verified;</li>
 * <li>the feature areas' endpoints, each area in its own file ({@link Endpoints}). {url}_{year}/... is {url}/...</li>
 * </ul>
 * Binds the loopback address only. {@code java portalserver.PortalServer [port]} prints its URL.
 */
public final class PortalServer {
    private static final int STATUS_SUCCESS = 1, STATUS_FAILED = 2, STATUS_UNAUTHORIZED_WEBSITE = 7,
            STATUS_PROXY_ONLY = 15, STATUS_INVALID_AUTH_TOKEN = 4002;

    /** A restricted access token: the account and device it was issued to, and its type (1: prelogin COVID status). */
    private static final class Restricted {
        final PortalData.Account account;
        final String deviceId;
        final int type;

        Restricted(PortalData.Account account, String deviceId, int type) {
            this.account = account;
            this.deviceId = deviceId;
            this.type = type;
        }
    }

    private static final class Ticket {
        final PortalData.Account account;
        long expiresAt;

        Ticket(PortalData.Account account) {
            this.account = account;
        }
    }

    /**
     * The endpoints of one feature area, each area in its own file: the reply to a request under {url}/ (path: the
     * segments after org/{OrgID}), or null when the path is not the area's own. account is the one whose ticket the
     * request carries, null without a live ticket.
     */
    interface Endpoints {
        Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex);
    }

    static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final PortalData data = PortalData.sample();
    private final TwoFactorEndpoints twoFactor = new TwoFactorEndpoints();
    private final ContentEndpoints content = new ContentEndpoints();
    private final ArrivalEndpoints arrivals = new ArrivalEndpoints();
    private final List<Endpoints> areas = List.of(new WebEndpoints(arrivals), new HomeEndpoints(), new AlertEndpoints(),
            arrivals, new HealthEndpoints(), content, new CoreEndpoints(), new FeedEndpoints(),
            new ResultEndpoints(content), new ToDoEndpoints(), twoFactor);
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Restricted> restricted = new HashMap<>();
    /** Per account: the website its branding was affiliated with. */
    private final Map<PortalData.Account, String> affiliateBranding = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Starts serving on the loopback address at the port (0: any free port); returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL, e.g. for the app's custom server setting: url() + "/phonebook.xml". */
    public String url() {
        InetAddress address = server.getAddress().getAddress();
        String host = address instanceof Inet6Address ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
        return "http://" + host + ":" + server.getAddress().getPort();
    }

    /** The website the account's branding was last affiliated with (for tests to read what the app sent), else null. */
    public synchronized String affiliateBranding(String orgId, String username) {
        return affiliateBranding.get(data.account(data.org(orgId), username));
    }

    /** The feature area's endpoints of the given class (for tests to read what the app sent), else null. */
    public <T> T area(Class<T> type) {
        for (Endpoints e : areas) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer();
        portal.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(portal.url() + "/");
        System.out.println("phonebook: " + portal.url() + "/phonebook.xml");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().normalize().getPath().replaceAll("^/+|/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, path.split("/"), new String(body, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException | JsonParseException e) {
            reply = new Reply(400, "text/plain", "Bad request: " + e.getMessage());
        }
        byte[] out = reply.body.getBytes(reply.type.startsWith("image/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Reply route(HttpExchange ex, String[] seg, String body) {
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        if (seg.length == 1 && seg[0].equalsIgnoreCase("phonebook.xml")) {
            return xml(phonebook(baseUrl(ex)));
        }
        // {url}_{year}/... (the services of a later year) is the same organization
        PortalData.Org org = seg.length >= 3 && seg[0].equalsIgnoreCase("org") ? data.org(seg[1].replaceAll("_\\d{4}$", "")) : null;
        if (org == null) {
            return new Reply(404, "text/plain", "Not found");
        }
        String method = seg[2].toLowerCase();
        switch (method) {
            case "authenticate":
                return post ? json(authenticate(org, request(body))) : new Reply(405, "text/plain", "POST only");
            case "logininformation":
                return json(loginInformation(org, language(ex)));
            case "loginconfiguration.xml":
                return xml(loginConfiguration(org));
            default:
                break;
        }
        Ticket ticket = authorize(ex, org);
        if (ticket != null && !method.equals("twofactor") && twoFactor.isPending(ex)) {
            return UNAUTHORIZED; // a login waiting for its two-factor code
        }
        Reply reply = ticket == null ? null : answer(method, seg, body, ticket.account, org, ex);
        for (int k = 0; k < areas.size() && reply == null; k++) {
            reply = areas.get(k).answer(java.util.Arrays.copyOfRange(seg, 2, seg.length), body, org, ticket == null ? null : ticket.account, ex);
        }
        return reply != null ? reply : ticket == null ? UNAUTHORIZED : new Reply(404, "text/plain", "Not found");
    }

    static final Reply UNAUTHORIZED = new Reply(401, "text/plain", "Unauthorized");

    private Reply answer(String method, String[] seg, String body, PortalData.Account account, PortalData.Org org, HttpExchange ex) {
        switch (method) {
            case "restrictedaccesstoken":
                return seg.length == 4 ? restrictedAccessToken(seg[3].toLowerCase(), account, request(body)) : null;
            case "patientaccesses":
                List<Object> accesses = new ArrayList<>();
                for (int k = 0; k < account.accesses.size(); k++) {
                    accesses.add(patientAccess(account.accesses.get(k), k));
                }
                return json(obj("PatientAccesses", accesses));
            case "termsconditions":
                String terms = PortalData.Org.pick(org.terms, seg.length > 3 ? seg[3] : language(ex));
                return xml(element("string", terms == null ? "" : terms));
            case "accepttermsconditions":
                account.acceptedTermsVersion = org.termsVersion;
                return xml(element("boolean", "true"));
            case "setaffiliatebranding":
                Matcher year = Pattern.compile("_(\\d{4})$").matcher(seg[1]);
                if (!year.find() || Integer.parseInt(year.group(1)) < 2019) {
                    return new Reply(404, "text/plain", "Not a method of this version");
                }
                Matcher website = Pattern.compile("<WebsiteName>([^<]*)</WebsiteName>").matcher(body);
                if (!website.find() || !website.group(1).equalsIgnoreCase(org.websiteName)) {
                    return new Reply(400, "text/plain", "Unknown website");
                }
                affiliateBranding.put(account, website.group(1));
                return xml("<SetAffiliateBrandingWebsiteResponse/>");
            case "reftasks":
                return xml("<RefreshTasksResponse>" + element("OrgID", org.id)
                        + element("TicketTimeout", String.valueOf(org.ticketTimeoutMinutes)) + "</RefreshTasksResponse>");
            default:
                return null;
        }
    }

    /** The live ticket of the request's "Authorization: MyChart {ticket}" header for this organization, renewed; else null. */
    private Ticket authorize(HttpExchange ex, PortalData.Org org) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("MyChart ")) {
            return null;
        }
        // restricted access users send "{AuthUsername}:{ticket}:{method}"
        String[] parts = header.substring("MyChart ".length()).trim().split(":");
        Ticket ticket = liveTicket(parts.length == 3 ? parts[1] : parts[0]);
        return ticket != null && ticket.account.org == org && (parts.length != 3 || parts[0].equalsIgnoreCase(ticket.account.username)) ? ticket : null;
    }

    private Ticket liveTicket(String value) {
        Ticket ticket = value == null ? null : tickets.get(value);
        if (ticket == null || ticket.expiresAt < System.currentTimeMillis()) {
            tickets.remove(value);
            return null;
        }
        ticket.expiresAt = System.currentTimeMillis() + ticket.account.org.ticketTimeoutMinutes * 60_000L;
        return ticket;
    }

    /** A request body's JSON object (numbers as Double); an empty body is a bad request. */
    private static Map<?, ?> request(String body) {
        Map<?, ?> request = GSON.fromJson(body, Map.class);
        if (request == null) {
            throw new IllegalArgumentException("Empty body");
        }
        return request;
    }

    private Map<String, Object> authenticate(PortalData.Org org, Map<?, ?> request) {
        PortalData.Account account = data.account(org, String.valueOf(request.get("Username")));
        Object website = request.get("WebsiteName");
        Object token = request.containsKey("AuthToken") ? request.get("AuthToken") : request.get("DeviceToken");
        int status;
        if (website != null && !String.valueOf(website).isEmpty() && !org.websiteName.equalsIgnoreCase(String.valueOf(website))) {
            status = STATUS_UNAUTHORIZED_WEBSITE;
        } else if (request.containsKey("Password")) {
            status = account != null && account.password.equals(request.get("Password")) ? STATUS_SUCCESS : STATUS_FAILED;
        } else if (token != null) {
            Ticket handedOut = liveTicket(String.valueOf(token));
            Restricted granted = restricted.get(String.valueOf(token));
            boolean valid = handedOut != null ? handedOut.account == account
                    : granted != null && granted.account == account && granted.deviceId.equals(request.get("DeviceID"));
            status = account != null && valid ? STATUS_SUCCESS : STATUS_INVALID_AUTH_TOKEN;
        } else {
            status = STATUS_FAILED;
        }
        PortalData.Access self = account == null ? null : account.self();
        if (status == STATUS_SUCCESS && self == null) {
            status = STATUS_PROXY_ONLY;
        }
        if (status != STATUS_SUCCESS) {
            return obj("Status", status);
        }
        String value = newToken();
        Ticket ticket = new Ticket(account);
        ticket.expiresAt = System.currentTimeMillis() + org.ticketTimeoutMinutes * 60_000L;
        tickets.put(value, ticket);

        int showTerms = org.termsVersion == 0 || account.acceptedTermsVersion >= org.termsVersion ? 0
                : account.acceptedTermsVersion == 0 ? 1 : 2;
        Map<String, Object> response = obj("Status", status, "Ticket", value, "Method", 1,
                "TicketTimeout", org.ticketTimeoutMinutes, "DeviceTimeout", org.deviceTimeoutMinutes,
                "AccountID", self.patient.id, "Name", self.patient.name, "LegalName", self.patient.legalName,
                "DisplayName", self.patient.legalName, "IsPatient", true, "AuthUsername", account.username,
                "ShowTerms", showTerms, "TwoFactorStatus", twoFactor.onLogin(value, account, request), "ColorIndex", 0, "FeatureInformation", features(self));
        for (int k = 0; k < org.available.length; k++) {
            if (org.available[k] != 0) {
                response.put("Available" + (2011 + k) + "Features", org.available[k]);
            }
        }
        return response;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder value = new StringBuilder();
        for (byte b : bytes) {
            value.append(String.format("%02x", b));
        }
        return value.toString();
    }

    /** create: a new token for the account on the request's device; delete: the account's listed tokens of the type withdrawn. */
    private Reply restrictedAccessToken(String action, PortalData.Account account, Map<?, ?> request) {
        int type = ((Number) request.get("TokenType")).intValue();
        if (action.equals("create")) {
            Object device = request.get("DeviceID");
            if (type != 1 || device == null || String.valueOf(device).isEmpty()) {
                return new Reply(400, "text/plain", "Bad token request");
            }
            String token = newToken();
            restricted.put(token, new Restricted(account, String.valueOf(device), type));
            return json(obj("Token", token, "UserID", account.username));
        }
        if (action.equals("delete")) {
            for (Object token : (List<?>) request.get("Tokens")) {
                Restricted r = restricted.get(String.valueOf(token));
                if (r != null && r.account == account && r.type == type) {
                    restricted.remove(String.valueOf(token));
                }
            }
            return json(obj());
        }
        return null;
    }

    private static Map<String, Object> features(PortalData.Access access) {
        return obj("AllowRxRefill", access.securityPoints.contains("RXREFILL"), "EnabledFeatures", access.securityPoints);
    }

    private static Map<String, Object> patientAccess(PortalData.Access access, int index) {
        return obj("AccountID", access.patient.id, "InternalPatientID", access.patient.id, "Name", access.patient.name,
                "LegalName", access.patient.legalName, "DisplayName", access.patient.legalName, "IsSelfProxy", access.self,
                "Status", "active", "ColorIndex", index, "FeatureInformation", features(access));
    }

    private static Map<String, Object> loginInformation(PortalData.Org org, String language) {
        Map<String, Object> response = obj();
        if (!org.bannerShort.isEmpty()) {
            response.put("Banner", obj("BannerType", org.bannerType, "ShortText", PortalData.Org.pick(org.bannerShort, language),
                    "LongText", PortalData.Org.pick(org.bannerLong, language)));
        }
        List<Object> features = new ArrayList<>();
        for (int k = 0; k < org.featureUris.size(); k++) {
            features.add(obj("Name", PortalData.Org.pick(org.featureNames.get(k), language), "Uri", org.featureUris.get(k)));
        }
        List<Object> support = new ArrayList<>();
        String phone = org.options.get("SUPPORTPHONENUMBER");
        String email = org.options.get("SUPPORTEMAILADDRESS");
        if (phone != null) {
            support.add(obj("Uri", "epichttp://nativeapp?appuri=" + encode("tel:" + phone)));
        }
        if (email != null) {
            support.add(obj("Uri", "epichttp://nativeapp?appuri=" + encode("mailto:" + email)));
        }
        response.put("Features", features);
        response.put("SupportFeatures", support);
        response.put("Methods", new ArrayList<>());
        return response;
    }

    private static String loginConfiguration(PortalData.Org org) {
        StringBuilder b = new StringBuilder("<LoginConfiguration>");
        if (!org.bannerShort.isEmpty()) {
            b.append("<InfoBanner><ShortText>").append(strings(org.bannerShort)).append("</ShortText><LongText>")
                    .append(strings(org.bannerLong)).append("</LongText>")
                    .append(element("IsWarningBanner", String.valueOf(org.bannerType == 4))).append("</InfoBanner>");
        }
        b.append("<Features>");
        for (int k = 0; k < org.featureUris.size(); k++) {
            b.append("<Feature><Name>").append(strings(org.featureNames.get(k))).append("</Name>")
                    .append(element("Uri", org.featureUris.get(k))).append("</Feature>");
        }
        return b.append("</Features><LoginMethods></LoginMethods></LoginConfiguration>").toString();
    }

    private static String strings(Map<String, String> texts) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> e : texts.entrySet()) {
            b.append("<String>").append(element("Language", e.getKey())).append(element("Value", e.getValue()))
                    .append(element("Default", String.valueOf(first))).append("</String>");
            first = false;
        }
        return b.toString();
    }

    private String phonebook(String base) {
        StringBuilder b = new StringBuilder("<ArrayOfWebServer>\n");
        for (PortalData.Org org : data.orgs.values()) {
            String url = base + "/org/" + org.id;
            b.append("<WebServer>").append(element("OrgID", org.id)).append(element("name", org.name))
                    .append(element("MyChartBrandName", org.brandName)).append(element("WebsiteName", org.websiteName))
                    .append(element("locations", org.locations)).append(element("url", url))
                    .append(element("loginConfigUrl", url + "/LoginConfiguration.xml")).append("<ArrayOfOptions>");
            for (Map.Entry<String, String> option : org.options.entrySet()) {
                b.append("<Option>").append(element("key", option.getKey())).append(element("value", option.getValue())).append("</Option>");
            }
            b.append("</ArrayOfOptions></WebServer>\n");
        }
        return b.append("</ArrayOfWebServer>").toString();
    }

    /** This server as the client reached it (its Host header), else its own bound address. */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && !host.isEmpty() ? "http://" + host : url();
    }

    static String language(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equalsIgnoreCase("Language")) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return ex.getRequestHeaders().getFirst("X-Epic-Locale");
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keyValues.length; k += 2) {
            map.put((String) keyValues[k], keyValues[k + 1]);
        }
        return map;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String element(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    static Reply json(Object value) {
        return new Reply(200, "application/json", GSON.toJson(value));
    }

    static Reply xml(String body) {
        return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
    }
}
