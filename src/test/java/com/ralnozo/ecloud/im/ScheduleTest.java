/*
 * Tests schedule notices between two IM users. A peer client sends Out0102 (publish or change) and
 * Out0109 (delete) messages, and reads its callbacks through next. The logged-in side is checked
 * in four places: the stored rows in ScheduleDAO, the reminder alarms, the reminder notifications,
 * and an open ScheduleListActivity. Before each test the user logs in and the DAO singleton is
 * pointed at the current Application and its database. scheduleAlarms picks out reminder alarms by
 * the action of their saved intent. Several checks poll with waitFor because notices arrive
 * asynchronously.
 */
package com.ralnozo.ecloud.im;

import static com.ralnozo.ecloud.im.ChatActivityTest.logInAs;
import static com.ralnozo.ecloud.im.ChatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0102;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0109;
import com.ralnozo.ecloud.model.ScheduleModel;
import com.ralnozo.ecloud.schedule.activity.ScheduleListActivity;
import com.ralnozo.ecloud.service.AlarmReceiver;
import com.ralnozo.ecloud.store.DatabaseHelper;
import com.ralnozo.ecloud.store.ScheduleDAO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void logIn() throws Exception {
        logInAs("zhangsan");
        // ScheduleDAO keeps the Application (and its database) it first saw; each test has a new one
        for (String name : new String[] {"context", "helper"}) {
            // The field names must match the DAO's private fields. A rename makes getDeclaredField
            // throw NoSuchFieldException.
            Field field = ScheduleDAO.class.getDeclaredField(name);
            field.setAccessible(true);
            // "context" gets the Application and "helper" gets the DatabaseHelper built for it.
            field.set(ScheduleDAO.getInstance(), name.equals("context") ? ECloudApp.i() : DatabaseHelper.getInstance(ECloudApp.i()));
        }
    }

    // J53: 李四 publishes a schedule for 张三 (Out0102, remind 10 min before); 张三's app stores it,
    // sets its alarm, whose AlarmReceiver shows the reminder; the open ScheduleListActivity
    // lists it as unread; deleting it there removes it and tells the server (Out0109), which tells 李四
    @Test
    public void scheduleNoticeStoredListedAlarmedAndDeleted() throws Exception {
        // The list is opened before any notice, so it starts empty and must refresh when one
        // arrives.
        ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.schedule_lv);
        assertEquals(0, rows.getAdapter().getCount());
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        // Start time in epoch seconds, one day (86400 s) ahead, so the reminder lies in the
        // future.
        final int start = (int) (System.currentTimeMillis() / 1000) + 86400;
        lisi.messenger.send(new Out0102(1002, "sch-1", "周会", "讨论进度", "", start, start + 3600, 2, 1, new int[] {1001}));
        // Element 1 of the peer's onCreatSchedule callback must be 0.
        assertEquals(0, lisi.next("onCreatSchedule")[1]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scheduleAlarm() != null; // set once the notice is stored
            }
        });
        ScheduleModel stored = ScheduleDAO.getInstance().queryScheduleByID("sch-1", 1001);
        assertEquals("周会", stored.getTitle());
        assertEquals(1002, stored.getCreatorId());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduleAlarm();
        // The trigger is in milliseconds: start times 1000 minus 600000 ms (10 minutes). The 1000L
        // keeps the product in long, since epoch seconds times 1000 overflow int.
        assertEquals(start * 1000L - 600000L, alarm.triggerAtTime);
        // The pending intent's saved intent carries the schedule id. Passing it to onReceive
        // directly plays the alarm firing.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("sch-1", fired.getStringExtra("schedule_id"));
        Context app = RuntimeEnvironment.getApplication();
        new AlarmReceiver().onReceive(app, fired);
        // All notifications are scanned because others may be showing. Any one with the reminder
        // title sets the flag.
        boolean reminded = false;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            reminded |= "日程提醒:周会".equals(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(reminded);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1; // the open list follows the notice
            }
        });
        String line = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text1)).getText().toString();
        assertTrue(line, line.startsWith("[未读]") && line.endsWith("周会"));

        // A long click on row 0 opens the delete confirmation, which is accepted below.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Object[] deleted = lisi.next("onDeleteScheduleNotice");
        // The peer is told which user deleted the notice (1001) and which schedule it was.
        assertEquals(1001, deleted[1]);
        assertEquals("sch-1", deleted[2]);
        assertNull(ScheduleDAO.getInstance().queryScheduleByID("sch-1", 1001));
        assertEquals(0, rows.getAdapter().getCount());
        // The count before refiring. An equal count afterwards shows the stale alarm added no
        // reminder.
        int shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
        new AlarmReceiver().onReceive(app, fired); // the alarm of a deleted schedule reminds of nothing
        assertEquals(shown, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        lisi.close();
    }

    // J53: when 李四 deletes his schedule (Out0109), 张三's copy goes (111) and his open list drops it
    @Test
    public void creatorsDeleteRemovesTheSchedule() throws Exception {
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        int start = (int) (System.currentTimeMillis() / 1000) + 86400;
        // Sent before the list is built; the wait below covers either order of arrival and
        // display.
        lisi.messenger.send(new Out0102(1002, "sch-2", "评审", "", "", start, start + 3600, 0, 1, new int[] {1001}));
        ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.schedule_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        lisi.messenger.send(new Out0109(1002, "sch-2", ""));
        // Element 1 of the peer's onDeleteSchedule callback must be 0.
        assertEquals(0, lisi.next("onDeleteSchedule")[1]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 0;
            }
        });
        assertNull(ScheduleDAO.getInstance().queryScheduleByID("sch-2", 1001));
        lisi.close();
    }

    // J53: when 李四 changes his schedule's time (Out0102 again, same id), 张三's reminder moves:
    // one alarm remains, at the new time
    @Test
    public void changedScheduleMovesItsAlarm() throws Exception {
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        int start = (int) (System.currentTimeMillis() / 1000) + 86400;
        lisi.messenger.send(new Out0102(1002, "sch-3", "例会", "", "", start, start + 3600, 2, 1, new int[] {1001}));
        assertEquals(0, lisi.next("onCreatSchedule")[1]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scheduleAlarms().size() == 1;
            }
        });
        // Two hours later (7200 s), so the expected trigger becomes moved times 1000 minus 600000
        // ms.
        final int moved = start + 7200;
        lisi.messenger.send(new Out0102(1002, "sch-3", "例会", "", "", moved, moved + 3600, 2, 2, new int[] {1001}));
        assertEquals(0, lisi.next("onCreatSchedule")[1]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : scheduleAlarms()) {
                    if (alarm.triggerAtTime == moved * 1000L - 600000L) {
                        // Only an alarm at the new time ends the wait, because the old alarm may
                        // linger until the change is stored.
                        return true; // set once the change is stored
                    }
                }
                return false;
            }
        });
        // Exactly one reminder alarm remains for the schedule.
        assertEquals(1, scheduleAlarms().size()); // the alarm at the old time is gone
        lisi.close();
    }

    /** The alarms the app has set for schedule reminders. */
    private static List<ShadowAlarmManager.ScheduledAlarm> scheduleAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Filtering by the saved intent's action keeps alarms set for other purposes out of
            // the counts.
            if ("schedule_notice".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** The alarm the app has set for a schedule reminder, or null. */
    private static ShadowAlarmManager.ScheduledAlarm scheduleAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = scheduleAlarms();
        // The first reminder alarm, or null while none is set.
        return alarms.isEmpty() ? null : alarms.get(0);
    }
}
