/*
 * Records one user action (type, action, description, success flag and the moment it was built)
 * and turns it into a single tagged string for the audit log; an item is immutable once
 * constructed.
 */
package epic.mychart.android.library.general;

import java.util.Date;

import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;

/**
 * One entry of the {@link AuditLog}: what the user did, when.
 */
public class AuditLogItem {
    public enum LogType {
        ProxyEnter, ProxyExit, SwitchContext, DrivingDirections, DocumentViewed, DocumentDownloaded
    }

    public enum CommandActionType {
        Get
    }

    private final LogType type;
    private final CommandActionType action;
    private final String description;
    private final boolean success;
    /**
     * Set when the item is constructed, not when it is serialized, so the timestamp reflects when
     * the action was logged.
     */
    private final Date time = new Date();

    public AuditLogItem(LogType type, CommandActionType action, String description) {
        // Items built without a success flag count as successful.
        this(type, action, description, true);
    }

    public AuditLogItem(LogType type, CommandActionType action, String description, boolean success) {
        this.type = type;
        this.action = action;
        this.description = description;
        this.success = success;
    }

    public String toXml() {
        // Concatenates JsonUtil's opening tag, one element per field in fixed order, and the
        // closing tag. type and action must be non-null because name() is called on both.
        return JsonUtil.openTag("AuditLogItem")
                + JsonUtil.element("Type", type.name())
                + JsonUtil.element("Action", action.name())
                + JsonUtil.element("Description", description)
                + JsonUtil.element("Success", String.valueOf(success))
                + JsonUtil.element("TimeStamp", DateUtil.formatDate(null, time, DateUtil.DateFormatType.SERVER))
                + JsonUtil.closeTag("AuditLogItem");
    }
}
