package com.priderix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.dbDao.ContactDao;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.event.CommunicationEvent;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.impl.ECloudMessengerFactory;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0021;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.store.ChatDAO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupChatTest {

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
    private static final class Peer {
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        final ECloudMessenger messenger = new ECloudMessenger();

        Peer(String login) throws InterruptedException {
            messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CommunicationEvent.class}, (proxy, method, args) -> {
                        Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                        call[0] = method.getName();
                        if (args != null) {
                            System.arraycopy(args, 0, call, 1, args.length);
                        }
                        calls.add(call);
                        return null;
                    }));
            ECloudMessengerFactory dispatcher = ECloudMessengerFactory.getInstance();
            assertTrue(messenger.start(dispatcher.getServiceip(), dispatcher.getServiceport()));
            messenger.send(new Out0021(login, SettingFest.IM_pwd, ECloudApp.i().getCurrentVersion()));
            assertEquals(0, await("onLogin")[1]);
        }

        /** The next call of the given callback within 20 s; other calls are passed over. */
        Object[] await(String callback) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            StringBuilder passed = new StringBuilder();
            for (Object[] call; (call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (callback.equals(call[0])) {
                    return call;
                }
                passed.append(' ').append(call[0]);
            }
            throw new AssertionError("no " + callback + ", only" + passed);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, frames included, until an activity is started from the given one. */
    private static Intent nextStarted(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in through the login screen, builds the main screen and waits for IM and the address book. */
    private static MainActivity loginToMain(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent toMain = LoginTest.waitForStart(login);
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ContactDao contacts = new ContactDao(main);
        waitFor(() -> ECloudApp.i().isConnect() && contacts.getIMKEYContact(1005) != null);
        return main;
    }

    /** The position of the first row of the list whose item satisfies the test, waiting for it. */
    private static int row(ListView list, java.util.function.Predicate<Object> test) throws Exception {
        int[] found = {-1};
        waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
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
    private static void pick(ListView list, int id) throws Exception {
        int position = row(list, item -> item instanceof Contact && ((Contact) item).id == id);
        list.getAdapter().getView(position, null, list).performClick();
    }

    // J45: the IM tab's "new chat" opens the host contact picker; two picked colleagues and the
    // user become a group on the server (Out0047), in the user's chat list and in a member's list
    @Test
    public void pickedContactsBecomeAGroup() throws Exception {
        MainActivity main = loginToMain("zhangsan");
        Peer wangwu = new Peer("wangwu");

        main.findViewById(R.id.main_tab_im).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.function_button).performClick();
        Intent toPicker = nextStarted(main);
        assertEquals(AddressBookActivity.class.getName(), toPicker.getComponent().getClassName());
        AddressBookActivity picker = Robolectric.buildActivity(AddressBookActivity.class, toPicker).setup().get();

        // from the company in the breadcrumb to the technology department, then two people
        ListView depts = (ListView) picker.findViewById(R.id.contact_lv_dept);
        ListView people = (ListView) picker.findViewById(R.id.contact_lv_contact);
        int company = row(depts, item -> ((Dept) item).id == 380);
        depts.performItemClick(null, company, 0);
        int tech = row(people, item -> item instanceof Dept && ((Dept) item).id == 383);
        people.performItemClick(null, tech, 0);
        pick(people, 1003);
        pick(people, 1005);
        picker.findViewById(R.id.tv_commit).performClick();

        Intent toChat = nextStarted(picker);
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(1, toChat.getIntExtra("chattype", -1));
        String groupId = toChat.getStringExtra("chatid");
        assertTrue(picker.isFinishing());
        ArrayList<Integer> members = new ArrayList<Integer>();
        ChatDAO.getInstance().loadChatMemberID(groupId, members);
        Collections.sort(members);
        assertEquals(Arrays.asList(1001, 1003, 1005), members);

        Object[] notice = wangwu.await("onGroupCreateNotice");
        assertEquals(1001, notice[1]);
        assertEquals(groupId, notice[2]);
        int[] users = ((int[]) notice[5]).clone();
        Arrays.sort(users);
        assertArrayEquals(new int[] {1001, 1003, 1005}, users);
        wangwu.messenger.destroy();
    }
}
