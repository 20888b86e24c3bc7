package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.priderix.android.AppHost;
import com.priderix.android.activity.LoginActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.SettingActivityNew;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.fragment.MainFragmentActivity;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.HuaweiReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowService;

import java.util.concurrent.Callable;

import standin.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ImNotificationTest {

    private static final long[] VIBRATE = {0, 100, 200, 100};

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    // J54: after 张三's login the push token reaches the IM server (232); with sound switched off
    // on the IM settings screen and the app sent to the background, 李四's message raises the
    // status-bar notification (foreground service) naming him, vibrating without sound; a second
    // message within two seconds is shown silently; tapping the notification opens his chat
    @Test
    public void backgroundMessageNotifiesAsSettingsSay() throws Exception {
        CommunicationService service = logIn();
        String[] token = ImServer.pushRegistration(1001);
        assertEquals("860000000000001", token[0]);
        assertEquals("860000000000001", token[1]); // not a Huawei device: the IMEI is the token
        assertEquals("2", token[2]);

        ActivityController<SettingActivityNew> settings = Robolectric.buildActivity(SettingActivityNew.class).setup();
        settings.get().findViewById(R.id.tb_setting_sound).performClick();
        toBackground(service, settings);

        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 0, "下午开会", null, null, 0, 0);
        final ShadowService shadow = shadowOf(service);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.getLastForegroundNotification() != null;
            }
        });
        Notification first = shadow.getLastForegroundNotification();
        assertEquals("李四", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("下午开会", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, first.defaults & Notification.DEFAULT_SOUND);
        assertArrayEquals(VIBRATE, first.vibrate);
        assertTrue(first.contentIntent != null);

        lisi.send(1001, null, 0, "别迟到", null, null, 0, 0);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.getLastForegroundNotification() != first;
            }
        });
        assertNull(shadow.getLastForegroundNotification().vibrate);

        Intent tapped = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainFragmentActivity.class.getName(), tapped.getComponent().getClassName());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, tapped).setup().get();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("chatid"));
        lisi.close();
    }

    // J54: with the status-bar icon switched off the message is an ordinary ongoing notification
    // (id 6) that sounds and, with vibration switched off, does not vibrate
    @Test
    public void withoutIconTheNotificationIsOrdinary() throws Exception {
        CommunicationService service = logIn();
        ActivityController<SettingActivityNew> settings = Robolectric.buildActivity(SettingActivityNew.class).setup();
        settings.get().findViewById(R.id.tb_setting_icon).performClick();
        settings.get().findViewById(R.id.tb_setting_shake).performClick();
        toBackground(service, settings);

        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 0, "在吗", null, null, 0, 0);
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).getNotification(6) != null;
            }
        });
        Notification n = shadowOf(manager).getNotification(6);
        assertEquals("在吗", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertNull(n.vibrate);
        assertNull(shadowOf(service).getLastForegroundNotification());
        lisi.close();
    }

    // J54: with the app in front, a message for the open chat raises nothing, while one for
    // another chat only sounds and vibrates
    @Test
    public void inFrontOnlyOtherChatsSound() throws Exception {
        logIn();
        final ChatActivity chat = ChatActivityTest.openChat("1002", 0);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.findViewById(R.id.send_button).isEnabled(); // the service knows the open chat
            }
        });
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        ChatActivityTest.Peer wangwu = new ChatActivityTest.Peer("wangwu", 1003);
        lisi.send(1001, null, 0, "看到了", null, null, 0, 0);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChatActivityTest.row(chat, "看到了") != null;
            }
        });
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        wangwu.send(1001, null, 0, "开会", null, null, 0, 0);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).getNotification(R.string.app_name) != null;
            }
        });
        Notification n = shadowOf(manager).getNotification(R.string.app_name);
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertArrayEquals(VIBRATE, n.vibrate);
        lisi.close();
        wangwu.close();
    }

    // J54: on a Huawei device the token the Huawei push receiver saved is reported at login, and
    // a renewed token is reported at once
    @Test
    public void huaweiTokenIsReported() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        Bundle extras = new Bundle();
        new HuaweiReceiver().onToken(RuntimeEnvironment.getApplication(), "hw-1", extras);
        logIn();
        assertEquals("hw-1", ImServer.pushRegistration(1001)[1]);
        assertEquals("1", ImServer.pushRegistration(1001)[2]);

        new HuaweiReceiver().onToken(RuntimeEnvironment.getApplication(), "hw-2", extras);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "hw-2".equals(ImServer.pushRegistration(1001)[1]);
            }
        });
    }

    /** Logs 张三 in through the login screen, returning the IM service, once his token is reported. */
    private static CommunicationService logIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        CommunicationService service = AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.priderix.android.R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(com.priderix.android.R.id.et_password)).setText("123456");
        login.findViewById(com.priderix.android.R.id.bt_login).performClick();
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ECloudApp.i().isConnect() && ImServer.pushRegistration(1001) != null;
            }
        });
        return service;
    }

    /** The last screen of the app stops: the service is told it runs in the background. */
    private static void toBackground(CommunicationService service, ActivityController<?> last) {
        ECloudApp.activitys.retainAll(java.util.Collections.singleton(SettingActivityNew.TAG)); // others closed
        last.pause().stop();
        AppHost.deliverStarts(service);
        assertTrue(service.isBackground());
    }
}
