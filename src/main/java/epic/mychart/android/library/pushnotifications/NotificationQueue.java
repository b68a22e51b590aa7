package epic.mychart.android.library.pushnotifications;

import java.util.LinkedList;

/**
 * The organizations of push notifications that wait for the user to log in to that organization.
 */
public class NotificationQueue {
    private static final NotificationQueue instance = new NotificationQueue();
    private final LinkedList<String> orgIds = new LinkedList<>();

    public static NotificationQueue getInstance() {
        return instance;
    }

    public synchronized void enqueue(String orgId) {
        orgIds.remove(orgId);
        orgIds.addLast(orgId);
    }

    public void add(String orgId) {
        enqueue(orgId);
    }
}
