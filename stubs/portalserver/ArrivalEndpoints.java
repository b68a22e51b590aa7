package portalserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Portal stand-in: endpoints of the arrival area. The patients' upcoming appointments (times relative to now, each at
 * a department with its location and arrival radius, with what its details show), one appointment looked up by its
 * CSN (plain or as this server encrypts it), the appointment arrival events the app reports, and the check-in of a
 * patient who arrived. A video visit links to its page in the web area ({@link WebEndpoints}), which also finishes a
 * visit's eCheck-In.
 */
public final class ArrivalEndpoints implements PortalServer.Endpoints {
    /** Either security point lets a patient see their appointments and their details. */
    private static final List<String> APPOINTMENT_POINTS = List.of("APPTREVIEW", "APPTDETAILS");
    private static final Gson GSON = new Gson();
    /** The web area, which serves the video visits' pages (set by it). */
    WebEndpoints web;

    /** An appointment: minutes from the server's start, visit, department name, latitude, longitude, radius (m). */
    static final class Appointment {
        final String csn, patientId, visitType, department;
        final long minutesFromNow;
        final double latitude, longitude;
        final int radius;
        int arrivalStatus;
        /** What the details show: cancelled, a video visit, eCheck-In status (0: not offered), confirm status (null: none). */
        boolean canceled, video, waitListOffer, additionalSteps;
        int echeckInStatus;
        String confirmStatus;
        final List<String> questionnaires = new ArrayList<>();

        Appointment(String csn, String patientId, long minutesFromNow, String visitType, String department,
                    double latitude, double longitude, int radius) {
            this.csn = csn;
            this.patientId = patientId;
            this.minutesFromNow = minutesFromNow;
            this.visitType = visitType;
            this.department = department;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        Appointment canceled() {
            canceled = true;
            return this;
        }

        Appointment video() {
            video = true;
            return this;
        }

        Appointment waitListOffer() {
            waitListOffer = true;
            return this;
        }

        Appointment confirmed() {
            confirmStatus = "1";
            return this;
        }

        /** eCheck-In open (not started), with the questionnaires it asks for and additional steps after it. */
        Appointment echeckIn(String... questionnaireNames) {
            echeckInStatus = 3;
            additionalSteps = true;
            questionnaires.addAll(List.of(questionnaireNames));
            return this;
        }
    }

    private final OffsetDateTime start = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
    final List<Appointment> appointments = new ArrayList<>(List.of(
            new Appointment("4001", "Z1003", 10, "Follow-up", "Longwood Cardiology", 42.3370, -71.1057, 150),
            new Appointment("4002", "Z1003", 3 * 24 * 60, "Check-up", "Waltham Pediatrics", 42.3893, -71.2422, 200).confirmed().echeckIn(),
            new Appointment("4003", "Z1002", 60, "Allergy shot", "Lexington Allergy", 42.4473, -71.2272, 100),
            new Appointment("4004", "Z1003", 5, "Video visit", "Longwood Cardiology", 42.3370, -71.1057, 150).video(),
            new Appointment("4005", "Z1003", 5 * 24 * 60, "Physical therapy", "Waltham Pediatrics", 42.3893, -71.2422, 200)
                    .canceled().echeckIn(),
            new Appointment("4006", "Z1003", 7 * 24 * 60, "Sports physical", "Lexington Allergy", 42.4473, -71.2272, 100)
                    .echeckIn("Health history"),
            new Appointment("4007", "Z1003", 21 * 24 * 60, "Dermatology", "Longwood Cardiology", 42.3370, -71.1057, 150)
                    .waitListOffer()));
    /** This server's key for the encrypted CSNs it hands out (new each start). */
    private final byte[] csnKey = new SecureRandom().generateSeed(16);
    /** The arrival events reported, by patient id: each as the app sent it. */
    final Map<String, List<Map<?, ?>>> events = new LinkedHashMap<>();

