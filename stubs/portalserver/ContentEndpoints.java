package portalserver;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Portal stand-in: endpoints of the content area, each for {PatientIndex} (here {i}: the index of the patient in the
 * account's patient list; 403 outside it), 401 without a live ticket:
 * <ul>
 * <li>POST {url}_2020/{i}/Education/GetEducationTitles (optional EncounterCSN): the patient's education titles
 * (PatientEducationList.ChildEducationElements), narrowed to the encounter's when a CSN is sent;</li>
 * <li>POST {url}_2020/{i}/Education/GetEducationTitle (TitleId): the title's chapter, its topics (key Title^Topic) each
 * with its points (key Title^Topic^Point); 404 for a title not assigned to the patient;</li>
 * <li>POST {url}_2020/{i}/InfectionControl/GetCovidStatus: the patient's COVID-19 vaccine, testing and screening status
 * computed from the doses, tests and screening held here (each test with its order id, whose detail ResultEndpoints
 * serves), with the health card banners for what isn't held, the deep links of the screening questionnaire and of
 * each past submission's answers, and the organization's COVID-19 page;</li>
 * <li>POST {url}_2021/{i}/InfectionControl/GetCovidPDF (OrganizationID): the patient's vaccine record, a PDF listing the
 * doses held here (base64 PdfData, with its VaccinePdfInfo); refused for another organization or a patient with no dose;</li>
 * <li>POST {url}_2021/{i}/InfectionControl/GetCovidWalletExport (VaccineOrganizationID, TestResultsOrganizationID): a
 * SMART Health Card JSON of the chosen records; refused when nothing is chosen or the patient has none of it;</li>
 * <li>POST {url}_2021/{i}/InfectionControl/GetCovidBarcode (ShouldGenerateBarcodes, VaccineOrganizationID,
 * TestResultsOrganizationID): a QR code (PNG, Base64) of the SMART Health Card of each chosen kind of record the patient
 * has, vaccinations and test results, each with its label (none unless ShouldGenerateBarcodes); refused as for the export.</li>
 * </ul>
 */
final class ContentEndpoints implements PortalServer.Endpoints {

    /** An education title assigned to a patient; csn: the encounter it was assigned in (null: none). */
    private static final class Title {
        final String id, name, assigned, completed, csn;

        Title(String id, String name, String assigned, String completed, String csn) {
            this.id = id;
            this.name = name;
            this.assigned = assigned;
            this.completed = completed;
            this.csn = csn;
        }
    }

    /** The chapters of each title: topic name, then its points' names. */
    private final Map<String, List<List<String>>> chapters = Map.of(
            "ED-11", List.of(List.of("What is asthma?", "Your airways", "Triggers to avoid"), List.of("Action plan", "Green, yellow and red zones")),
            "ED-12", List.of(List.of("Balanced plate", "Vegetables and fruit", "Whole grains")),
            "ED-13", List.of(List.of("Spacer use", "Shake, breathe out, press and breathe in")),
            "ED-21", List.of(List.of("Keeping it dry", "Bathing with a cast")));

    /** A COVID-19 test: name, result (1 detected, 2 not detected, 3 pending) and collection date. */
    static final class CovidTest {
        final String name, date;
        final int result;

        CovidTest(String name, int result, String date) {
            this.name = name;
            this.result = result;
            this.date = date;
        }
    }

    private static final class Covid {
        final List<String> doses = new ArrayList<>();
        final List<CovidTest> tests = new ArrayList<>();
        int dosesRequired = 2;
        /** Screening questionnaire risk: 0 not screened, 1 low, 2 medium, 3 high; when and what was answered. */
        int screening;
        java.time.Instant screenedAt;
        String screeningAnswer;
        /** When the questionnaire was answered before, latest first (with the same answers). */
        final List<java.time.Instant> earlierScreenings = new ArrayList<>();
    }

    private final Map<String, List<Title>> education = Map.of(
            "Z1001", List.of(new Title("ED-11", "Managing Asthma", "2026-11-02T09:00:00", null, "CSN-501"),
                    new Title("ED-12", "Healthy Eating", "2026-09-14T10:30:00", "2026-10-20T18:00:00", "CSN-501"),
                    new Title("ED-13", "Using Your Inhaler", "2026-11-20T14:00:00", null, "CSN-502")),
            "Z1002", List.of(new Title("ED-21", "Caring for a Cast", "2026-10-05T08:15:00", null, "CSN-601")));

    private final Map<String, Covid> covid = Map.of("Z1001", alexCovid(), "Z1002", new Covid());

    private static Covid alexCovid() {
        Covid c = new Covid();
        c.doses.add("2026-01-10");
        c.doses.add("2026-02-07");
        c.tests.add(new CovidTest("SARS-CoV-2 PCR", 2, "2026-11-28T08:40:00"));
        c.screening = 1;
        c.screenedAt = java.time.Instant.now().minus(java.time.Duration.ofHours(5));
        c.screeningAnswer = "No symptoms reported";
        c.earlierScreenings.add(c.screenedAt.minus(java.time.Duration.ofDays(3)));
        return c;
    }

    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length != 3 || !path[0].matches("\\d+") || !(path[1].equals("Education") || path[1].equals("InfectionControl"))) {
            return null;
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        int index = Integer.parseInt(path[0]);
        if (index < 0 || index >= account.accesses.size()) {
            return new PortalServer.Reply(403, "text/plain", "No access to patient " + index);
        }
        PortalData.Patient patient = account.accesses.get(index).patient;
        Map<?, ?> request = body.isEmpty() ? Map.of() : new Gson().fromJson(body, Map.class);
        switch (path[1] + "/" + path[2]) {
            case "Education/GetEducationTitles":
                return PortalServer.json(PortalServer.obj("PatientEducationList",
                        PortalServer.obj("ChildEducationElements", titles(patient, (String) request.get("EncounterCSN")))));
            case "Education/GetEducationTitle":
                return chapter(patient, String.valueOf(request.get("TitleId")));
            case "InfectionControl/GetCovidStatus":
                return PortalServer.json(status(org, patient, covid.getOrDefault(patient.id, new Covid()),
                        "http://" + ex.getRequestHeaders().getFirst("Host") + "/org/" + org.id + "/"));
            case "InfectionControl/GetCovidPDF":
                return vaccinePdf(org, patient, covid.getOrDefault(patient.id, new Covid()), request);
            case "InfectionControl/GetCovidWalletExport":
                return walletExport(org, patient, covid.getOrDefault(patient.id, new Covid()), request);
            case "InfectionControl/GetCovidBarcode":
                return barcodes(org, patient, covid.getOrDefault(patient.id, new Covid()), request);
            default:
                return new PortalServer.Reply(404, "text/plain", "Not found");
        }
    }

    /** The patient's COVID-19 test with the order id GetCovidStatus gives it (ResultEndpoints' detail), or null. */
    CovidTest covidTest(PortalData.Patient patient, String orderId) {
        List<CovidTest> tests = covid.getOrDefault(patient.id, new Covid()).tests;
        for (int k = 0; k < tests.size(); k++) {
            if (orderId(patient, k).equals(orderId)) {
                return tests.get(k);
            }
        }
        return null;
    }

    private static String orderId(PortalData.Patient patient, int k) {
        return patient.id + "-C" + (k + 1);
    }

    private List<Object> titles(PortalData.Patient patient, String csn) {
        List<Object> out = new ArrayList<>();
        for (Title t : education.getOrDefault(patient.id, List.of())) {
            if (csn == null || csn.equals(t.csn)) {
                out.add(PortalServer.obj("ElementId", t.id, "DisplayName", t.name, "TitleAssignedAt", t.assigned,
                        "IsTitleComplete", t.completed != null, "TitleCompletedAt", t.completed));
            }
        }
        return out;
    }

    private PortalServer.Reply chapter(PortalData.Patient patient, String titleId) {
        for (Title t : education.getOrDefault(patient.id, List.of())) {
            if (t.id.equals(titleId)) {
                List<Object> topics = new ArrayList<>();
                int n = 0;
                for (List<String> topic : chapters.getOrDefault(t.id, List.of())) {
                    String key = t.id + "^" + (++n);
                    List<Object> points = new ArrayList<>();
                    for (int k = 1; k < topic.size(); k++) {
                        points.add(PortalServer.obj("ElementId", key + "." + k, "DisplayName", topic.get(k), "ElementKey", key + "^" + k));
                    }
                    topics.add(PortalServer.obj("ElementId", key, "DisplayName", topic.get(0), "ElementKey", key, "ChildEducationElements", points));
                }
                return PortalServer.json(PortalServer.obj("PatientEducationList", PortalServer.obj("ElementId", t.id,
                        "DisplayName", t.name, "ElementKey", t.id, "ChildEducationElements", topics)));
            }
        }
        return new PortalServer.Reply(404, "text/plain", "No such title");
    }

    private static Map<String, Object> orgInfo(PortalData.Org org) {
        return PortalServer.obj("OrganizationID", org.id, "OrganizationName", org.name, "IsExternal", false);
    }

    /** The deep link of the screening questionnaire, or of a submission's answers. */
    private static String screeningLink(String answerId) {
        return "epichttp://questionnaire/mychartquestionnaire/askquestionnaire?id=COVID19SCREENING"
                + (answerId == null ? "" : "&answerId=" + answerId);
    }

    private static Map<String, Object> status(PortalData.Org org, PortalData.Patient patient, Covid c, String orgUrl) {
        int vaccine = c.doses.isEmpty() ? 0 : c.doses.size() >= c.dosesRequired ? 2 : 1;
        CovidTest latest = c.tests.isEmpty() ? null : c.tests.get(c.tests.size() - 1);
        List<Object> tests = new ArrayList<>();
        for (int k = c.tests.size() - 1; k >= 0; k--) {
            CovidTest t = c.tests.get(k);
            tests.add(PortalServer.obj("OrderID", orderId(patient, k), "OrderName", t.name, "TestName", t.name, "TestStatus", String.valueOf(t.result),
                    "DisplayDateISO", t.date, "CollectedDateISO", t.date, "Organization", orgInfo(org)));
        }
        boolean resulted = latest != null && latest.result != 3;
        return PortalServer.obj("PatientDisplayName", patient.legalName, "OrganizationInfo", orgInfo(org),
                "VaccineStatus", String.valueOf(vaccine), "VaccineDosesAdministered", c.doses.size(),
                "VaccineDosesRequired", c.dosesRequired, "VaccineStatusOrganizationInfo", orgInfo(org),
                "LastDoseReceivedDate", c.doses.isEmpty() ? null : c.doses.get(c.doses.size() - 1),
                "ShowVaccineGreenLight", vaccine == 2,
                "TestingStatus", String.valueOf(latest == null ? 0 : latest.result), "SupportingTestResults", tests,
                "ScreeningStatus", String.valueOf(c.screening), "ScreeningStatusDescription", c.screeningAnswer,
                "ScreeningEpicHttp", screeningLink(null),
                "PreviousScreeningSubmissions", submissions(patient, c),
                "ScreeningAnswerHoursAgo", c.screenedAt == null ? 0 : java.time.Duration.between(c.screenedAt, java.time.Instant.now()).toHours(),
                "VaccinationHealthCardAvailable", !c.doses.isEmpty(), "TestResultHealthCardAvailable", resulted,
                "VaccinationHealthCardBanner", c.doses.isEmpty() ? "2" : "0",
                "TestResultHealthCardBanner", resulted ? "0" : "2",
                "CanDownloadPDF", !c.doses.isEmpty(), "VaccinePdfInfo", PortalServer.obj("DocumentID", patient.id + "-VAX", "DocumentStatus", "0"),
                "ResourceLinks", List.of(PortalServer.obj("Name", "COVID-19 at " + org.name, "URL", orgUrl + "pages/covid-19")));
    }

    /** The screenings answered, latest first. */
    private static List<Object> submissions(PortalData.Patient patient, Covid c) {
        List<java.time.Instant> answered = new ArrayList<>();
        if (c.screenedAt != null) {
            answered.add(c.screenedAt);
            answered.addAll(c.earlierScreenings);
        }
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < answered.size(); k++) {
            String answerId = patient.id + "-S" + (answered.size() - k);
            String answeredAt = answered.get(k).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
            out.add(PortalServer.obj("AnswerID", answerId, "AnswerDateISO", answeredAt, "ScreeningStatus", String.valueOf(c.screening),
                    "ScreeningStatusDescription", c.screeningAnswer, "ScreeningEpicHttp", screeningLink(answerId)));
        }
        return out;
    }

    /** The vaccine record: a one-page PDF with the patient's name and a line per dose. */
    private static PortalServer.Reply vaccinePdf(PortalData.Org org, PortalData.Patient patient, Covid c, Map<?, ?> request) {
        if (!org.id.equals(request.get("OrganizationID")) || c.doses.isEmpty()) {
            return new PortalServer.Reply(400, "text/plain", "No vaccine record");
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 20 170 Td (" + patient.legalName + ": COVID-19 vaccine record) Tj");
        for (String dose : c.doses) {
            text.append(" 0 -16 Td (Dose on ").append(dose).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.length; k++) {
            offsets.add(pdf.length());
            pdf.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return PortalServer.json(PortalServer.obj("VaccinePdfInfo", PortalServer.obj("DocumentID", patient.id + "-VAX", "DocumentStatus", "2"),
                "PdfData", java.util.Base64.getEncoder().encodeToString(pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))));
    }

    private static PortalServer.Reply walletExport(PortalData.Org org, PortalData.Patient patient, Covid c, Map<?, ?> request) {
        boolean vaccines = org.id.equals(request.get("VaccineOrganizationID"));
        boolean tests = org.id.equals(request.get("TestResultsOrganizationID"));
        if (!vaccines && !tests || vaccines && c.doses.isEmpty() || tests && c.tests.isEmpty()) {
            return new PortalServer.Reply(400, "text/plain", "Nothing to export");
        }
        return PortalServer.json(PortalServer.obj("HealthCard", healthCard(org, patient, c, vaccines, tests)));
    }

    /** A QR code of the health card of each chosen kind of record, drawn as a PNG with zxing and javax.imageio. */
    private static PortalServer.Reply barcodes(PortalData.Org org, PortalData.Patient patient, Covid c, Map<?, ?> request) {
        boolean vaccines = org.id.equals(request.get("VaccineOrganizationID"));
        boolean tests = org.id.equals(request.get("TestResultsOrganizationID"));
        if (!vaccines && !tests || vaccines && c.doses.isEmpty() || tests && c.tests.isEmpty()) {
            return new PortalServer.Reply(400, "text/plain", "Nothing to encode");
        }
        List<Object> barcodes = new ArrayList<>();
        if (Boolean.TRUE.equals(request.get("ShouldGenerateBarcodes"))) {
            if (vaccines) {
                barcodes.add(PortalServer.obj("Label", "COVID-19 vaccinations", "Image", qrCode(healthCard(org, patient, c, true, false))));
            }
            if (tests) {
                barcodes.add(PortalServer.obj("Label", "COVID-19 test results", "Image", qrCode(healthCard(org, patient, c, false, true))));
            }
        }
        return PortalServer.json(PortalServer.obj("Barcodes", barcodes));
    }

    private static String qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 4));
            int scale = 4;
            BufferedImage image = new BufferedImage(matrix.getWidth() * scale, matrix.getHeight() * scale, BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x / scale, y / scale) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalArgumentException("Cannot draw the QR code: " + e.getMessage(), e);
        }
    }

    /** The SMART Health Card (JSON) of the patient's chosen records. */
    private static String healthCard(PortalData.Org org, PortalData.Patient patient, Covid c, boolean vaccines, boolean tests) {
        List<Object> entries = new ArrayList<>();
        entries.add(PortalServer.obj("resource", PortalServer.obj("resourceType", "Patient", "name", patient.legalName)));
        for (int k = 0; vaccines && k < c.doses.size(); k++) {
            entries.add(PortalServer.obj("resource", PortalServer.obj("resourceType", "Immunization", "occurrenceDateTime", c.doses.get(k))));
        }
        for (int k = 0; tests && k < c.tests.size(); k++) {
            entries.add(PortalServer.obj("resource", PortalServer.obj("resourceType", "Observation", "code", c.tests.get(k).name,
                    "effectiveDateTime", c.tests.get(k).date, "valueCode", c.tests.get(k).result == 1 ? "detected" : "not-detected")));
        }
        return new Gson().toJson(PortalServer.obj("verifiableCredential", List.of(PortalServer.obj("issuer", org.name,
                "credentialSubject", PortalServer.obj("fhirBundle", PortalServer.obj("resourceType", "Bundle", "entry", entries))))));
    }
}
