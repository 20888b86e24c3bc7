package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.app.GlobalPamas;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddressBookPickerTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    /** The test changed the OA server's data: later tests get the seed again. */
    @After
    public void freshOaServer() {
        AppHost.restartOaServer();
    }

    // J12: in each mode the picker opens on the user's department, a tap picks a colleague and OK
    // hands the choice on: 1001 (web page) returns RESULT_OK with the chosen ids, names and login
    // names; 1004 creates a meeting inviting them; 1005 opens the IM chat with them
    @Test
    public void pickedContactsReachTheCallerInEachMode() throws Exception {
        logIn("sunqi");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        AddressBookActivity book = openPicker(caller, 1001);
        pick(book, "王五");
        book.findViewById(R.id.tv_commit).performClick();
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        assertEquals(Collections.singletonList(1003), GlobalPamas.ids);
        assertEquals(Collections.singletonList("王五"), GlobalPamas.names);
        assertEquals(Collections.singletonList("wangwu"), GlobalPamas.userNames);
        GlobalPamas.ids.clear();
        GlobalPamas.names.clear();
        GlobalPamas.userNames.clear();

        book = openPicker(caller, 1004);
        pick(book, "王五");
        book.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> dialogSays("会议已创建，是否立即加入？"));
        assertEquals(Collections.singletonList(1003), attendeesOfMeetingsHostedBy(1005));
        clickDialogButton("稍后加入");
        assertTrue(book.isFinishing());
        assertTrue(GlobalPamas.ids.isEmpty());

        waitFor(() -> ECloudApp.i().getLoginInfo() != null);
        book = openPicker(caller, 1005);
        pick(book, "王五");
        book.findViewById(R.id.tv_commit).performClick();
        assertTrue(book.isFinishing());
        Intent chat = shadowOf(book).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1003", chat.getStringExtra("chatid"));
        assertEquals(0, chat.getIntExtra("chattype", -1));
    }

    private static void logIn(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(login).getComponent().getClassName());
    }

    private static AddressBookActivity openPicker(Activity caller, int mode) {
        caller.startActivityForResult(new Intent(caller, AddressBookActivity.class).putExtra("pass_addressbook", mode), 1);
        return Robolectric.buildActivity(AddressBookActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Taps the address book row of the named person once the list shows it. */
    private static void pick(AddressBookActivity book, String name) throws Exception {
        View[] row = new View[1];
        waitFor(() -> (row[0] = row(book.getWindow().getDecorView(), name)) != null);
        assertTrue(row[0].performClick());
    }

    private static View row(View view, String name) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static void clickDialogButton(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean click(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Who the OA stand-in's meetings hosted by the user invite (it has no endpoint to read them). */
    @SuppressWarnings("unchecked")
    private static List<Integer> attendeesOfMeetingsHostedBy(int host) throws Exception {
        Object standIns = field(AppHost.class, null, "standIns");
        Object meetHost = ((Map<String, ?>) field(standIns.getClass(), standIns, "hosts")).get("time.meeting-corp.example");
        Object server = field(meetHost.getClass(), meetHost, "this$0");
        Object data = field(server.getClass(), server, "data");
        List<Integer> attendees = new java.util.ArrayList<Integer>();
        for (Object meeting : ((Map<String, ?>) field(data.getClass(), data, "meetings")).values()) {
            if ((Integer) field(meeting.getClass(), meeting, "host") == host) {
                attendees.addAll((List<Integer>) field(meeting.getClass(), meeting, "attendees"));
            }
        }
        return attendees;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
