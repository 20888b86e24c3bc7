/*
 * Robolectric test of the address book picker in its three commit modes, passed as the
 * pass_addressbook extra. Each round starts the picker for a result from a bare activity, waits
 * until the list shows the person, taps that row and presses commit. It then checks where the
 * choice went: the static GlobalPamas lists, the meetings in the meeting server's data, or a
 * started chat screen.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.priderix.android.activity.AddressBookActivity;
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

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
        // Logs in first. The meeting check later looks up meetings by host id 1005.
        ContactDetailsTest.logIn("sunqi");
        // A plain activity serves only as the caller that starts the picker for a result.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        AddressBookActivity book = openPicker(caller, 1001);
        pick(book, "王五");
        book.findViewById(R.id.tv_commit).performClick();
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        // GlobalPamas keeps the result in static lists, so they are cleared after these checks.
        // Otherwise the later check that ids is empty would fail.
        assertEquals(Collections.singletonList(1003), GlobalPamas.ids);
        assertEquals(Collections.singletonList("王五"), GlobalPamas.names);
        assertEquals(Collections.singletonList("wangwu"), GlobalPamas.userNames);
        GlobalPamas.ids.clear();
        GlobalPamas.names.clear();
        GlobalPamas.userNames.clear();

        book = openPicker(caller, 1004);
        pick(book, "王五");
        book.findViewById(R.id.tv_commit).performClick();
        // The meeting is created asynchronously, so the test waits for the confirmation dialog
        // before reading the meeting data.
        ChatInfoTest.waitFor(() -> ContactDetailsTest.dialogSays("会议已创建，是否立即加入？"));
        assertEquals(Collections.singletonList(1003), attendeesOfMeetingsHostedBy(1005));
        ContactDetailsTest.clickDialogButton("稍后加入");
        assertTrue(book.isFinishing());
        // This mode must leave the shared result lists empty.
        assertTrue(GlobalPamas.ids.isEmpty());

        // The chat mode needs IM login info, so the test first waits until the IM side has logged
        // in.
        ChatInfoTest.waitFor(() -> ECloudApp.i().getLoginInfo() != null);
        book = openPicker(caller, 1005);
        pick(book, "王五");
        book.findViewById(R.id.tv_commit).performClick();
        assertTrue(book.isFinishing());
        Intent chat = shadowOf(book).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat id is the chosen person's id as text. chattype is 0 here, while the group chats
        // elsewhere in these tests use 1.
        assertEquals("1003", chat.getStringExtra("chatid"));
        assertEquals(0, chat.getIntExtra("chattype", -1));
    }

    private static AddressBookActivity openPicker(Activity caller, int mode) {
        // Robolectric only records the start request, so the recorded intent is taken back and
        // used to build the picker by hand.
        caller.startActivityForResult(new Intent(caller, AddressBookActivity.class).putExtra("pass_addressbook", mode), 1);
        return Robolectric.buildActivity(AddressBookActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Taps the address book row of the named person once the list shows it. */
    private static void pick(AddressBookActivity book, String name) throws Exception {
        View[] row = new View[1];
        // The row search runs inside the wait. The view goes into a one-element array because a
        // lambda cannot assign a local variable.
        ChatInfoTest.waitFor(() -> (row[0] = ContactSearchTest.row(book.getWindow().getDecorView(), name)) != null);
        // performClick returns true only when a click listener ran, so the assert fails if the row
        // is not tappable.
        assertTrue(row[0].performClick());
    }

    /** Who the OA stand-in's meetings hosted by the user invite (it has no endpoint to read them). */
    @SuppressWarnings("unchecked")
    private static List<Integer> attendeesOfMeetingsHostedBy(int host) throws Exception {
        // Reads the meeting server's internal state by reflection through ContactDetailsTest
        // helpers, because no request can read it.
        Object data = ContactDetailsTest.standInData("time.meeting-corp.example");
        List<Integer> attendees = new java.util.ArrayList<Integer>();
        for (Object meeting : ((Map<String, ?>) ContactDetailsTest.field(data.getClass(), data, "meetings")).values()) {
            // Unboxing compares by value. Every meeting hosted by the given id adds its attendees,
            // so two such meetings would add both lists.
            if ((Integer) ContactDetailsTest.field(meeting.getClass(), meeting, "host") == host) {
                attendees.addAll((List<Integer>) ContactDetailsTest.field(meeting.getClass(), meeting, "attendees"));
            }
        }
        return attendees;
    }
}
