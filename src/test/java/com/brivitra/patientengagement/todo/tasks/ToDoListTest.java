package com.brivitra.patientengagement.todo.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.utilities.DateUtil;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.utilities.Session;
import portalserver.ToDoEndpoints;

/** The patient's To-Do list from the portal stand-in: opened from home or a deep link, ticking tasks done. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server area read for task instants, completion status (1 done, 0 not done, as the tests
     * use it) and whether a task was logged as viewed.
     */
    private final ToDoEndpoints todo = Portal.server.area(ToDoEndpoints.class);
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each login starts from cleared session values.
        Session.clearValues();
        home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
    }

    /** Taps the home screen's To Do tile and returns the list's screen once its tasks are shown. */
    public static Activity openFromHome(Activity home, int rows) throws Exception {
        // rows is the exact number of task check boxes expected; any other count keeps the wait
        // going.
        return shown(Portal.start(Portal.openFeature(home, "To Do")), rows);
    }

    private static Activity shown(Activity activity, int rows) throws InterruptedException {
        // The supplier returns null until the box count equals rows exactly, so a partly filled
        // list is not mistaken for a loaded one.
        Portal.await(() -> tasks(activity).size() == rows ? activity : null);
        return activity;
    }

    static List<CheckBox> tasks(Activity activity) {
        List<CheckBox> found = new ArrayList<>();
        // The search starts at the decor view, so boxes anywhere in the window are found, in
        // depth-first tree order, which the ordered state lists below depend on.
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<CheckBox> found) {
        if (view instanceof CheckBox) {
            found.add((CheckBox) view);
        }
        // The ViewGroup test sits in the loop condition, so leaf views skip the loop while still
        // being checked as boxes above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Matches the label exactly. Returns null when no box has that name, which lets callers show
     * that a task is absent.
     */
    public static CheckBox task(Activity activity, String name) {
        for (CheckBox box : tasks(activity)) {
            if (box.getText().toString().equals(name)) {
                return box;
            }
        }
        return null;
    }

    private static List<String> states(Activity activity) {
        List<String> out = new ArrayList<>();
        for (CheckBox box : tasks(activity)) {
            // Yields, for example, "Check your peak flow [x]" once that task is ticked.
            out.add(box.getText() + (box.isChecked() ? " [x]" : " [ ]"));
        }
        return out;
    }

    /** The due time shown for the stand-in's task. */
    private String due(String taskId) {
        // The server instant has no zone, so it is placed in the device's default zone before
        // formatting, which lets it compare with the text a row displays.
        LocalDateTime instant = LocalDateTime.parse(todo.instant("Z1001", taskId));
        return DateUtil.formatDate(Date.from(instant.atZone(ZoneId.systemDefault()).toInstant()),
                DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES);
    }

    private Activity openDeepLink(String taskId, String instant) throws Exception {
        // The instant is URI-encoded because it travels as a query value. The activity that the
        // deep-link manager starts from home is then fetched and started.
        WPAPIDeepLinkManager.execute(home, "epichttp://todo?ltkid=" + taskId + "&ltkinst=" + Uri.encode(instant));
        return Portal.start(Portal.await(() -> shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void homeTileShowsTheTasksByGroupWithDueTimesAndStates() throws Exception {
        Activity list = openFromHome(home, 3);
        assertEquals(List.of("Log your symptoms [ ]", "Check your peak flow [ ]", "Read: using your inhaler [ ]"), states(list));
        // each group (time of day and date) heads its tasks; each task shows its due time under its name
        ViewGroup content = (ViewGroup) ((ViewGroup) task(list, "Log your symptoms").getParent()).getParent();
        // Under the rows' parent, group headers and task rows are interleaved: child 0 is a
        // header, 1 a row, 2 a header, 3 a row. Two headers plus three rows give the five
        // children.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Morning, "));
        // Child 1 of a row is its due-time text, and T103 is the row directly under the morning
        // header.
        assertEquals(due("T103"), ((TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(1)).getText().toString());
        assertTrue(((TextView) content.getChildAt(2)).getText().toString().startsWith("Evening, "));
        assertEquals(due("T101"), ((TextView) ((ViewGroup) content.getChildAt(3)).getChildAt(1)).getText().toString());
        assertEquals(5, content.getChildCount());
        // a linked task is done on its web page, not ticked here
        assertFalse(task(list, "Read: using your inhaler").isEnabled());
    }

    @Test
    public void taskTickedDoneIsRecordedAndShownDoneWhenOpenedAgain() throws Exception {
        Activity list = openFromHome(home, 3);
        task(list, "Check your peak flow").performClick();
        // Waits for the server to record T101 as done, because the list is reopened next and must
        // load the stored state.
        Portal.await(() -> todo.status("Z1001", "T101") == 1 ? true : null);
        assertEquals(1, todo.status("Z1001", "T101"));

        // The reopened list loads from the server, so the ticked box shows the change was stored
        // and not just kept in the old view.
        Activity again = openFromHome(home, 3);
        assertEquals(List.of("Log your symptoms [ ]", "Check your peak flow [x]", "Read: using your inhaler [ ]"), states(again));
        // and not done again
        task(again, "Check your peak flow").performClick();
        Portal.await(() -> todo.status("Z1001", "T101") == 0 ? true : null);
        assertEquals(0, todo.status("Z1001", "T101"));
        assertFalse(task(again, "Check your peak flow").isChecked());
    }

    @Test
    public void overdueAndChangesLinksOpenTheirViews() throws Exception {
        WPAPIDeepLinkManager.execute(home, "epichttp://todo?overdue=1");
        // The overdue link lists only overdue tasks, exactly one here.
        Activity overdue = shown(Portal.start(Portal.await(() -> shadowOf(home).getNextStartedActivity())), 1);
        assertEquals(List.of("Log your symptoms [ ]"), states(overdue));

        WPAPIDeepLinkManager.execute(home, "epichttp://todo?tab=changes");
        Activity changes = Portal.start(Portal.await(() -> shadowOf(home).getNextStartedActivity()));
        // The changes tab has no check boxes. The wait takes the first TextView under content and
        // returns its parent's second child once that parent has exactly two children.
        TextView reason = Portal.await(() -> {
            View content = changes.findViewById(android.R.id.content);
            TextView found = Portal.find(content, TextView.class);
            ViewGroup list = found == null ? null : (ViewGroup) found.getParent();
            return list != null && list.getChildCount() == 2 ? (TextView) list.getChildAt(1) : null;
        });
        assertEquals("Your care team added 3 tasks: Check your peak flow, Read: using your inhaler, Log your symptoms.", reason.getText().toString());
        assertTrue(tasks(changes).isEmpty());
    }

    @Test
    public void reminderOpensTheTaskAtItsInstant() throws Exception {
        String instant = todo.instant("Z1001", "T101");
        IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        // Schedules T101 at its server instant, and the alarm's trigger time must equal that
        // instant parsed to milliseconds.
        api.scheduleToDoReminder(Session.getPatientContext(), context, "T101", instant, 7, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(DateUtil.parseDate(instant).getTime(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent holds a VIEW intent whose data carries the same ltkid and
        // ltkinst parameters as a task deep link.
        Intent opened = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("T101", opened.getData().getQueryParameter("ltkid"));
        assertEquals(instant, opened.getData().getQueryParameter("ltkinst"));
    }

    @Test
    public void deepLinkOpensOnItsTaskAndLogsItViewed() throws Exception {
        Activity list = shown(openDeepLink("T103", todo.instant("Z1001", "T103")), 3);
        // The supplier returns null until the linked task's row is selected.
        View row = Portal.await(() -> {
            View parent = (View) task(list, "Log your symptoms").getParent();
            return parent.isSelected() ? parent : null;
        });
        assertTrue(row.isSelected());
        assertFalse(((View) task(list, "Check your peak flow").getParent()).isSelected());
        // Opening through the deep link also logs the task as viewed on the server.
        assertTrue(todo.viewed("Z1001", "T103"));
    }

    @Test
    public void deepLinkToAnotherPatientsTaskShowsTheError() throws Exception {
        // T201 is Sam's task, not the current patient's
        Activity list = shown(openDeepLink("T201", todo.instant("Z1002", "T201")), 3);
        // The error arrives as a toast, and the wait returns null until a toast with text exists.
        String error = Portal.await(ShadowToast::getTextOfLatestToast);
        assertEquals("A server error occurred. Please try again later.", error);
        // No row may be selected, and the other patient's task must be neither listed nor logged
        // as viewed.
        for (CheckBox box : tasks(list)) {
            assertFalse(((View) box.getParent()).isSelected());
        }
        assertNull(task(list, "Allergy shot follow-up"));
        assertFalse(todo.viewed("Z1002", "T201"));
    }
}
