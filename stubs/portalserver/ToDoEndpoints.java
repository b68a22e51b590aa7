package portalserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Portal stand-in: endpoints of the To Do area ({interconnect}_2019/{index}/ToDo/{method}, JSON POST). The patients'
 * tasks (due times relative to the server's start, in its time zone), the state of each task instance as the app
 * or the patient set it, the instances the patient viewed, the tasks the patient created and the to-do changes.
 * Only a patient whose access has ASSIGNEDTASKS has tasks; a task that is not the patient's is refused.
 */
public final class ToDoEndpoints implements PortalServer.Endpoints {
    private static final String SECURITY_POINT = "ASSIGNEDTASKS";
    private static final int STATUS_INCOMPLETE = 0, STATUS_COMPLETED = 1, DOC_GENERIC = 0, DOC_LINK = 26;
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Gson GSON = new Gson();

    /** A task with one instance: its patient, title, document type, due time (minutes from the start) and time-of-day group. */
    static final class ToDoTask {
        final String id, patientId, title, description, group;
        final int docType;
        final String instant;
        int status = STATUS_INCOMPLETE;
        boolean viewed;

        ToDoTask(String id, String patientId, String title, String description, int docType, LocalDateTime due, String group) {
            this.id = id;
            this.patientId = patientId;
            this.title = title;
            this.description = description;
            this.docType = docType;
            this.instant = due.format(FORMAT);
            this.group = group;
        }
    }

    private final LocalDateTime start = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
    final List<ToDoTask> tasks = new ArrayList<>(List.of(
            new ToDoTask("T101", "Z1001", "Check your peak flow", "Blow into the meter three times and note the best.",
                    DOC_GENERIC, start.plusHours(2), "Evening"),
            new ToDoTask("T102", "Z1001", "Read: using your inhaler", "The inhaler guide on MyBCH.",
                    DOC_LINK, start.plusHours(2), "Evening"),
            new ToDoTask("T103", "Z1001", "Log your symptoms", "Cough, wheeze and sleep since your visit.",
                    DOC_GENERIC, start.minusDays(1), "Morning"),
            new ToDoTask("T201", "Z1002", "Allergy shot follow-up", "Note any swelling at the shot site.",
                    DOC_GENERIC, start.plusDays(1), "Morning")));
    private int created;

    @Override
    public synchronized PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length != 3 || !path[1].equalsIgnoreCase("ToDo")) {
            return null;
        }
        if (account == null) {
            return PortalServer.UNAUTHORIZED;
        }
        PortalData.Access access = account.access(path[0]);
        if (access == null) {
            return new PortalServer.Reply(404, "text/plain", "No such patient");
        }
        if (!access.securityPoints.contains(SECURITY_POINT)) {
            return new PortalServer.Reply(403, "text/plain", "No access to To Do");
        }
        Map<?, ?> request = body == null || body.isEmpty() ? Map.of() : GSON.fromJson(body, Map.class);
        String patientId = access.patient.id;
        switch (path[2].toLowerCase()) {
            case "gettaskcategories":
                return categories(patientId);
            case "gettaskstates":
                return states(patientId, (List<?>) request.get("taskStatusResults"));
            case "updatetask":
                return update(patientId, request);
            case "gettasksettings":
                String zone = ZoneId.systemDefault().getId();
                return PortalServer.json(PortalServer.obj("TimeZoneSettings",
                        PortalServer.obj("NotificationTimeZoneTitle", zone, "ServerTimeZoneTitle", zone)));
            case "updatetaskinstancelogs":
                return logs(patientId, (List<?>) request.get("tasksJson"));
            case "createtask":
                return create(patientId, (Map<?, ?>) request.get("patientCreatedTask"));
            case "gettaskhistory":
                return history(patientId);
            default:
                return new PortalServer.Reply(404, "text/plain", "Not found");
        }
    }

    /** The patient's task of that id and instant, else null. */
    private ToDoTask find(String patientId, Object taskId, Object instant) {
        for (ToDoTask t : tasks) {
            if (t.patientId.equals(patientId) && t.id.equals(taskId) && t.instant.equals(instant)) {
                return t;
            }
        }
        return null;
    }

    private static PortalServer.Reply refused(Object taskId) {
        return new PortalServer.Reply(404, "text/plain", "No such task " + taskId);
    }

    private PortalServer.Reply categories(String patientId) {
        List<Object> list = new ArrayList<>();
        for (ToDoTask t : tasks) {
            if (t.patientId.equals(patientId)) {
                Map<String, Object> instance = PortalServer.obj("TaskInstant", t.instant, "DueTime", t.instant,
                        "Bucket", PortalServer.obj("ID", t.group.toUpperCase(), "Name", t.group), "IsActionable", true, "GroupID", t.group);
                list.add(PortalServer.obj("TaskID", t.id, "Title", t.title, "TaskDescription", t.description,
                        "DocType", PortalServer.obj("Value", t.docType), "StartInstant", t.instant, "Occurrences", 1,
                        "TaskInstances", List.of(instance)));
            }
        }
        return PortalServer.json(PortalServer.obj("Tasks", list));
    }

    private PortalServer.Reply states(String patientId, List<?> asked) {
        List<Object> states = new ArrayList<>();
        for (Object item : asked) {
            Map<?, ?> state = (Map<?, ?>) item;
            ToDoTask t = find(patientId, state.get("TaskID"), state.get("TaskInstant"));
            if (t == null) {
                return refused(state.get("TaskID"));
            }
            states.add(PortalServer.obj("Success", true, "TaskID", t.id, "TaskInstant", t.instant, "Status", t.status));
        }
        return PortalServer.json(PortalServer.obj("TaskStates", states));
    }

    private PortalServer.Reply update(String patientId, Map<?, ?> request) {
        ToDoTask t = find(patientId, request.get("taskId"), request.get("scheduleId"));
        if (t == null) {
            return refused(request.get("taskId"));
        }
        t.status = Boolean.TRUE.equals(request.get("value")) ? STATUS_COMPLETED : STATUS_INCOMPLETE;
        return PortalServer.json(PortalServer.obj("Success", true));
    }

    private PortalServer.Reply logs(String patientId, List<?> entries) {
        List<ToDoTask> viewed = new ArrayList<>();
        for (Object item : entries) {
            Map<?, ?> entry = (Map<?, ?>) item;
            ToDoTask t = find(patientId, entry.get("TaskID"), entry.get("TaskInstant"));
            if (t == null) {
                return refused(entry.get("TaskID"));
            }
            viewed.add(t);
        }
        for (ToDoTask t : viewed) {
            t.viewed = true;
        }
        return PortalServer.json(PortalServer.obj("Success", true));
    }

    /** A task the patient made: due at its StartInstant (else now), in no time-of-day group. */
    private PortalServer.Reply create(String patientId, Map<?, ?> task) {
        if (task == null || task.get("Title") == null || String.valueOf(task.get("Title")).isBlank()) {
            return new PortalServer.Reply(400, "text/plain", "A task needs a title");
        }
        Object due = task.get("StartInstant");
        LocalDateTime dueTime = due == null ? LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS) : LocalDateTime.parse(String.valueOf(due), FORMAT);
        created++;
        tasks.add(new ToDoTask("P" + created, patientId, String.valueOf(task.get("Title")),
                task.get("TaskDescription") == null ? "" : String.valueOf(task.get("TaskDescription")), DOC_GENERIC, dueTime, "Anytime"));
        return PortalServer.json(PortalServer.obj("Success", true));
    }

    /** The to-do changes: the patient's tasks added by the care team, on the day of the earliest one. */
    private PortalServer.Reply history(String patientId) {
        List<String> added = new ArrayList<>();
        String first = null;
        for (ToDoTask t : tasks) {
            if (t.patientId.equals(patientId) && !t.id.startsWith("P")) {
                added.add(t.title);
                first = first == null || t.instant.compareTo(first) < 0 ? t.instant : first;
            }
        }
        List<Object> changes = new ArrayList<>();
        if (!added.isEmpty()) {
            changes.add(PortalServer.obj("ChangeID", "C-" + patientId, "ChangeInstant", first, "ChangeDAT", first.substring(0, 10),
                    "ViewedByUser", false, "ChangeReason", List.of("Your care team added " + added.size() + " tasks: " + String.join(", ", added) + "."),
                    "ChangeActions", List.of()));
        }
        return PortalServer.json(PortalServer.obj("Changes", changes));
    }

    /** The state the patient's task instance has (0 incomplete, 1 completed), or -1 for no such task. */
    public synchronized int status(String patientId, String taskId) {
        for (ToDoTask t : tasks) {
            if (t.patientId.equals(patientId) && t.id.equals(taskId)) {
                return t.status;
            }
        }
        return -1;
    }

    /** Whether the patient viewed the task (the app logged it). */
    public synchronized boolean viewed(String patientId, String taskId) {
        for (ToDoTask t : tasks) {
            if (t.patientId.equals(patientId) && t.id.equals(taskId)) {
                return t.viewed;
            }
        }
        return false;
    }

    /** The instant of the patient's task, as the app names it in a deep link, or null. */
    public synchronized String instant(String patientId, String taskId) {
        for (ToDoTask t : tasks) {
            if (t.patientId.equals(patientId) && t.id.equals(taskId)) {
                return t.instant;
            }
        }
        return null;
    }
}
