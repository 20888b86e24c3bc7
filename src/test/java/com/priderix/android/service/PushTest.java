/*
 * Robolectric tests of how the app handles push broadcasts and its polling notice service. The
 * push tests send a broadcast carrying a JSON extra and idle the main looper so the receivers run.
 * They then check the stored badge count, the badge broadcast and the activity that was started.
 * The polling tests drive NoticeService one start at a time through runPoll, and take each
 * following start from the alarm the previous run scheduled, using nextAlarm. Between runs,
 * sendAsLisi posts a message to the server over HTTP, so the next run has something new to fetch.
 */
package com.priderix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priderix.android.AppHost;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.MyFeedbackTest;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.SettingDao;
import com.priderix.android.model.Setting;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application, set again before each test; every helper reads preferences and
     * system services from it.
     */
    private Application app;

    /**
     * Runs once for the whole class before any test, so whatever it starts is shared by all the
     * tests below.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        app = RuntimeEnvironment.getApplication();
        // Sets the first-run flag "wel" before services are bound. commit() writes synchronously,
        // so code that reads the flag right afterwards already sees it.
        prefs().edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J22: a push notification raises the launcher badge; opening it opens its page
    @Test
    public void pushRaisesTheBadgeAndOpensItsPage() throws Exception {
        MyFeedbackTest.logIn(true);
        // the device's task list: the app's task with the main screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task whose top activity is MainActivity makes the app look running to any code that
        // asks ActivityManager for its tasks.
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // The same payload is pushed twice: received, then opened. Its url and module_name come
        // back as the gotoURL and moduleName extras checked below.
        String extra = "{\"tab\":0,\"url\":\"http://api.oa-corp.example:8081/page/news/2\",\"module_name\":\"新闻公告\"}";
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", extra);
        // One received notification raises the stored badge_num from 0 to 1.
        assertEquals(1, prefs().getInt("badge_num", 0));
        // the IM login's own broadcasts may come in between: take the badge update
        Intent badge = null;
        // The last badge update sent is kept, since other broadcasts may come before or after it.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertNotNull(badge);
        assertEquals(1, badge.getIntExtra("badge_count", 0));

        // Opening the same payload starts HtmlViewActivity, which is taken from the queue of
        // started activities.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", extra);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.oa-corp.example:8081/page/news/2", page.getStringExtra("gotoURL"));
        assertEquals("新闻公告", page.getStringExtra("moduleName"));
    }

    // J22: an IM push opened while the app is in the background opens the main screen on its IM tab
    @Test
    public void imPushOpensTheImTab() throws Exception {
        MyFeedbackTest.logIn(true);
        // Clears the activities queued during login, so the next started activity can only come
        // from this push.
        shadowOf(app).clearNextStartedActivities();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"tab\":2}");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The payload's tab value 2 arrives unchanged as the JUMP_TO_IM extra.
        assertEquals(2, main.getIntExtra("JUMP_TO_IM", 0));
    }

    // J22: boot starts the polling service; its next run (by its alarm) fetches the message lisi
    // sent meanwhile (B1 /rollpollingmessage) and shows it as a notification
    @Test
    public void bootStartsPollingThatNotifiesNewMessages() throws Exception {
        MyFeedbackTest.logIn(true);
        // Clears the services started during login, so the search below only sees what boot
        // started.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the boot receiver run, because sendBroadcast only queues it.
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        // Boot may start other services as well; they are skipped until the NoticeService start is
        // found.
        while (start != null && !start.getComponent().getClassName().equals(NoticeService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        // The first run finds nothing new but schedules the alarm that nextAlarm picks up after
        // the message is sent.
        runPoll(start);

        sendAsLisi("明天上午九点开会");
        runPoll(nextAlarm());
        // The notification is looked up under id 3, the same id the switched-off test checks after
        // switching back on.
        Notification n = shadowOf(notifications()).getNotification(3);
        assertNotNull(n);
        assertEquals("您有1条公文审批未读消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("公文审批：李四的消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The run that notified also set another alarm, so polling goes on.
        assertNotNull(nextAlarm());
    }

    // J22 (with J24): a module whose notifications are switched off gets no notification
    @Test
    public void switchedOffModuleIsNotNotified() throws Exception {
        MyFeedbackTest.logIn(true);
        // Saving this setting switches the module off, so the run after the next message posts no
        // notification.
        new SettingDao(app).saveSetting(new Setting("", 0, 3));
        runPoll(new Intent(app, NoticeService.class));
        sendAsLisi("下午的会取消");
        runPoll(nextAlarm());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // switched on again, the next message is notified
        new SettingDao(app).deleteSetting();
        sendAsLisi("改到明天上午");
        runPoll(nextAlarm());
        assertNotNull(shadowOf(notifications()).getNotification(3));
    }

    // J22: a poll that the server refuses as logged out ends the polling: no next alarm, and later
    // starts stop at once
    @Test
    public void expiredLoginEndsPolling() throws Exception {
        MyFeedbackTest.logIn(true);
        // The restarted server no longer knows the session, so the next poll is refused.
        AppHost.restartOaServer();
        runPoll(new Intent(app, NoticeService.class));
        assertTrue(prefs().getBoolean("sp_is_login_out", false));
        // The run started from the last alarm stops without scheduling another, so nextAlarm then
        // finds none.
        runPoll(nextAlarm());
        assertNull(nextAlarm());
    }

    /**
     * Sends a push the way the receivers expect it: the app's package as category, the JSON under
     * the extra key, and notification id 7. The looper is idled so the receivers have finished
     * before the test asserts.
     */
    private void push(String action, String extra) {
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** Runs one start of the polling service, as Android would, until it stops itself. */
    private static void runPoll(Intent start) throws Exception {
        // Creates the service and delivers one start with flags 0 and startId 1, as the system
        // would on a single start.
        NoticeService service = Robolectric.buildService(NoticeService.class, start).create().startCommand(0, 1).get();
        // Waits up to 20 s of wall time, idling the main looper every 20 ms so callbacks posted to
        // the main thread can run and let the service stop itself.
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroys the service instance explicitly, so each runPoll works on a fresh instance.
        service.onDestroy();
    }

    /** The polling service's start that its alarm would make, or null when none is set. */
    private Intent nextAlarm() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the first scheduled alarm whose saved intent targets NoticeService. Cancelling it
        // means a later call only finds an alarm scheduled after this one; with none, it returns
        // null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent start = shadowOf(alarm.operation).getSavedIntent();
            if (start.getComponent().getClassName().equals(NoticeService.class.getName())) {
                manager.cancel(alarm.operation);
                return start;
            }
        }
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences prefs() {
        // The preferences file that holds wel, badge_num and sp_is_login_out, which the tests set
        // and read.
        return app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE);
    }

    /** lisi (1002), on his own device, sends zhangsan (1001) a message through the OA server. */
    private static void sendAsLisi(String content) throws Exception {
        // Logs in as user 1002 first, because the message post below needs that user's
        // access_token.
        String login = post(GlobalPamas.BASE_URL_MY + "simulate/load", null, "{\"username\":\"lisi\"}");
        String token = JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString();
        JsonObject message = new JsonObject();
        message.addProperty("sendid", "1002");
        message.addProperty("reciveid", "1001");
        message.addProperty("content", content);
        post(GlobalPamas.BASE_URL + "/message/slmobile", token, message.toString());
    }

    /**
     * POSTs a JSON body, adding the access_token header only when a token is given, and fails the
     * test on any status but 200.
     */
    private static String post(String url, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("simulate", "1");
        if (token != null) {
            c.setRequestProperty("access_token", token);
        }
        // The request body is written and the stream closed before getResponseCode sends the
        // request.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of the input, so next() returns the whole
            // response body as one token.
            return in.useDelimiter("\\A").next();
        }
    }
}
