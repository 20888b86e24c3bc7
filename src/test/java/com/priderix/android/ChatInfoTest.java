/*
 * Robolectric test of a group chat's details screen, plus helpers used by other tests. The app
 * user creates a group with two others through CreateChatController. Two extra clients of the
 * app's messenger class log in as those members and record every callback the server sends them,
 * so each change made on screen can be checked from a member's side. The test moves between the
 * chat, details, rename and picker screens by taking each started intent and building the next
 * activity from it, and it passes results back by hand. waitFor and nextStarted keep the main
 * looper running while network replies arrive.
 */
package com.priderix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Parcel;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnozo.ecloud.communication.protocol.outgoing.Out0061;
import com.ralnozo.ecloud.controller.CreateChatController;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.ChatInfoActivity;
import com.ralnozo.ecloud.im.activity.ChatUpdataActivity;
import com.ralnozo.ecloud.model.ChatMemberModel;
import org.robolectric.shadows.ShadowAlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.dbDao.ContactDao;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.event.CommunicationEvent;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.impl.ECloudMessengerFactory;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0021;
import com.ralnozo.ecloud.store.ChatDAO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {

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

    /** Another IM user on the app's own messenger, recording the server's frames as {callback, args...}. */
    static final class Peer {
        /**
         * The queue is unbounded, so adding never blocks the messenger's thread. Each entry is the
         * callback name followed by its arguments.
         */
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        final ECloudMessenger messenger = new ECloudMessenger();

        Peer(String login) throws InterruptedException {
            // A dynamic proxy implements every CommunicationEvent method at once and records each
            // call into the queue.
            messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CommunicationEvent.class}, (proxy, method, args) -> {
                        // Example: onLogin(0) becomes {"onLogin", 0}. A callback with no arguments
                        // gets a one-element array, since the proxy passes null args then.
                        Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                        call[0] = method.getName();
                        if (args != null) {
                            System.arraycopy(args, 0, call, 1, args.length);
                        }
                        calls.add(call);
                        return null;
                    }));
            ECloudMessengerFactory dispatcher = ECloudMessengerFactory.getInstance();
            // Connects to the same host and port that the app's own messenger factory uses.
            assertTrue(messenger.start(dispatcher.getServiceip(), dispatcher.getServiceport()));
            // Sends the login frame with the shared IM password from SettingFest and the app's
            // current version.
            messenger.send(new Out0021(login, SettingFest.IM_pwd, ECloudApp.i().getCurrentVersion()));
            // Index 1 is the first callback argument, and the test requires the login result there
            // to be 0.
            assertEquals(0, await("onLogin")[1]);
        }

        /** The next call of the given callback within 20 s; other calls are passed over. */
        Object[] await(String callback) throws InterruptedException {
            // One deadline covers the whole wait. Each poll waits only for the time left, and a
            // negative remainder makes poll return at once with null.
            long end = System.currentTimeMillis() + 20000;
            StringBuilder passed = new StringBuilder();
            for (Object[] call; (call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (callback.equals(call[0])) {
                    return call;
                }
                // Skipped callbacks leave the queue for good but are named in the failure message.
                passed.append(' ').append(call[0]);
            }
            throw new AssertionError("no " + callback + ", only" + passed);
        }
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Asserts inside the loop, so it fails as soon as the deadline passes. Each round advances
        // the main looper's clock by 20 ms, so delayed tasks and frames become due.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, frames included, until an activity is started from the given one. */
    static Intent nextStarted(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's record, so it is kept in
        // the array the moment it appears.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in through the login screen, builds the main screen and waits for IM and the address book. */
    static MainActivity loginToMain(String user) throws Exception {
        MainActivity main = ContactSearchTest.logInToMain(user);
        ContactDao contacts = new ContactDao(main);
        // Waits for both the IM connection and a local contact with IM key 1005, the member that
        // the group test later removes.
        waitFor(() -> ECloudApp.i().isConnect() && contacts.getIMKEYContact(1005) != null);
        return main;
    }

    /** The position of the first row of the list whose item satisfies the test, waiting for it. */
    static int row(ListView list, java.util.function.Predicate<Object> test) throws Exception {
        // -1 would remain only if waitFor timed out, and waitFor throws in that case, so a
        // returned position is always a match.
        int[] found = {-1};
        waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            // The adapter is read again each round, because the list may get or replace it while
            // data loads.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (test.test(adapter.getItem(i))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the person with the given id in the picker's list. */
    static void pick(ListView list, int id) throws Exception {
        int position = row(list, item -> item instanceof Contact && ((Contact) item).id == id);
        // The tap goes to a fresh row view built by the adapter. It reaches only a listener the
        // adapter attaches to that view, not the list's item-click listener.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * The intent as the started screen gets it on Android: passed through the system, its extras
     * are copies (Robolectric hands over the sender's own objects).
     */
    private static Intent parcelled(Intent sent) {
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            // Rewinding is needed before reading. Otherwise createFromParcel would start at the
            // end of the written data.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel goes back to the pool even if reading fails.
            parcel.recycle();
        }
    }

    private static void confirm() {
        // Clicks the positive button of the newest alert dialog, so the caller must have just
        // opened one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the grid cell of the given item type (1 add, 2 delete mode), or the member with the given id. */
    private static void tapCell(ChatInfoActivity info, int itemtype, int userid) {
        AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.member_item_gv);
        for (int i = 0; i < info.getListData().size(); i++) {
            ChatMemberModel cell = info.getListData().get(i);
            // Example: tapCell(info, 1, 0) matches the add cell, and tapCell(info, 0, 1005)
            // matches the member cell (item type 0) whose user id is 1005.
            if (itemtype > 0 ? cell.getItemtype() == itemtype : cell.getItemtype() == 0 && cell.getUserid() == userid) {
                // The index in getListData is used as the grid position, so the grid must show
                // cells in that list's order.
                grid.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no cell " + itemtype + "/" + userid);
    }

    /** The chat's title button opens its details. */
    private static ChatInfoActivity openInfo(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.function_button).performClick();
        Intent toInfo = nextStarted(chat);
        assertEquals(ChatInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, toInfo).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the service connects
        return info;
    }

    // J46: in the chat details of a group the user made: rename (Out0051), pin, mute and clear,
    // add a member through the host picker and remove one (Out0057), and quit (Out0089); the
    // other members hear of each change
    @Test
    public void groupDetailsChangeTheGroup() throws Exception {
        // The test treats the app user as 1001: the group is created with 1001 as creator, and the
        // quit notice must name 1001.
        MainActivity main = loginToMain("zhangsan");
        Peer wangwu = new Peer("wangwu");
        Peer lisi = new Peer("lisi");
        String[] created = new String[1];
        CreateChatController create = new CreateChatController();
        create.init(main);
        // The callback receives the new group id. It is stored in an array so the lambda can write
        // it and waitFor can see it.
        create.createGroup(1001, new ArrayList<Integer>(Arrays.asList(1001, 1003, 1005)), (result, id) -> created[0] = id);
        waitFor(() -> created[0] != null);
        String groupId = created[0];
        // A text message is sent from member 1003 through that member's own client with the group
        // id set, so it arrives as an incoming group message.
        Out0061 hello = new Out0061(1003, System.currentTimeMillis(), 0, "大家好", (int) (System.currentTimeMillis() / 1000), 1, 0, 0, 0L);
        hello.setGroupID(groupId);
        wangwu.messenger.send(hello);
        // the group already holds the app's "you invited ..." notice: wait for the message itself
        waitFor(() -> ChatDAO.getInstance().getChatContentTotalCount(groupId, 1001, "大家好") == 1);

        // chattype 1 opens the chat as a group. The subject is read from the stored chat.
        Intent toChat = new Intent(main, ChatActivity.class).putExtra("chatid", groupId).putExtra("chattype", 1)
                .putExtra("subject", ChatDAO.getInstance().getChatSubject(groupId));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ChatInfoActivity info = openInfo(chat);
        info.findViewById(R.id.chat_group_rename).performClick();
        Intent toRename = nextStarted(info);
        assertEquals(ChatUpdataActivity.class.getName(), toRename.getComponent().getClassName());
        ChatUpdataActivity rename = Robolectric.buildActivity(ChatUpdataActivity.class, toRename).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ((EditText) rename.findViewById(R.id.group_name_et)).setText("项目组");
        rename.findViewById(R.id.fun_text_button).performClick();
        waitFor(() -> rename.isFinishing());
        // The rename screen's result intent is handed back to the details screen by hand, because
        // these separately built activities do not pass results to each other.
        shadowOf(info).receiveResult(toRename, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("项目组", ((TextView) info.findViewById(R.id.group_name_tv)).getText().toString());
        // The other member's edit notice carries the group id at index 1 and the new name at index
        // 2.
        Object[] renamed = wangwu.await("onGroupEditNotice");
        assertEquals(groupId, renamed[1]);
        assertEquals("项目组", renamed[2]);

        info.findViewById(R.id.top_status_view).performClick();
        // Pinning and muting are checked directly in the chat store, on user 1001's chat row.
        assertEquals(1, ChatDAO.getInstance().getChatModel(groupId, 1001).getIsTop());
        info.findViewById(R.id.hide_status_view).performClick();
        assertEquals(1, ChatDAO.getInstance().getHideStatus(groupId));
        info.findViewById(R.id.delete_recode_view).performClick();
        // Clearing the history asks first. After confirming, the message count with no text filter
        // must fall to 0.
        confirm();
        waitFor(() -> ChatDAO.getInstance().getChatContentTotalCount(groupId, 1001, null) == 0);

        // add lisi from the administration department; the screen closes when it is done
        tapCell(info, 1, 0);
        // The picker is started from the main screen, not from the details screen. Its intent is
        // parcelled so the picker gets copies of the extras, as on a device.
        AddressBookActivity picker = Robolectric.buildActivity(AddressBookActivity.class, parcelled(nextStarted(main))).setup().get();
        ListView depts = (ListView) picker.findViewById(R.id.contact_lv_dept);
        ListView people = (ListView) picker.findViewById(R.id.contact_lv_contact);
        // Opens department 380 in the department list, then sub-department 382 from the people
        // list, which holds both departments and people, then taps person 1002.
        depts.performItemClick(null, row(depts, item -> ((Dept) item).id == 380), 0);
        people.performItemClick(null, row(people, item -> item instanceof Dept && ((Dept) item).id == 382), 0);
        pick(people, 1002);
        picker.findViewById(R.id.tv_commit).performClick();
        // Both screens finish once the add is done. The new member gets a group-creation notice
        // with the group id at index 2, and the existing member gets a member edit.
        waitFor(() -> info.isFinishing() && picker.isFinishing());
        assertEquals(groupId, lisi.await("onGroupCreateNotice")[2]);
        Object[] added = wangwu.await("onGroupMemberEditNotice");
        // In the member edit notice, index 3 is 0 for this add and 1 for the removal below, and
        // index 5 holds the affected ids.
        assertEquals(0, added[3]);
        assertArrayEquals(new int[] {1002}, (int[]) added[5]);

        // The details screen closed after the add, so it is opened again from the same chat.
        ChatInfoActivity again = openInfo(chat);
        // Taps the delete-mode cell first, then the cell of member 1005, which removes that
        // member.
        tapCell(again, 2, 0);
        tapCell(again, 0, 1005);
        // The removal is done once no cell has user id 1005.
        waitFor(() -> {
            for (ChatMemberModel cell : again.getListData()) {
                if (cell.getUserid() == 1005) {
                    return false;
                }
            }
            return true;
        });
        Object[] removed = wangwu.await("onGroupMemberEditNotice");
        assertEquals(1, removed[3]);
        assertArrayEquals(new int[] {1005}, (int[]) removed[5]);

        again.findViewById(R.id.quitButton).performClick();
        // Quitting asks first. The other member then gets a notice with the leaving user 1001 at
        // index 1 and the group id at index 3.
        confirm();
        waitFor(() -> again.isFinishing());
        Object[] quit = wangwu.await("onQuitGroupNotice");
        assertEquals(1001, quit[1]);
        assertEquals(groupId, quit[3]);
        // Both extra clients are closed so their connections do not outlive the test.
        wangwu.messenger.destroy();
        lisi.messenger.destroy();
    }
}
