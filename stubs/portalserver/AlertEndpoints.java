package portalserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: endpoints of the alert area, as CustomAsyncTask calls them ({url}/[patientIndex/]method[/param...]):
 * <ul>
 * <li>GET {p}/GetAlerts: the GetAlertsResponse XML of the account's patient at index p, from the alerts below;</li>
 * <li>POST saveDevice (SaveDeviceRequest XML): keeps the account's device (push token and status); refused (403)
 * where the organization does not offer push notifications, and (400) for a device without an id, or with push on
 * but no token;</li>
 * <li>GET devices: the account's saved devices (GetDevicesResponse XML);</li>
 * <li>GET {p}/AddDesiredAlert/{deviceId}/{type}: records the alert type the device wants pushed for patient p;
 * refused for a device never saved;</li>
 * <li>POST {interconnect}_2019/pushnotification/pushnotificationDetails (JSON PushNotificationID): the deep link of a
 * push notification sent about one of the account's patients (epichttp://{feature}?orgid=..., FocusWPR: the patient);
 * 404 for any other id.</li>
 * </ul>
 */
final class AlertEndpoints implements PortalServer.Endpoints {
    /** Per patient id: its alerts as {Type, Count, option name, option value, ...}. */
    private static final Map<String, List<String[]>> ALERTS = new HashMap<>();

    static {
        ALERTS.put("Z1001", List.of(new String[]{"NewInpatientLab", "2", "Name", "CBC", "Date", "2026-12-10T08:30:00"},
                new String[]{"TodoTasks", "3"}, new String[]{"HealthReminders", "1", "Name", "Flu shot"},
                new String[]{"RxRefillReady", "1"}, new String[]{"ResearchStudies", "2"}));
        ALERTS.put("Z1002", List.of(new String[]{"TodoTasks", "1"}, new String[]{"RxRefillDue", "2", "NumberOfDay", "5"},
                new String[]{"FastPassOfferExpired", "1"}, new String[]{"TodoChangeTasks", "1"},
                new String[]{"HealthReminders", "3", "Name", "Flu shot"}, new String[]{"ResearchStudies", "1"}));
        ALERTS.put("Z1003", List.of(new String[]{"TodoChangeTasks", "1"}, new String[]{"RxRefillDelivered", "1"},
                new String[]{"NewInpatientLab", "1", "Name", "CBC", "Date", "2026-12-10T08:30:00"},
                new String[]{"NewInpatientLab", "2", "Date", "2026-12-10T08:30:00"},
                new String[]{"RxRefillDue", "1", "Name", "Amoxicillin", "NumberOfDay", "3"}, new String[]{"RxRefillDue", "1", "NumberOfDay", "3"},
                new String[]{"RxRefillDue", "4", "NumberOfDay", "3"},
                new String[]{"BillingBalanceDue", "1", "AmountDue", "$20.00", "Account", "A7", "IsOverdue", "Y"},
                new String[]{"BillingBalanceDue", "2", "AmountDue", "$20.00", "Account", "A7"}, new String[]{"BillingBalanceDue", "1", "Account", "A7"},
                new String[]{"TodoTasks", "0"}));
    }

    /** The 2016 available-features bit of push notifications. */
    private static final long PUSH_NOTIFICATIONS_2016 = 0x1;
    /** The push notifications sent, by id: {patient id, feature the notification is about}. */
    private static final Map<String, String[]> NOTIFICATIONS = Map.of("PN-Z1001-1", new String[]{"Z1001", "testresults"},
            "PN-Z1002-1", new String[]{"Z1002", "testresults"}, "PN-Z1003-1", new String[]{"Z1003", "messages"});

