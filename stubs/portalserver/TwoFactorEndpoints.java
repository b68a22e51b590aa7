package portalserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Portal stand-in: the two-factor area, standing in for the server's two-step verification (the codes it mails or
 * texts). A password login of an account with two-factor on, from a device it does not trust, gets a pending ticket
 * (TwoFactorStatus 6, must choose a destination; 1, code sent, when the account has only an email or only a phone,
 * whose code is sent with the login; 8, enrollment required, when it has neither) that reaches nothing but
 * twoFactor/... until a code is verified. With a ticket:
 * <ul>
 * <li>POST twoFactor/information (IsLoginWorkflow): the account's destinations (masked too) and opt-in status;</li>
 * <li>POST twoFactor/sendCode (DeliveryMethod "Email"/"SMS", Destination: a new address to enroll): a new code for
 * this login, sent to the account's address of that method (or the new one);</li>
 * <li>POST twoFactor/validateCode (Code, TrustDevice, Workflow): the code last sent for this login, once; on success
 * the ticket is no longer pending, the enrolled address is kept, the device is trusted if asked (login only), and
 * the OPT_IN / OPT_OUT workflows turn two-factor on or off. A code it did not send is refused.</li>
 * </ul>
 */
public final class TwoFactorEndpoints implements PortalServer.Endpoints {
    private static final int STATUS_CODE_SENT = 1, STATUS_NOT_REQUIRED = 2, STATUS_MUST_CHOOSE_DESTINATION = 6, STATUS_ENROLLMENT_REQUIRED = 8;
    private static final Gson GSON = new Gson();

    /** A code sent for one login: to which method and address. */
    private static final class Code {
        final String value, method, destination;

        Code(String value, String method, String destination) {
            this.value = value;
            this.method = method;
            this.destination = destination;
        }
    }

    private final SecureRandom random = new SecureRandom();
    /** Pending tickets: the device each login came from. */
    private final Map<String, String> pending = new HashMap<>();
    /** The code last sent, by ticket; and by username, what the patient last received. */
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> received = new HashMap<>();
    /** Trusted devices, as "username/deviceId". */
    private final Set<String> trusted = new HashSet<>();

    /**
     * A new login's TwoFactorStatus: pending for a password login of a two-factor account on a device it does not
     * trust (token logins come from a device already set up); a single destination gets its code now.
     */
    synchronized int onLogin(String ticket, PortalData.Account account, Map<?, ?> request) {
        Object deviceId = request.get("DeviceID");
        if (!account.twoFactor || !request.containsKey("Password") || trusted.contains(account.username + "/" + deviceId)) {
            return STATUS_NOT_REQUIRED;
        }
        pending.put(ticket, String.valueOf(deviceId));
        if (account.email == null ^ account.phone == null) {
            sendCode(ticket, account, account.email != null ? "Email" : "SMS", null);
            return STATUS_CODE_SENT;
        }
        return account.email == null ? STATUS_ENROLLMENT_REQUIRED : STATUS_MUST_CHOOSE_DESTINATION;
    }

    /** Whether the request's ticket still waits for its code. */
    synchronized boolean isPending(HttpExchange ex) {
        return pending.containsKey(ticket(ex));
    }

    @Override
    public synchronized PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length != 2 || !path[0].equalsIgnoreCase("twoFactor")) {
            return null;
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        Map<?, ?> request = body.isEmpty() ? new HashMap<>() : GSON.fromJson(body, Map.class);
        switch (path[1].toLowerCase()) {
            case "information":
                return PortalServer.json(information(account, Boolean.TRUE.equals(request.get("IsLoginWorkflow"))));
            case "sendcode":
                return sendCode(ticket(ex), account, String.valueOf(request.get("DeliveryMethod")), (String) request.get("Destination"));
            case "validatecode":
                return validateCode(ticket(ex), account, String.valueOf(request.get("Code")),
                        Boolean.TRUE.equals(request.get("TrustDevice")), String.valueOf(request.get("Workflow")));
            default:
                return new PortalServer.Reply(404, "text/plain", "Not found");
        }
    }

    private static Map<String, Object> information(PortalData.Account account, boolean loginWorkflow) {
        List<String> methods = new ArrayList<>();
        if (account.email != null) {
            methods.add("Email");
        }
        if (account.phone != null) {
            methods.add("SMS");
        }
        return PortalServer.obj("UserDeliveryMethods", methods, "SystemDeliveryMethods", List.of("Email", "SMS"),
                "IsOptedIn", account.twoFactor, "AllowOptIn", true, "CanTrustDevice", loginWorkflow,
                "Email", account.email, "Phone", account.phone,
                "MaskedEmail", account.email == null ? null : mask(account.email.substring(0, account.email.indexOf('@')), 1) + account.email.substring(account.email.indexOf('@')),
                "MaskedPhone", account.phone == null ? null : mask(account.phone, account.phone.length() - 4));
    }

    /** The text with all but its first (or, for a phone, its last) characters starred. */
    private static String mask(String text, int keep) {
        return keep == 1 ? text.charAt(0) + "*".repeat(text.length() - 1) : "*".repeat(keep) + text.substring(keep);
    }

    private PortalServer.Reply sendCode(String ticket, PortalData.Account account, String method, String destination) {
        String address = destination != null ? destination : method.equalsIgnoreCase("Email") ? account.email
                : method.equalsIgnoreCase("SMS") ? account.phone : null;
        if (address == null || address.isEmpty()) {
            return PortalServer.json(PortalServer.obj("Success", false, "ErrorMessage", "There is no such address to send a code to."));
        }
        Code code = new Code(String.format("%06d", random.nextInt(1_000_000)), method, destination);
        codes.put(ticket, code);
        received.put(account.username.toLowerCase(), code.value);
        return PortalServer.json(PortalServer.obj("Success", true));
    }

    private PortalServer.Reply validateCode(String ticket, PortalData.Account account, String value, boolean trustDevice, String workflow) {
        Code code = codes.get(ticket);
        if (code == null || !code.value.equals(value)) {
            return PortalServer.json(PortalServer.obj("Success", false, "ErrorMessage", "The code you entered is not the one we sent. Check it and try again."));
        }
        codes.remove(ticket);
        String deviceId = pending.remove(ticket);
        if (code.destination != null && code.method.equalsIgnoreCase("Email")) {
            account.email = code.destination;
        } else if (code.destination != null) {
            account.phone = code.destination;
        }
        if (trustDevice && deviceId != null) {
            trusted.add(account.username + "/" + deviceId);
        }
        if (workflow.equals("OPT_IN") || workflow.equals("OPT_OUT")) {
            account.twoFactor = workflow.equals("OPT_IN");
        }
        return PortalServer.json(PortalServer.obj("Success", true));
    }

    /** The ticket of the request's "Authorization: MyChart {ticket}" header. */
    private static String ticket(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String[] parts = header == null ? new String[]{""} : header.substring(header.indexOf(' ') + 1).trim().split(":");
        return parts.length == 3 ? parts[1] : parts[0];
    }

    /** The code the account's patient last received, as they would read it from the message; null if none. */
    public synchronized String receivedCode(String username) {
        return received.get(username.toLowerCase());
    }

    /** Forgets the devices the account trusts (as the patient would from the portal's security settings). */
    public synchronized void forgetTrustedDevices(String username) {
        trusted.removeIf(entry -> entry.startsWith(username + "/"));
    }
}
