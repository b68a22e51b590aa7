package portalserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: Track My Health. Each patient's flowsheets (rows and readings, dated back from when the server
 * started), served as the app's XML web services read them:
 * <ul>
 * <li>GET [{patientIndex}/]GetFlowsheets: the patient's flowsheets;</li>
 * <li>GET [{patientIndex}/]GetFlowsheetReadings/{flowsheetId}/{start}/{end}: a GetReadingsResponse page with the
 * newest readings of the range (at most {@link #PAGE}); when older ones remain, HasMoreReadings and NextEndDate;</li>
 * <li>GET [{patientIndex}/]AddExternalLink/{deviceId}: links the device to the patient's Google Fit data, replacing its
 * earlier link; the ExternalLinkID handed out. RemoveExternalLink/{deviceId}: ends the device's link (Success).
 * GetExternalLinkInfo/{linkedId}/{deviceId}: GetExternalLinkInfoResponse: whether the organization offers Google Fit
 * ({@link #FIT_ORGS}), whether this device holds that link, the data types of the patient's rows Google Fit fills with
 * their units, and the patient's other linked devices;</li>
 * <li>POST AddExternalReadings (AddExternalReadingsRequest XML, sent by the sync job with or without a session): adds
 * each NewFlowsheetReading to the row of its DataType of the patient of the live link ExternalLinkID (404 for no such
 * link), skipping one already there; refused (400, nothing added) when a reading has no row of its type or a negative
 * value.</li>
 * </ul>
 */
final class HealthEndpoints implements PortalServer.Endpoints {
    static final int PAGE = 8;
    private static final String DATE_PATTERN = "M/d/yyyy h:mm:ss a";

    private static final class Row {
        final String id, name, units;
        final int dataType, decimals;
        final boolean cumulative;
        final double low, high;
        final List<long[]> readings = new ArrayList<>(); // {time ms, value * 1000}

        Row(String id, String name, int dataType, String units, int decimals, boolean cumulative, double low, double high) {
            this.id = id;
            this.name = name;
            this.dataType = dataType;
            this.units = units;
            this.decimals = decimals;
            this.cumulative = cumulative;
            this.low = low;
            this.high = high;
        }

        /** Adds a reading taken days (and hours) before the start, valued value. */
        Row reading(long start, double days, double value) {
            readings.add(new long[]{start - (long) (days * 86_400_000L), Math.round(value * 1000)});
            return this;
        }
    }

    private static final class Sheet {
        final String id, name;
        final boolean active, canAdd;
        final List<Row> rows = new ArrayList<>();

        Sheet(String id, String name, boolean active, boolean canAdd, Row... rows) {
            this.id = id;
            this.name = name;
            this.active = active;
            this.canAdd = canAdd;
            this.rows.addAll(List.of(rows));
        }
    }

    /** The organizations that offer Google Fit, with the days back a sync reaches. */
    static final Map<String, Integer> FIT_ORGS = Map.of("BCH", 30);

    private static final class Link {
        final String id, patientId, deviceId;
        final long created = System.currentTimeMillis();

        Link(String id, String patientId, String deviceId) {
            this.id = id;
            this.patientId = patientId;
            this.deviceId = deviceId;
        }
    }

    private final Map<String, List<Sheet>> sheets = new HashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    HealthEndpoints() {
        long now = System.currentTimeMillis() / 1000 * 1000 - 3_600_000L;
        Row weight = new Row("R-WT", "Weight", 32001, "kg", 1, false, 0, 0);
        for (int k = 0; k < 20; k++) {
            weight.reading(now, 57 - 3 * k, 70.4 - k * 0.1);
        }
        Row pulse = new Row("R-HR", "Pulse", 32005, "bpm", 0, false, 50, 100)
                .reading(now, 9, 72).reading(now, 4, 68).reading(now, 1, 104);
        Row steps = new Row("R-ST", "Steps", 32018, "steps", 0, true, 0, 0)
                .reading(now, 400, 5200).reading(now, 399, 6100);
        sheets.put("Z1001", new ArrayList<>(List.of(new Sheet("FS-HEART", "Heart Health", true, true, weight, pulse),
                new Sheet("FS-WALK", "Walking Program", false, false, steps))));
        Row height = new Row("R-HT", "Height", 32000, "m", 2, false, 0, 0).reading(now, 200, 1.32).reading(now, 20, 1.35);
        sheets.put("Z1002", new ArrayList<>(List.of(new Sheet("FS-GROW", "Growth", true, false, height))));
        Row glucose = new Row("R-BG", "Blood glucose", 32012, "mmol/L", 1, false, 4, 10);
        for (int k = 0; k < 60; k++) {
            glucose.reading(now, k / 4.0, 5.5 + (k % 5) * 0.4);
        }
        sheets.put("Z1003", new ArrayList<>(List.of(new Sheet("FS-SUGAR", "Blood Sugar", true, true, glucose))));
    }

    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        int at = path.length > 1 && path[0].matches("\\d+") ? 1 : 0;
        String method = path[at].toLowerCase(Locale.ROOT);
        if (!List.of("getflowsheets", "getflowsheetreadings", "addexternalreadings", "addexternallink", "removeexternallink",
                "getexternallinkinfo").contains(method)) {
            return null;
        }
        if (method.equals("addexternalreadings")) {
            return addExternal(org, body);
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        int index = at == 1 ? Integer.parseInt(path[0]) : account.accesses.indexOf(account.self());
        String patientId = account.accesses.get(index).patient.id;
        List<Sheet> patientSheets = sheets.getOrDefault(patientId, new ArrayList<>());
        String[] args = rawParams(ex, method.equals("getflowsheetreadings") ? 3 : method.equals("getexternallinkinfo") ? 2
                : method.endsWith("externallink") ? 1 : 0);
        switch (method) {
            case "addexternallink":
                links.values().removeIf(l -> l.patientId.equals(patientId) && l.deviceId.equals(args[0]));
                Link link = new Link(org.id + "-" + newId(), patientId, args[0]);
                links.put(link.id, link);
                return PortalServer.xml("<AddExternalLinkResponse>" + PortalServer.element("ExternalLinkID", link.id) + "</AddExternalLinkResponse>");
            case "removeexternallink":
                boolean removed = links.values().removeIf(l -> l.patientId.equals(patientId) && l.deviceId.equals(args[0]));
                return PortalServer.xml("<RemoveExternalLinkResponse>" + PortalServer.element("Success", String.valueOf(removed)) + "</RemoveExternalLinkResponse>");
            case "getexternallinkinfo":
                return PortalServer.xml(linkInfo(org, patientId, patientSheets, args[0], args[1]));
            case "getflowsheets":
                return PortalServer.xml(flowsheets(patientSheets));
            default:
                Sheet sheet = find(patientSheets, args[0]);
                return sheet == null ? new PortalServer.Reply(404, "text/plain", "No flowsheet " + args[0])
                        : PortalServer.xml(readings(sheet, parse(args[1]), parse(args[2])));
        }
    }

    /** The last count segments of the raw path, decoded (dates hold encoded slashes; ids may be empty). */
    private static String[] rawParams(HttpExchange ex, int count) {
        String[] raw = ex.getRequestURI().getRawPath().split("/", -1);
        String[] params = new String[Math.max(count, 0)];
        for (int k = 0; k < params.length; k++) {
            params[k] = URLDecoder.decode(raw[raw.length - params.length + k], StandardCharsets.UTF_8);
        }
        return params;
    }

    private String linkInfo(PortalData.Org org, String patientId, List<Sheet> patientSheets, String linkedId, String deviceId) {
        Link link = links.get(linkedId);
        boolean linked = link != null && link.patientId.equals(patientId) && link.deviceId.equals(deviceId);
        StringBuilder rows = new StringBuilder(), units = new StringBuilder(), devices = new StringBuilder();
        for (Sheet sheet : patientSheets) {
            for (Row row : sheet.rows) {
                if (FIT_TYPES.contains(row.dataType)) {
                    rows.append(PortalServer.element("int", String.valueOf(row.dataType)));
                    units.append("<KeyValueOfintstring>").append(PortalServer.element("Key", String.valueOf(row.dataType)))
                            .append(PortalServer.element("Value", row.units)).append("</KeyValueOfintstring>");
                }
            }
        }
        for (Link other : links.values()) {
            if (other.patientId.equals(patientId) && !other.deviceId.equals(deviceId)) {
                devices.append("<LinkedDevice>").append(PortalServer.element("ID", other.deviceId))
                        .append(PortalServer.element("Name", "Google Fit"))
                        .append(PortalServer.element("Info", "Linked " + format(other.created))).append("</LinkedDevice>");
            }
        }
        Integer days = FIT_ORGS.get(org.id);
        return "<GetExternalLinkInfoResponse>" + PortalServer.element("IsEnabled", String.valueOf(days != null))
                + PortalServer.element("IsReady", String.valueOf(days != null)) + PortalServer.element("MaxSyncDays", String.valueOf(days == null ? 0 : days))
                + PortalServer.element("IsLinked", String.valueOf(linked)) + PortalServer.element("IsAuthorized", String.valueOf(linked))
                + "<Rows>" + rows + "</Rows><Units>" + units + "</Units><LinkedDevices>" + devices + "</LinkedDevices></GetExternalLinkInfoResponse>";
    }

    /** The data types Google Fit fills: weight, height, pulse, blood pressure, glucose, steps, distance. */
    private static final List<Integer> FIT_TYPES = List.of(32000, 32001, 32005, 32007, 32008, 32012, 32018, 32019);

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    private static Sheet find(List<Sheet> sheets, String id) {
        for (Sheet sheet : sheets) {
            if (sheet.id.equals(id)) {
                return sheet;
            }
        }
        return null;
    }

    private static String flowsheets(List<Sheet> sheets) {
        StringBuilder b = new StringBuilder("<GetFlowsheetsResponse><Flowsheets>");
        for (Sheet sheet : sheets) {
            b.append("<Flowsheet>").append(PortalServer.element("ID", sheet.id)).append(PortalServer.element("Name", sheet.name))
                    .append(PortalServer.element("IsActive", String.valueOf(sheet.active)))
                    .append(PortalServer.element("CanAddReadings", String.valueOf(sheet.canAdd)));
            StringBuilder ids = new StringBuilder();
            for (Row row : sheet.rows) {
                b.append("<FlowsheetRow>").append(PortalServer.element("ID", row.id)).append(PortalServer.element("Name", row.name))
                        .append(PortalServer.element("DataType", String.valueOf(row.dataType)))
                        .append(PortalServer.element("Units", row.units))
                        .append(PortalServer.element("DecimalPlaces", String.valueOf(row.decimals)))
                        .append(PortalServer.element("IsCumulative", String.valueOf(row.cumulative))).append("</FlowsheetRow>");
                ids.append(PortalServer.element("string", row.id));
            }
            b.append("<FlowsheetRowGroup><RowIDs>").append(ids).append("</RowIDs></FlowsheetRowGroup></Flowsheet>");
        }
        return b.append("</Flowsheets></GetFlowsheetsResponse>").toString();
    }

    /** The newest PAGE readings of the sheet taken from start to end, oldest first. */
    private static String readings(Sheet sheet, long start, long end) {
        List<Object[]> found = new ArrayList<>();
        for (Row row : sheet.rows) {
            for (long[] r : row.readings) {
                if (r[0] >= start && r[0] <= end) {
                    found.add(new Object[]{row, r});
                }
            }
        }
        found.sort((a, c) -> Long.compare(((long[]) a[1])[0], ((long[]) c[1])[0]));
        List<Object[]> page = found.subList(Math.max(0, found.size() - PAGE), found.size());
        StringBuilder b = new StringBuilder("<GetReadingsResponse><Readings>");
        for (Object[] item : page) {
            Row row = (Row) item[0];
            long[] r = (long[]) item[1];
            double value = r[1] / 1000.0;
            b.append("<FlowsheetReading>").append(PortalServer.element("RowID", row.id))
                    .append(PortalServer.element("DataType", String.valueOf(row.dataType)))
                    .append(PortalServer.element("InstantTaken", format(r[0])))
                    .append(PortalServer.element("NumericValue", String.valueOf(value)))
                    .append(PortalServer.element("IsAbnormal", String.valueOf(row.high > row.low && (value < row.low || value > row.high))))
                    .append("</FlowsheetReading>");
        }
        b.append("</Readings>");
        boolean more = page.size() < found.size();
        b.append(PortalServer.element("HasMoreReadings", String.valueOf(more)));
        if (more) {
            b.append(PortalServer.element("NextEndDate", format(((long[]) page.get(0)[1])[0] - 1000)));
        }
        return b.append("</GetReadingsResponse>").toString();
    }

    private static final Pattern READING = Pattern.compile("<NewFlowsheetReading>(.*?)</NewFlowsheetReading>", Pattern.DOTALL);

    /** Adds every reading of the request new to the link's patient or, if one is refused, none. */
    private PortalServer.Reply addExternal(PortalData.Org org, String body) {
        Link link = links.get(tag(body, "ExternalLinkID"));
        if (link == null || !link.id.startsWith(org.id + "-")) {
            return new PortalServer.Reply(404, "text/plain", "No external link " + tag(body, "ExternalLinkID"));
        }
        List<Sheet> patientSheets = sheets.getOrDefault(link.patientId, new ArrayList<>());
        List<Object[]> added = new ArrayList<>();
        Matcher m = READING.matcher(body);
        while (m.find()) {
            String dataType = tag(m.group(1), "DataType");
            String value = tag(m.group(1), "NumericValue");
            Row row = null;
            for (Sheet sheet : patientSheets) {
                for (Row r : sheet.rows) {
                    if (String.valueOf(r.dataType).equals(dataType)) {
                        row = r;
                    }
                }
            }
            double number = value == null ? -1 : Double.parseDouble(value);
            if (row == null || number < 0) {
                return new PortalServer.Reply(400, "text/plain", "Refused reading of type " + dataType + ": " + value);
            }
            added.add(new Object[]{row, new long[]{parse(tag(m.group(1), "InstantTaken")), Math.round(number * 1000)}});
        }
        for (Object[] item : added) {
            List<long[]> readings = ((Row) item[0]).readings;
            long[] reading = (long[]) item[1];
            if (readings.stream().noneMatch(r -> r[0] == reading[0] && r[1] == reading[1])) {
                readings.add(reading);
            }
        }
        return PortalServer.xml("<AddExternalReadingsResponse>" + PortalServer.element("Count", String.valueOf(added.size()))
                + "</AddExternalReadingsResponse>");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String format(long time) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new java.util.Date(time));
    }

    private static long parse(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("Bad date " + text);
        }
    }
}