    /** Per account: its devices by id, each as element name → value of its last SaveDeviceRequest. */
    private final Map<PortalData.Account, Map<String, Map<String, String>>> devices = new HashMap<>();
    /** Per account: "patientId deviceId type" of each desired alert it added. */
    final Map<PortalData.Account, List<String>> desiredAlerts = new HashMap<>();

    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length == 2 && path[0].equalsIgnoreCase("pushnotification") && path[1].equalsIgnoreCase("pushnotificationDetails")) {
            return account == null ? PortalServer.UNAUTHORIZED : pushNotificationDetails(String.valueOf(new com.google.gson.Gson().fromJson(body, Map.class).get("PushNotificationID")), org, account);
        }
        int patientIndex = path.length > 1 && path[0].matches("\\d+") ? Integer.parseInt(path[0]) : -1;
        String method = path[patientIndex < 0 ? 0 : 1].toLowerCase();
        if (!List.of("getalerts", "savedevice", "devices", "adddesiredalert").contains(method)) {
            return null;
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        PortalData.Access access = patientIndex >= 0 && patientIndex < account.accesses.size() ? account.accesses.get(patientIndex) : null;
        Map<String, Map<String, String>> saved = devices.computeIfAbsent(account, a -> new LinkedHashMap<>());
        switch (method) {
            case "getalerts":
                return access == null ? notFound() : PortalServer.xml(alerts(access.patient.id));
            case "savedevice":
                if ((org.available[2016 - 2011] & PUSH_NOTIFICATIONS_2016) == 0) {
                    return new PortalServer.Reply(403, "text/plain", "Push notifications are not offered");
                }
                Map<String, String> device = elements(body);
                String id = device.get("DeviceID");
                if (id == null || id.isEmpty() || ("ON".equals(device.get("PnStatus")) && device.getOrDefault("PushToken", "").isEmpty())) {
                    return new PortalServer.Reply(400, "text/plain", "Bad device");
                }
                saved.put(id, device);
                return PortalServer.xml("<SaveDeviceResponse>" + PortalServer.element("Success", "true") + "</SaveDeviceResponse>");
            case "devices":
                StringBuilder b = new StringBuilder("<GetDevicesResponse><Devices>");
                for (Map<String, String> d : saved.values()) {
                    b.append("<Device>");
                    for (String key : new String[]{"DeviceID", "Name", "Description", "PushToken", "PnStatus"}) {
                        b.append(PortalServer.element(key, d.getOrDefault(key, "")));
                    }
                    b.append("</Device>");
                }
                return PortalServer.xml(b.append("</Devices></GetDevicesResponse>").toString());
            default: // adddesiredalert
                if (access == null || path.length < 4 || !saved.containsKey(path[2])) {
                    return notFound();
                }
                desiredAlerts.computeIfAbsent(account, a -> new ArrayList<>()).add(access.patient.id + " " + path[2] + " " + path[3]);
                return PortalServer.xml(PortalServer.element("boolean", "true"));
        }
    }

    private static PortalServer.Reply pushNotificationDetails(String id, PortalData.Org org, PortalData.Account account) {
        String[] sent = NOTIFICATIONS.get(id);
        for (PortalData.Access access : account.accesses) {
            if (sent != null && access.patient.id.equals(sent[0])) {
                return PortalServer.json(PortalServer.obj("PushNotification", PortalServer.obj("PushNotificationID", id,
                        "DeepLinkURL", "epichttp://" + sent[1] + "?orgid=" + org.id, "FocusWPR", access.patient.id)));
            }
        }
        return notFound();
    }

    private static PortalServer.Reply notFound() {
        return new PortalServer.Reply(404, "text/plain", "Not found");
    }

    private static String alerts(String patientId) {
        StringBuilder b = new StringBuilder("<GetAlertsResponse xmlns=\"urn:Epic-com:MyChartMobile.2010.Services\"><Alerts>");
        for (String[] alert : ALERTS.getOrDefault(patientId, List.of())) {
            b.append("<Alert>").append(PortalServer.element("Type", alert[0])).append(PortalServer.element("Count", alert[1])).append("<Options>");
            for (int k = 2; k + 1 < alert.length; k += 2) {
                b.append(PortalServer.element(alert[k], alert[k + 1]));
            }
            b.append("</Options></Alert>");
        }
        return b.append("</Alerts></GetAlertsResponse>").toString();
    }

    /** The leaf elements of an XML request body, by name (namespace prefixes dropped). */
    private static Map<String, String> elements(String body) {
        Map<String, String> values = new HashMap<>();
        Matcher m = Pattern.compile("<(?:\\w+:)?(\\w+)(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?\\1>").matcher(body == null ? "" : body);
        while (m.find()) {
            values.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return values;
    }
}
