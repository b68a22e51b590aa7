package portalserver;

import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: test results. POST {patientIndex}/GetTestDetails (GetTestDetailsRequest XML: ID, and where given
 * DetailID, FromDxr, EncounterCSN): the detail of that result of the account's patient at the index, as JSON
 * {"TestResult": ...} in the shape TestResultDetail reads: name, date, status, components with their ranges (abnormal
 * when the value is outside its range), narrative, comments, the organization it came from, and whether the patient
 * may send a message about it (INBOX, once resulted). A COVID-19 test's order id (as ContentEndpoints' GetCovidStatus
 * gives it) gets that test from ContentEndpoints' data: its name, collection day and a component with its result (none
 * while pending). Refused (404) for a result that isn't the patient's, a detail id, encounter or DXR flag that doesn't
 * match the result's, and a patient index outside the account's patients.
 */
final class ResultEndpoints implements PortalServer.Endpoints {
    /** A test result: id, detail id, encounter CSN, linked organization (null: this one), name, date, status, narrative, comment. */
    private static final class Result {
        final String id, detailId, csn, externalOrg, name, date, status, narrative, comment;
        final boolean moreData;
        /** Components: name, value, units, normal low, normal high. */
        final List<String[]> components = new ArrayList<>();

        Result(String id, String detailId, String csn, String externalOrg, String name, String date, String status,
               String narrative, String comment, boolean moreData, String[]... components) {
            this.id = id;
            this.detailId = detailId;
            this.csn = csn;
            this.externalOrg = externalOrg;
            this.name = name;
            this.date = date;
            this.status = status;
            this.narrative = narrative;
            this.comment = comment;
            this.moreData = moreData;
            this.components.addAll(List.of(components));
        }
    }

    /** Per patient id: its results. */
    private static final Map<String, List<Result>> RESULTS = Map.of(
            "Z1001", List.of(
                    new Result("ORD-1001", "1", "CSN-501", null, "Basic Metabolic Panel", "Dec 8, 2026", "Final result", null,
                            "Your potassium is a little high. Please repeat the test next week.", false,
                            new String[]{"Sodium", "140", "mmol/L", "135", "145"},
                            new String[]{"Potassium", "5.6", "mmol/L", "3.5", "5.1"},
                            new String[]{"Glucose", "92", "mg/dL", "70", "99"}),
                    new Result("ORD-1002", "1", null, null, "XR Chest 2 Views", "Nov 30, 2026", "Final result",
                            "Lungs are clear. Heart size is normal. No acute findings.", null, true),
                    new Result("ORD-1003", "1", null, null, "Vitamin D, 25-Hydroxy", "Dec 10, 2026", null, null, null, false),
                    new Result("ORD-1004", "1", null, "NCH", "Hemoglobin A1c", "Oct 2, 2026", "Final result", null, null, false,
                            new String[]{"Hemoglobin A1c", "5.4", "%", "4.0", "5.6"})),
            "Z1002", List.of(
                    new Result("ORD-2001", "1", null, null, "Rapid Strep Test", "Dec 1, 2026", "Final result", null, null, false,
                            new String[]{"Strep A Antigen", "Negative", null, null, null})));

    /** The linked organizations results come from over DXR: id to name. */
    private static final Map<String, String> LINKED_ORGS = Map.of("NCH", "North County Health");
    private static final Pattern FIELD = Pattern.compile("<(ID|DetailID|FromDxr|EncounterCSN)>([^<]*)</\\1>");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
    /** The area whose COVID-19 tests are results too. */
    private final ContentEndpoints content;

    ResultEndpoints(ContentEndpoints content) {
        this.content = content;
    }

    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length != 2 || !path[1].equalsIgnoreCase("GetTestDetails")) {
            return null;
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        int index = Integer.parseInt(path[0]);
        if (index < 0 || index >= account.accesses.size()) {
            return new PortalServer.Reply(404, "text/plain", "No such patient");
        }
        Map<String, String> request = new HashMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            request.put(m.group(1), m.group(2));
        }
        PortalData.Access access = account.accesses.get(index);
        List<Result> results = new ArrayList<>(RESULTS.getOrDefault(access.patient.id, List.of()));
        ContentEndpoints.CovidTest covid = content.covidTest(access.patient, request.get("ID"));
        if (covid != null) {
            results.add(new Result(request.get("ID"), "1", null, null, covid.name, DAY.format(LocalDateTime.parse(covid.date)),
                    covid.result == 3 ? null : "Final result", null, null, false, covid.result == 3 ? new String[0][]
                    : new String[][]{{covid.name, covid.result == 1 ? "Detected" : "Not detected", null, null, null}}));
        }
        for (Result r : results) {
            boolean matches = r.id.equals(request.get("ID"))
                    && (request.get("DetailID") == null || r.detailId.equals(request.get("DetailID")))
                    && (request.get("EncounterCSN") == null || request.get("EncounterCSN").equals(r.csn))
                    && Boolean.parseBoolean(request.get("FromDxr")) == (r.externalOrg != null);
            if (matches) {
                return PortalServer.json(PortalServer.obj("TestResult", detail(r, org, access)));
            }
        }
        return new PortalServer.Reply(404, "text/plain", "No such result");
    }

    private static Map<String, Object> detail(Result r, PortalData.Org org, PortalData.Access access) {
        List<Object> components = new ArrayList<>();
        for (String[] c : r.components) {
            Map<String, Object> component = PortalServer.obj("Name", c[0], "Value", c[1], "Units", c[2]);
            if (c[3] != null) {
                double value = Double.parseDouble(c[1]);
                component.putAll(PortalServer.obj("NormalLow", c[3], "NormalHigh", c[4], "Range", c[3] + " - " + c[4],
                        "IsAbnormal", value < Double.parseDouble(c[3]) || value > Double.parseDouble(c[4])));
            }
            components.add(component);
        }
        boolean resulted = r.status != null;
        String orgId = r.externalOrg == null ? org.id : r.externalOrg;
        Map<String, Object> detail = PortalServer.obj("Name", r.name, "Date", r.date, "OrderID", r.id, "Status", r.status,
                "Narrative", r.narrative, "Components", components, "HasMoreData", r.moreData,
                "Organization", PortalServer.obj("OrganizationID", orgId, "OrganizationName", LINKED_ORGS.getOrDefault(orgId, org.name),
                        "IsExternal", r.externalOrg != null),
                "ComposeInfo", PortalServer.obj("CanCompose", resulted && access.securityPoints.contains("INBOX")));
        if (r.comment != null) {
            detail.put("Comments", List.of(PortalServer.obj("Text", r.comment)));
        }
        return detail;
    }
}
