package portalserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: the home area's endpoints. GET customFeatures/{platform}/{language}: the organization's custom
 * springboard features (XML Feature elements as CustomFeature reads them); GET customLinks/{platform}/{language}: the
 * organization's custom links in that language (else in its first language; XML Link elements, read the same way); POST {patientIndex}/Extensibility/GetExtensibleLink
 * (GetExtensibleLinkRequest, JSON or XML, with its fdiID): the link of an FDI feature for that patient, with the hosts it may open.
 * GET {patientIndex}/GetCareTeam and {patientIndex}/GetGoals: that patient's care team and goals.
 * GET {patientIndex}/GetCampaigns: the campaigns the organization runs that the patient is due for (those the patient's
 * access has the campaign's security point for); POST {patientIndex}/AuditCampaignsViewed (CampaignIDs/string): records
 * them as seen by that patient, refusing ids not offered to the patient.
 */
public final class HomeEndpoints implements PortalServer.Endpoints {
    /** Per organization: name, CustomFeature type (1 web, 4 FDI), page on this server or FDI id, security point needed. */
    private static final Map<String, String[][]> FEATURES = Map.of("BCH", new String[][]{
            {"Visitor guide", "1", "pages/visitor-guide", ""},
            {"Care Compass", "4", "CARECOMPASS", "LABS"}});
    /** Per organization and language (the first being its default): link name, CustomFeature type (1 web, 4 FDI), page on this server or FDI id. */
    private static final Map<String, Map<String, String[][]>> LINKS = Map.of("BCH", bchLinks());
    /** Per patient: the care team (name, specialty, primary care provider?) and the goals (name, description). */
    private static final Map<String, String[][]> CARE_TEAMS = Map.of(
            "Z1001", new String[][]{{"Maya Chen, MD", "Pediatrics", "true"}, {"Omar Haddad, MD", "Cardiology", "false"}},
            "Z1002", new String[][]{{"Maya Chen, MD", "Pediatrics", "true"}});
    private static final Map<String, String[][]> GOALS = Map.of(
            "Z1001", new String[][]{{"Walk 30 minutes a day", "Build up to five days a week."}, {"Drink more water", "Six glasses a day."}});
    /** FDI id to the page it links to. */
    private static final Map<String, String> FDI_PAGES = Map.of("CARECOMPASS", "pages/care-compass", "PORTALHELP", "pages/portal-help");
    /** Per organization: campaign id, title (with %s for the patient's name), body, scheduling workflow, reason for visit, security point. */
    private static final Map<String, String[][]> CAMPAIGNS = Map.of("BCH", new String[][]{
            {"FLU2026", "%s, your flu shot is due", "Flu shots are walk-in at every location.", "DIRECT", "RFV-FLU", "LABS"},
            {"WELLCHECK", "Time for %s's yearly check-up", "Book a well visit with the care team.", "OPENSCHEDULING", "RFV-WELL", "HEALTHREMINDERS"}});
    private static final Pattern FDI_ID = Pattern.compile("<fdiID>([^<]*)</fdiID>");
    private static final Pattern CAMPAIGN_ID = Pattern.compile("<string>([^<]*)</string>");
    /** Per patient: the campaign ids the app reported as seen. */
    private final Map<String, List<String>> viewedCampaigns = new HashMap<>();

    private static Map<String, String[][]> bchLinks() {
        Map<String, String[][]> links = new LinkedHashMap<>();
        links.put("en", new String[][]{{"Pay my bill", "1", "pages/billing"}, {"Portal help", "4", "PORTALHELP"}});
        links.put("es", new String[][]{{"Pagar mi factura", "1", "pages/billing"}, {"Ayuda del portal", "4", "PORTALHELP"}});
        return links;
    }

    @Override
    public synchronized PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        boolean features = path[0].equalsIgnoreCase("customFeatures");
        boolean links = path[0].equalsIgnoreCase("customLinks");
        boolean link = path.length == 3 && path[1].equalsIgnoreCase("Extensibility") && path[2].equalsIgnoreCase("GetExtensibleLink");
        boolean clinical = path.length == 2 && (path[1].equalsIgnoreCase("GetCareTeam") || path[1].equalsIgnoreCase("GetGoals"));
        boolean campaigns = path.length == 2 && (path[1].equalsIgnoreCase("GetCampaigns") || path[1].equalsIgnoreCase("AuditCampaignsViewed"));
        if (!features && !links && !link && !clinical && !campaigns) {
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
                        .append(PortalServer.element("SecurityPoints", f[3]))
                        .append(PortalServer.element("AllowedHosts", ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "")))
                        .append("</Feature>");
            }
            return PortalServer.xml(b.append("</Features></GetCustomFeaturesResponse>").toString());
        }
        if (links) {
            Map<String, String[][]> byLanguage = LINKS.getOrDefault(org.id, Map.of());
            String language = path.length > 2 ? path[2].toLowerCase().replace('_', '-').split("-")[0] : "";
            String[][] rows = byLanguage.containsKey(language) ? byLanguage.get(language)
                    : byLanguage.isEmpty() ? new String[0][] : byLanguage.values().iterator().next();
            StringBuilder b = new StringBuilder("<GetCustomLinksResponse><Links>");
            for (String[] l : rows) {
                b.append("<Link>").append(PortalServer.element("Name", l[0])).append(PortalServer.element("Type", l[1]))
                        .append(PortalServer.element(l[1].equals("4") ? "FdiID" : "Uri", l[1].equals("4") ? l[2] : base + l[2]))
                        .append("</Link>");
            }
            return PortalServer.xml(b.append("</Links></GetCustomLinksResponse>").toString());
        }
        int index = Integer.parseInt(path[0]);
        if (campaigns && (index < 0 || index >= account.accesses.size())) {
            return new PortalServer.Reply(404, "text/plain", "No such patient");
        }
        if (campaigns) {
            PortalData.Access access = account.accesses.get(index);
            Map<String, String[]> offered = new HashMap<>();
            StringBuilder b = new StringBuilder("<GetCampaignsResponse><Campaigns>");
            for (String[] c : CAMPAIGNS.getOrDefault(org.id, new String[0][])) {
                if (access.securityPoints.contains(c[5])) {
                    offered.put(c[0], c);
                    b.append("<Campaign>").append(PortalServer.element("CampaignID", c[0]))
                            .append(PortalServer.element("Title", String.format(c[1], access.patient.name)))
                            .append(PortalServer.element("Body", c[2])).append("<SchedulingDetails>")
                            .append(PortalServer.element("Workflow", c[3])).append(PortalServer.element("ReasonForVisitID", c[4]))
                            .append("</SchedulingDetails></Campaign>");
                }
            }
            if (path[1].equalsIgnoreCase("GetCampaigns")) {
                return PortalServer.xml(b.append("</Campaigns></GetCampaignsResponse>").toString());
            }
            List<String> seen = new ArrayList<>();
            for (Matcher m = CAMPAIGN_ID.matcher(body); m.find(); ) {
                if (!offered.containsKey(m.group(1))) {
                    return new PortalServer.Reply(400, "text/plain", "Campaign not offered to the patient: " + m.group(1));
                }
                seen.add(m.group(1));
            }
            viewedCampaigns.computeIfAbsent(access.patient.id, k -> new ArrayList<>()).addAll(seen);
            return PortalServer.xml("<AuditCampaignsViewedResponse/>");
        }
        if (clinical) {
            if (index < 0 || index >= account.accesses.size()) {
                return new PortalServer.Reply(404, "text/plain", "No such patient");
            }
            String patient = account.accesses.get(index).patient.id;
            boolean team = path[1].equalsIgnoreCase("GetCareTeam");
            StringBuilder b = new StringBuilder(team ? "<GetCareTeamResponse><Providers>" : "<GetGoalsResponse><Goals>");
            String[][] rows = (team ? CARE_TEAMS : GOALS).getOrDefault(patient, new String[0][]);
            for (int k = 0; k < rows.length; k++) {
                b.append(team ? "<Provider>" + PortalServer.element("ID", patient + "-P" + k) + PortalServer.element("Name", rows[k][0])
                        + PortalServer.element("Specialty", rows[k][1]) + PortalServer.element("IsPCP", rows[k][2]) + "</Provider>"
                        : "<Goal>" + PortalServer.element("Name", rows[k][0]) + PortalServer.element("Description", rows[k][1]) + "</Goal>");
            }
            return PortalServer.xml(b.append(team ? "</Providers></GetCareTeamResponse>" : "</Goals></GetGoalsResponse>").toString());
        }
        Matcher xml = FDI_ID.matcher(body);
        Map<?, ?> json = body.trim().startsWith("<") ? null : new Gson().fromJson(body, Map.class);
        String fdiId = xml.find() ? xml.group(1) : json == null ? null : String.valueOf(json.get("fdiID"));
        String page = fdiId == null ? null : FDI_PAGES.get(fdiId);
        if (page == null || index < -1 || index >= account.accesses.size()) {
            return PortalServer.json(PortalServer.obj());
        }
        String patient = (index < 0 ? account.self() : account.accesses.get(index)).patient.id;
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        // the library's own reader takes AllowedHosts as a string, the core's takes allowedHosts as a list
        return PortalServer.json(PortalServer.obj("Url", base + page + "?patient=" + patient, "AllowedHosts", host,
                "allowedHosts", List.of(host)));
    }

    /** The campaign ids the app reported as seen by the patient. */
    public synchronized List<String> viewedCampaigns(String patientId) {
        return new ArrayList<>(viewedCampaigns.getOrDefault(patientId, List.of()));
    }
}
