package portalserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Portal stand-in: the home page feed's endpoints. POST homepage/getmixeditemfeed ({"Request": ItemFeedRequest}): one
 * FeedAccountGroup per patient the account accesses: a new-results item (type ResultGroup, opening Test Results; patients
 * whose access has LABS and who have new results), an unread-messages item opening Messages (only when the request asks
 * for it, for accesses with INBOX), the patient's linked organizations (active / failed links) and the "explore more"
 * suggestions for features the access has, under the organization's explore-more icon (CoreEndpoints' images).
 * homepage/getmenus: the home page menu of each patient the account accesses, the features its security points allow.
 * POST homepage/auditmenuactions ({"DeviceSource", "Events": [...]}): records the menu audit events per account.
 */
public final class FeedEndpoints implements PortalServer.Endpoints {
    /** Per patient: names of the results not yet viewed, and the number of unread messages. */
    private static final Map<String, String[]> NEW_RESULTS = Map.of("Z1001", new String[]{"Lipid panel", "CBC"}, "Z1002", new String[]{"Strep test"});
    private static final Map<String, Integer> UNREAD_MESSAGES = Map.of("Z1001", 1);
    /** Per patient: linked organizations (id, "active" with news / "linked" / "failed"). */
    private static final Map<String, String[][]> LINKS = Map.of("Z1001", new String[][]{{"NCH", "active"}}, "Z1002", new String[][]{{"NCH", "failed"}});
    /** Suggested features (the app's deep links): security point, title, body, the link it opens, its label. */
    private static final String[][] EXPLORE = {
            {"RXREFILL", "Refill medications", "Ask for a refill in a few taps.", "epichttp://medications", "Refill"},
            {"APPTDETAILS", "Get ready for visits", "See what to bring to your next appointment.", "epichttp://appointments", "Show me"}};
    /** The home page menu's features: security point, id, name, the link it opens. */
    private static final String[][] MENU = {
            {"LABS", "TESTRESULTS", "Test Results", "epichttp://testresults"},
            {"INBOX", "MESSAGES", "Messages", "epichttp://messages"},
            {"APPTDETAILS", "APPOINTMENTS", "Appointments", "epichttp://appointments"},
            {"RXREFILL", "MEDICATIONS", "Medications", "epichttp://medications"}};
    /** The organizations linked accounts name. */
    private static final PortalData ORGS = PortalData.sample();
    /** Per account: the menu audit events the app sent (each with its device source). */
    private final Map<String, List<JsonObject>> menuAudits = new HashMap<>();

    @Override
    public synchronized PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        boolean feed = path.length == 2 && path[0].equalsIgnoreCase("homepage") && path[1].equalsIgnoreCase("getmixeditemfeed");
        boolean audit = path.length == 2 && path[0].equalsIgnoreCase("homepage") && path[1].equalsIgnoreCase("auditmenuactions");
        boolean menus = path.length == 2 && path[0].equalsIgnoreCase("homepage") && path[1].equalsIgnoreCase("getmenus");
        if (!feed && !audit && !menus) {
            return null;
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        if (menus) {
            List<Object> subjects = new ArrayList<>();
            for (PortalData.Access access : account.accesses) {
                List<Object> items = new ArrayList<>();
                for (String[] m : MENU) {
                    if (access.securityPoints.contains(m[0])) {
                        items.add(PortalServer.obj("ID", m[1], "Name", m[2], "LaunchUri", m[3]));
                    }
                }
                subjects.add(PortalServer.obj("AccountID", access.patient.id, "MenuGroups", List.of(PortalServer.obj("Name", "Your health", "MenuItems", items))));
            }
            return PortalServer.json(PortalServer.obj("Subjects", subjects));
        }
        JsonObject json = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body).getAsJsonObject();
        if (audit) {
            if (!json.has("Events") || !json.get("Events").isJsonArray()) {
                return new PortalServer.Reply(400, "text/plain", "No events");
            }
            List<JsonObject> events = menuAudits.computeIfAbsent(account.username, k -> new ArrayList<>());
            json.getAsJsonArray("Events").forEach(e -> {
                JsonObject event = e.getAsJsonObject();
                event.add("DeviceSource", json.get("DeviceSource"));
                events.add(event);
            });
            return PortalServer.json(PortalServer.obj("Success", true));
        }
        JsonObject request = json.has("Request") ? json.getAsJsonObject("Request") : null;
        if (request == null) {
            return new PortalServer.Reply(400, "text/plain", "No request");
        }
        boolean messages = request.has("ShouldReturnMessageFeedItem") && request.get("ShouldReturnMessageFeedItem").getAsBoolean();
        List<Object> subjects = new ArrayList<>();
        for (PortalData.Access access : account.accesses) {
            String id = access.patient.id;
            List<Object> items = new ArrayList<>();
            String[] results = NEW_RESULTS.getOrDefault(id, new String[0]);
            if (access.securityPoints.contains("LABS") && results.length > 0) {
                items.add(PortalServer.obj("Type", "ResultGroup", "TitleDisplayText", results.length + " new test result" + (results.length > 1 ? "s" : "") + " for " + access.patient.name,
                        "ResultGroupDetailsText", String.join(", ", results),
                        "PrimaryAction", PortalServer.obj("Uri", "epichttp://testresults", "Label", "View results", "UriType", "REDIRECT")));
            }
            int unread = UNREAD_MESSAGES.getOrDefault(id, 0);
            if (messages && access.securityPoints.contains("INBOX") && unread > 0) {
                items.add(PortalServer.obj("Type", "Message", "TitleDisplayText", unread + " unread message" + (unread > 1 ? "s" : ""),
                        "PrimaryAction", PortalServer.obj("Uri", "epichttp://messages", "Label", "Read", "UriType", "REDIRECT")));
            }
            List<Object> active = new ArrayList<>(), failed = new ArrayList<>();
            for (String[] link : LINKS.getOrDefault(id, new String[0][])) {
                PortalData.Org linked = ORGS.org(link[0]);
                Object organization = PortalServer.obj("OrganizationID", linked.id, "OrganizationName", linked.name, "OrganizationKey", linked.id);
                if (link[1].equals("failed")) {
                    failed.add(PortalServer.obj("Organization", organization, "IsSignUpAllowed", true));
                } else {
                    active.add(PortalServer.obj("Organization", organization, "IsActive", link[1].equals("active")));
                }
            }
            List<Object> explore = new ArrayList<>();
            for (String[] e : EXPLORE) {
                if (access.securityPoints.contains(e[0])) {
                    explore.add(PortalServer.obj("ImageKey", e[0].toLowerCase(), "TitleText", e[1], "BodyText", e[2],
                            "PrimaryAction", PortalServer.obj("Uri", e[3], "Label", e[4], "UriType", "REDIRECT")));
                }
            }
            subjects.add(PortalServer.obj("AccountID", id, "FeedItems", items,
                    "LinkedAccounts", PortalServer.obj("ActiveLinks", active, "FailedLinks", failed),
                    "ExploreMoreGroupItem", PortalServer.obj("HeaderDisplayText", "Explore more for " + access.patient.name,
                            "HeaderIconKey", "http://" + ex.getRequestHeaders().getFirst("Host") + "/org/" + org.id + "/images/explore-more.png",
                            "ExploreMoreItems", explore)));
        }
        return PortalServer.json(PortalServer.obj("Subjects", subjects));
    }

    /** The menu audit events the account's app sent, oldest first (for tests). */
    public synchronized List<JsonObject> menuAudits(String username) {
        return new ArrayList<>(menuAudits.getOrDefault(username, List.of()));
    }
}
