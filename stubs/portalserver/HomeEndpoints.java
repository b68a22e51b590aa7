package portalserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: the home area's endpoints. GET customFeatures/{platform}/{language}: the organization's custom
 * springboard features (XML Feature elements as CustomFeature reads them); POST {patientIndex}/Extensibility/GetExtensibleLink
 * (GetExtensibleLinkRequest, JSON or XML, with its fdiID): the link of an FDI feature for that patient, with the hosts it may open.
 */
final class HomeEndpoints implements PortalServer.Endpoints {
    /** Per organization: name, CustomFeature type (1 web, 4 FDI), page on this server or FDI id, security point needed. */
    private static final Map<String, String[][]> FEATURES = Map.of("BCH", new String[][]{
            {"Visitor guide", "1", "pages/visitor-guide", ""},
            {"Care Compass", "4", "CARECOMPASS", "LABS"}});
    /** FDI id to the page it links to. */
    private static final Map<String, String> FDI_PAGES = Map.of("CARECOMPASS", "pages/care-compass");
    private static final Pattern FDI_ID = Pattern.compile("<fdiID>([^<]*)</fdiID>");

    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        boolean features = path[0].equalsIgnoreCase("customFeatures");
        boolean link = path.length == 3 && path[1].equalsIgnoreCase("Extensibility") && path[2].equalsIgnoreCase("GetExtensibleLink");
        if (!features && !link) {
            return null;
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/org/" + org.id + "/";
        if (features) {
            StringBuilder b = new StringBuilder("<GetCustomFeaturesResponse><Features>");
            for (String[] f : FEATURES.getOrDefault(org.id, new String[0][])) {
                b.append("<Feature>").append(PortalServer.element("Name", f[0])).append(PortalServer.element("Type", f[1]))
                        .append(PortalServer.element(f[1].equals("4") ? "FdiID" : "Uri", f[1].equals("4") ? f[2] : base + f[2]))
                        .append(PortalServer.element("ImageURL", base + "images/" + f[2].replace('/', '-') + ".png"))
                        .append(PortalServer.element("SecurityPoints", f[3])).append("</Feature>");
            }
            return PortalServer.xml(b.append("</Features></GetCustomFeaturesResponse>").toString());
        }
        int index = Integer.parseInt(path[0]);
        Matcher xml = FDI_ID.matcher(body);
        Map<?, ?> json = body.trim().startsWith("<") ? null : new Gson().fromJson(body, Map.class);
        String fdiId = xml.find() ? xml.group(1) : json == null ? null : String.valueOf(json.get("fdiID"));
        String page = fdiId == null ? null : FDI_PAGES.get(fdiId);
        if (page == null || index < -1 || index >= account.accesses.size()) {
            return PortalServer.json(PortalServer.obj());
        }
        String patient = (index < 0 ? account.self() : account.accesses.get(index)).patient.id;
        return PortalServer.json(PortalServer.obj("Url", base + page + "?patient=" + patient,
                "AllowedHosts", ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "")));
    }
}