    @Override
    public synchronized PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length == 2 && path[1].equalsIgnoreCase("GetFutureAppointments")) {
            if (account == null) {
                return PortalServer.UNAUTHORIZED;
            }
            PortalData.Access access = account.access(path[0]);
            return access == null ? new PortalServer.Reply(404, "text/plain", "No such patient") : futureAppointments(access, org, account, ex);
        }
        if (path.length >= 4 && path.length <= 5 && path[1].equalsIgnoreCase("GetAppointmentDetails")) {
            if (account == null) {
                return PortalServer.UNAUTHORIZED;
            }
            PortalData.Access access = account.access(path[0]);
            if (access == null) {
                return new PortalServer.Reply(404, "text/plain", "No such patient");
            }
            // {index}/GetAppointmentDetails/{csn}/{1: encrypted}[/{OrgID}]: the appointments are the organization's own
            Appointment appointment = "1".equals(path[3]) ? findEncrypted(path[2]) : find(path[2]);
            if (appointment == null || !appointment.patientId.equals(access.patient.id) || !hasAny(access, APPOINTMENT_POINTS)
                    || (path.length == 5 && !path[4].equalsIgnoreCase(org.id))) {
                return new PortalServer.Reply(404, "text/plain", "No such appointment");
            }
            return PortalServer.xml("<GetAppointmentDetailsResponse>" + appointmentXml(appointment, access, org, account, ex)
                    + "</GetAppointmentDetailsResponse>");
        }
        if (path.length == 1 && path[0].equalsIgnoreCase("SubmitAppointmentArrivalEvents")) {
            if (account == null) {
                return PortalServer.UNAUTHORIZED;
            }
            return submitEvents(account, body);
        }
        if (path.length == 4 && path[1].equalsIgnoreCase("CheckInAppointment")) {
            return account == null ? PortalServer.UNAUTHORIZED : checkIn(account.access(path[0]), path[2]);
        }
        return null;
    }

    /**
     * Checks the patient in for their own visit: seated when it starts within the next half hour (or has started),
     * otherwise signed in with a few more steps, eCheck-In among them where the patient's access offers it.
     */
    private PortalServer.Reply checkIn(PortalData.Access access, String csn) {
        Appointment appointment = find(csn);
        if (access == null || appointment == null || !appointment.patientId.equals(access.patient.id)) {
            return new PortalServer.Reply(404, "text/plain", "No such appointment " + csn);
        }
        boolean seated = !start.plusMinutes(appointment.minutesFromNow).isAfter(OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(30));
        return PortalServer.xml("<CheckInAppointmentResponse>" + PortalServer.element("ArrivalStatus", seated ? "SitDown" : "SignedIn")
                + PortalServer.element("IsECheckInEligible", String.valueOf(!seated && access.securityPoints.contains("ECHECKIN")))
                + "</CheckInAppointmentResponse>");
    }

    private static boolean hasAny(PortalData.Access access, List<String> points) {
        for (String point : points) {
            if (access.securityPoints.contains(point)) {
                return true;
            }
        }
        return false;
    }

    /** The appointment as GetFutureAppointments and GetAppointmentDetails send it to the access's account. */
    private String appointmentXml(Appointment a, PortalData.Access access, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        StringBuilder b = new StringBuilder("<Appointment>").append(PortalServer.element("CSN", a.csn))
                .append(PortalServer.element("DateTime", start.plusMinutes(a.minutesFromNow).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)))
                .append(PortalServer.element("VisitType", a.visitType))
                .append(PortalServer.element("ArrivalStatus", String.valueOf(a.arrivalStatus)))
                .append(PortalServer.element("IsCanceled", String.valueOf(a.canceled)))
                .append(PortalServer.element("CanAddToWaitlist", String.valueOf(a.waitListOffer)));
        if (a.video) {
            // joinable from 15 minutes before the visit
            boolean canJoin = Duration.between(OffsetDateTime.now(ZoneOffset.UTC), start.plusMinutes(a.minutesFromNow)).toMinutes() <= 15;
            b.append(PortalServer.element("IsTelemedicine", "true")).append(PortalServer.element("TelehealthMode", "2"))
                    .append(PortalServer.element("CanJoinVideoVisit", String.valueOf(canJoin)))
                    .append(PortalServer.element("CannotJoinReason", canJoin ? "0" : "1"))
                    .append(PortalServer.element("TelemedicineUrl", web.pageUrl(ex, org, account, access.patient, "VideoVisit", "csn=" + a.csn)));
        }
        if (a.echeckInStatus != 0) {
            b.append(PortalServer.element("ECheckInStatus", String.valueOf(a.echeckInStatus)))
                    .append(PortalServer.element("AreAdditionalStepsRequired", String.valueOf(a.additionalSteps)));
        }
        if (a.confirmStatus != null) {
            b.append(PortalServer.element("ConfirmStatus", a.confirmStatus));
        }
        if (!a.questionnaires.isEmpty()) {
            b.append("<Questionnaires>");
            for (int k = 0; k < a.questionnaires.size(); k++) {
                b.append("<Questionnaire>").append(PortalServer.element("ID", a.csn + "-Q" + (k + 1)))
                        .append(PortalServer.element("Name", a.questionnaires.get(k))).append("</Questionnaire>");
            }
            b.append("</Questionnaires>");
        }
        return b.append("<Provider>").append(PortalServer.element("ID", "P" + a.csn))
                .append(PortalServer.element("Name", a.department + " clinician")).append("</Provider>")
                .append("<PrimaryDepartment>").append(PortalServer.element("Name", a.department))
                .append(PortalServer.element("Latitude", String.valueOf(a.latitude)))
                .append(PortalServer.element("Longitude", String.valueOf(a.longitude)))
                .append(PortalServer.element("Scale", String.valueOf(a.radius)))
                .append("</PrimaryDepartment></Appointment>").toString();
    }

    private PortalServer.Reply futureAppointments(PortalData.Access access, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        StringBuilder b = new StringBuilder("<GetFutureAppointmentsResponse><Appointments>");
        if (hasAny(access, APPOINTMENT_POINTS)) {
            for (Appointment a : appointments) {
                if (a.patientId.equals(access.patient.id)) {
                    b.append(appointmentXml(a, access, org, account, ex));
                }
            }
        }
        return PortalServer.xml(b.append("</Appointments></GetFutureAppointmentsResponse>").toString());
    }

    /** Keeps each event of {"Events": [...]} whose CSN is an appointment of a patient the account may watch. */
    private PortalServer.Reply submitEvents(PortalData.Account account, String body) {
        Map<?, ?> request = body == null ? null : GSON.fromJson(body, Map.class);
        Object list = request == null ? null : request.get("Events");
        if (!(list instanceof List)) {
            return new PortalServer.Reply(400, "text/plain", "No events");
        }
        List<Map<?, ?>> accepted = new ArrayList<>();
        for (Object item : (List<?>) list) {
            Map<?, ?> event = item instanceof Map ? (Map<?, ?>) item : Collections.emptyMap();
            Appointment appointment = find(String.valueOf(event.get("CSN")));
            Object index = event.get("PatientIndex");
            PortalData.Access access = index instanceof Number ? account.access(String.valueOf(((Number) index).intValue())) : null;
            if (appointment == null || access == null || !access.patient.id.equals(appointment.patientId)) {
                return new PortalServer.Reply(400, "text/plain", "Unknown appointment " + event.get("CSN"));
            }
            accepted.add(event);
        }
        for (Map<?, ?> event : accepted) {
            events.computeIfAbsent(find(String.valueOf(event.get("CSN"))).patientId, k -> new ArrayList<>()).add(event);
        }
        return PortalServer.json(PortalServer.obj("Success", true));
    }

    /** The event types (ArrivalEventType values) reported for the patient, in order. */
    public synchronized List<Integer> eventTypes(String patientId) {
        List<Integer> types = new ArrayList<>();
        for (Map<?, ?> event : events.getOrDefault(patientId, List.of())) {
            types.add(((Number) event.get("ArrivalEventType")).intValue());
        }
        return types;
    }

    /** The CSN as this server encrypts it for the app (what alerts, links and scheduling hand on). */
    public String encryptedCsn(String csn) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(csnKey, "HmacSHA256"));
            StringBuilder hex = new StringBuilder("E");
            for (byte x : mac.doFinal(csn.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The patient's visit of the CSN (as this server encrypts it, if encrypted), else null. */
    Appointment visit(PortalData.Patient patient, String csn, boolean encrypted) {
        Appointment appointment = encrypted ? findEncrypted(csn) : find(csn);
        return appointment != null && appointment.patientId.equals(patient.id) ? appointment : null;
    }

    private Appointment findEncrypted(String encrypted) {
        for (Appointment a : appointments) {
            if (encryptedCsn(a.csn).equals(encrypted)) {
                return a;
            }
        }
        return null;
    }

    private Appointment find(String csn) {
        for (Appointment a : appointments) {
            if (a.csn.equals(csn)) {
                return a;
            }
        }
        return null;
    }
}
