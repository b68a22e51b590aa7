package epic.mychart.android.library.general;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds audit items until they are sent to the logAudit web method. addItem flushes at once, so
 * the list is empty again after every addItem call.
 */
public class AuditLog {
	/**
	 * @return the request body for the logged items.
	 */
	private String buildAuditXml() {
		// The body has the root tag, then a Logs wrapper holding each item's XML in list order,
		// then a TimeStamp.
		StringBuilder result = new StringBuilder(JsonUtil.openRootTag("AuditLog", CustomAsyncTask.Namespace.MyChart_2010_Service));
		result.append(JsonUtil.openTag("Logs"));
		for (AuditLogItem item : items)
			result.append(item.toXml());
		result.append(JsonUtil.closeTag("Logs"));
		// The timestamp is the time the body is built, not the time any item was added.
		result.append(JsonUtil.element("TimeStamp", DateUtil.formatDate(null, new Date(), DateUtil.DateFormatType.SERVER)));
		result.append(JsonUtil.closeTag("AuditLog"));
		return result.toString();
	}
	/**
	 * Adds an item to the audit log and sends the log.
	 * @param item The item to be added.
	 */
	public void addItem(AuditLogItem item){
		items.add(item);
		flush();
	}

	/**
	 * Returns the current list of audit items and clears the log.
	 * @return The audit items.
	 */
	public List<AuditLogItem> drainItems() {
		// The copy is taken before clearing, so the caller's list keeps the items.
		ArrayList<AuditLogItem> theItems = new ArrayList<>(items);
		items.clear();
		return theItems;
	}

	/**
	 * Sends audit information to the server.
	 */
	public void flush() {
		// An empty log sends no request.
		if(size() > 0) {
			String body = buildAuditXml();
			CustomAsyncTask<Void> task = new CustomAsyncTask<>(null);
			task.setShowProgress(false);
			task.callWebService("logAudit", body);
			// The body is already a string, so clearing here does not change what is sent. Sent
			// items are not kept afterwards.
			items.clear();
		}
	}

	/**
	 * @return The number of items in this audit log.
	 */
	public int size() {
		return items.size();
	}

	/* Keep a running list of things to audit as they happen.  Tell the server about them through a call to the logAudit
	 * web method.
	 */
	private final ArrayList<AuditLogItem> items = new ArrayList<>();

}
