/*
 * Drives group chat creation from end to end. From the main screen's IM tab, the function button
 * opens the contact picker. The test walks from the company row to a department and picks two
 * people there. After the commit it checks three things: the chat screen intent, the member list
 * stored locally, and the group notice that a second logged-in peer receives. Login, polling, row
 * search and picking are done by helpers in ChatInfoTest. The logged-in user is id 1001, which is
 * why 1001 appears in both member checks next to the two picked ids.
 */
package com.priderix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.priderix.android.DBmodel.Dept;
import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.activity.MainActivity;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.store.ChatDAO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

    // J45: the IM tab's "new chat" opens the host contact picker; two picked colleagues and the
    // user become a group on the server (Out0047), in the user's chat list and in a member's list
    @Test
    public void pickedContactsBecomeAGroup() throws Exception {
        MainActivity main = ChatInfoTest.loginToMain("zhangsan");
        ChatInfoTest.Peer wangwu = new ChatInfoTest.Peer("wangwu");

        main.findViewById(R.id.main_tab_im).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // "tab2" is the fragment tag the IM tab shows; the looper idle after the tab click lets
        // that fragment transaction run first, so the fragment and its view exist when they are
        // looked up here.
        main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.function_button).performClick();
        Intent toPicker = ChatInfoTest.nextStarted(main);
        assertEquals(AddressBookActivity.class.getName(), toPicker.getComponent().getClassName());
        AddressBookActivity picker = Robolectric.buildActivity(AddressBookActivity.class, toPicker).setup().get();

        // from the company in the breadcrumb to the technology department, then two people
        ListView depts = (ListView) picker.findViewById(R.id.contact_lv_dept);
        ListView people = (ListView) picker.findViewById(R.id.contact_lv_contact);
        // row returns the position of the first item the predicate accepts. The department list
        // holds Dept items, so the cast is plain here, while the second list mixes departments
        // with people and needs the instanceof check.
        int company = ChatInfoTest.row(depts, item -> ((Dept) item).id == 380);
        depts.performItemClick(null, company, 0);
        int tech = ChatInfoTest.row(people, item -> item instanceof Dept && ((Dept) item).id == 383);
        people.performItemClick(null, tech, 0);
        // pick selects the entries for user ids 1003 and 1005 in the list that is now showing
        // department 383.
        ChatInfoTest.pick(people, 1003);
        ChatInfoTest.pick(people, 1005);
        picker.findViewById(R.id.tv_commit).performClick();

        Intent toChat = ChatInfoTest.nextStarted(picker);
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the assertion instead of matching; the chat
        // id read next is the group id that every later check uses.
        assertEquals(1, toChat.getIntExtra("chattype", -1));
        String groupId = toChat.getStringExtra("chatid");
        assertTrue(picker.isFinishing());
        ArrayList<Integer> members = new ArrayList<Integer>();
        // loadChatMemberID fills the list passed in; the sort makes the comparison independent of
        // storage order.
        ChatDAO.getInstance().loadChatMemberID(groupId, members);
        Collections.sort(members);
        assertEquals(Arrays.asList(1001, 1003, 1005), members);

        // await returns the peer's callback arguments as an array. Index 1 must be 1001, index 2
        // the new group id, and index 5 an int array of members, which is cloned before sorting so
        // the received array is left as it was.
        Object[] notice = wangwu.await("onGroupCreateNotice");
        assertEquals(1001, notice[1]);
        assertEquals(groupId, notice[2]);
        int[] users = ((int[]) notice[5]).clone();
        Arrays.sort(users);
        assertArrayEquals(new int[] {1001, 1003, 1005}, users);
        wangwu.messenger.destroy();
    }
}
