package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priderix.android.AppHost;
import com.priderix.android.activity.MainActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.fragment.ConversationFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /** The shown conversation row whose texts include the name, or null. */
    private static View rowOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (AppHost.texts(row).contains(name)) {
                return row;
            }
        }
        return null;
    }

    // J42: the IM tab lists the chat with 李四 with his last message and the unread count, and,
    // once the status pull (Out0182) answers that he is online on a phone, his presence icon
    @Test
    public void conversationListShowsLastMessageUnreadAndPresence() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 0, "在吗", null, null, 0, 0);
        lisi.send(1001, null, 0, "下午开会", null, null, 0, 0);

        // the workbench's meeting ticker animates without end (see MainScreenTest)
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(com.priderix.android.R.id.main_tab_im).performClick();
        ConversationFragment conversations = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                conversations = (ConversationFragment) f;
            }
        }
        final ListView list = (ListView) conversations.getView().findViewById(R.id.lv_conversation);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = rowOf(list, "李四");
                return row != null && row.findViewById(R.id.iv_leave_ico).getVisibility() == View.VISIBLE;
            }
        });
        List<String> texts = AppHost.texts(rowOf(list, "李四"));
        assertTrue(texts.toString(), texts.contains("下午开会") && texts.contains("2"));
        lisi.close();
    }
}
