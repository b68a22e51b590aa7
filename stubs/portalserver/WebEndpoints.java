package portalserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Portal stand-in: endpoints of the web area.
 * <ul>
 * <li>POST {url}_2016/{patientIndex}/GetLoginToken (JSON PageId, Parameters [{Name, Value}]): a one-time login
 * token for the ticket's account and its patient at that index; Url = {url}mychart/{PageId}?token=..&amp;{Name}={Value}..;</li>
 * <li>POST {url}_2016/{patientIndex}/GetMyChartUrl (same body): the page's URL in the web session, without a token;</li>
 * <li>POST {url}/{patientIndex}/GetMyChartLoginToken (XML GetMyChartLoginTokenRequest: Mode, Parameters/Parameter Name,
 * Value): as GetLoginToken for the page Mode, JSON Url and AllowedHosts (this server);</li>
 * <li>GET {url}mychart/{PageId}?token=..: the page as plain HTML for the token's account and patient (no ticket needed:
 * the token is the login), a used or unknown token gets 403. The Echeckin page links to its finish (the page with
 * moworkflow=completeandclose, for a new token of the login), which completes the visit's (csn, IsEncrypted) eCheck-In;
 * the VideoVisit page (csn) is a video visit's link; both only for the patient's own visit (else 404).</li>
 * </ul>
 * Without a ticket of this organization, or with a patient index the account has no access at, the first three are refused.
 */
final class WebEndpoints implements PortalServer.Endpoints {
    private static final class Login {
        final PortalData.Account account;
        final PortalData.Patient patient;

        Login(PortalData.Account account, PortalData.Patient patient) {
            this.account = account;
            this.patient = patient;
        }
    }

    private final Map<String, Login> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The arrival area, whose visits' pages this serves. */
    private final ArrivalEndpoints arrivals;

    WebEndpoints(ArrivalEndpoints arrivals) {
        this.arrivals = arrivals;
        arrivals.web = this;
    }

    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length == 2 && path[0].matches("-?\\d+")) {
            String function = path[1].toLowerCase();
            boolean xml = function.equals("getmychartlogintoken");
            boolean token = xml || function.equals("getlogintoken");
            if (!token && !function.equals("getmycharturl")) {
                return null;
            }
            if (account == null) {
                return PortalServer.UNAUTHORIZED;
            }
            int index = Integer.parseInt(path[0]);
            PortalData.Access access = index == -1 ? account.self() : index >= 0 && index < account.accesses.size() ? account.accesses.get(index) : null;
            if (access == null) {
                return new PortalServer.Reply(403, "text/plain", "No access to that patient");
            }
            // the page and its parameters: JSON PageId, Parameters [{Name, Value}]; XML GetMyChartLoginTokenRequest Mode, Parameters/Parameter
            String page;
            List<String> query = new ArrayList<>();
            if (token) {
                String value = newToken();
                tokens.put(value, new Login(account, access.patient));
                query.add("token=" + value);
            }
            if (xml) {
                page = text(body, "Mode");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(?:\\w+:)?Parameter>(.*?)</(?:\\w+:)?Parameter>", java.util.regex.Pattern.DOTALL).matcher(body);
                while (m.find()) {
                    query.add(encode(unescape(text(m.group(1), "Name"))) + "=" + encode(unescape(text(m.group(1), "Value"))));
                }
            } else {
                Map<?, ?> request = new com.google.gson.Gson().fromJson(body, Map.class);
                page = String.valueOf(request.get("PageId"));
                Object parameters = request.get("Parameters");
                if (parameters instanceof List) {
                    for (Object parameter : (List<?>) parameters) {
                        Map<?, ?> p = (Map<?, ?>) parameter;
                        query.add(encode(String.valueOf(p.get("Name"))) + "=" + encode(p.get("Value") == null ? "" : String.valueOf(p.get("Value"))));
                    }
                }
            }
            String url = base(ex, org) + "mychart/" + encode(page) + (query.isEmpty() ? "" : "?" + String.join("&", query));
            return PortalServer.json(xml ? PortalServer.obj("Url", url, "AllowedHosts", List.of(java.net.URI.create(url).getHost()))
                    : PortalServer.obj("Url", url, "AllowedWebsites", new ArrayList<>()));
        }
        if (path.length == 2 && path[0].equals("mychart")) {
            Login login = tokens.remove(query(ex, "token"));
            if (login == null) {
                return new PortalServer.Reply(403, "text/plain", "Not logged in");
            }
            boolean echeckIn = path[1].equalsIgnoreCase("Echeckin"), finish = echeckIn && "completeandclose".equals(query(ex, "moworkflow"));
            if (finish || path[1].equalsIgnoreCase("VideoVisit")) {
                ArrivalEndpoints.Appointment visit = arrivals.visit(login.patient, query(ex, "csn"), "1".equals(query(ex, "IsEncrypted")));
                if (visit == null || (finish ? visit.echeckInStatus == 0 : !visit.video)) {
                    return new PortalServer.Reply(404, "text/plain", "No such visit");
                }
                if (finish) {
                    visit.echeckInStatus = 5; // Completed
                }
            }
            String next = echeckIn && !finish ? pageUrl(ex, org, login.account, login.patient, path[1],
                    ex.getRequestURI().getRawQuery().replaceFirst("token=\\w+&?", "") + "&moworkflow=completeandclose") : null;
            return new PortalServer.Reply(200, "text/html", "<html><head>" + PortalServer.element("title", path[1]) + "</head><body>"
                    + PortalServer.element("h1", path[1]) + PortalServer.element("p", login.patient.name)
                    + (next == null ? "" : "<a href=\"" + next.replace("&", "&amp;") + "\">Finish</a>") + "</body></html>");
        }
        return null;
    }

    /** {url}mychart/{page}?token=..&amp;{query}: the page for a new one-time token of the account and patient. */
    String pageUrl(HttpExchange ex, PortalData.Org org, PortalData.Account account, PortalData.Patient patient, String page, String query) {
        String value = newToken();
        tokens.put(value, new Login(account, patient));
        return base(ex, org) + "mychart/" + encode(page) + "?token=" + value + "&" + query;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder value = new StringBuilder();
        for (byte b : bytes) {
            value.append(String.format("%02x", b));
        }
        return value.toString();
    }

    /** {server}/org/{OrgID}/ as the client reached it. */
    private static String base(HttpExchange ex, PortalData.Org org) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/org/" + org.id + "/";
    }

    private static String query(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** The text of the first element of that name (any namespace prefix), "" when there is none. */
    private static String text(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(\\w+:)?" + name + ">(.*?)</(\\w+:)?" + name + ">", java.util.regex.Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(2) : "";
    }

    private static String unescape(String value) {
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
