package com.priderix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.R;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.view.ToDoModuleView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ToDoToReadTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J17: "more" on the home to-do module opens the to-do / to-read / done lists; the to-do tab
    // shows the user's two to-dos and their count, the to-read tab the one to-read, and a to-do
    // opens the web screen on its page
    @Test
    public void listsShowItemsAndOpenTheWebScreen() throws Exception {
        MainActivity main = HomeTest.loginToMain("zhangsan");
        HomeTest.homeTexts(main, "待办");
        ToDoModuleView module = find((ViewGroup) main.findViewById(R.id.lv_home), ToDoModuleView.class);
        module.findViewById(R.id.tv_more).performClick();
        Intent toLists = shadowOf(main).getNextStartedActivity();
        assertEquals(ToDoToReadActivity.class.getName(), toLists.getComponent().getClassName());

        ToDoToReadActivity lists = Robolectric.buildActivity(ToDoToReadActivity.class, toLists).setup().get();
        TextView todoTab = (TextView) lists.findViewById(R.id.todotoread_tab_todo);
        long end = System.currentTimeMillis() + 20000;
        // The tab title "待办(2)" appears only once the count of the user's two to-dos has loaded;
        // the loop polls for up to 20 s with both looper and real time.
        while (System.currentTimeMillis() < end && !"待办(2)".equals(todoTab.getText().toString())) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("待办(2)", todoTab.getText().toString());
        String todos = shownTexts(lists).toString();
        assertTrue(todos, todos.contains("【请审批】李四的差旅报销单") && todos.contains("【请审批】技术部采购申请"));
        // The to-read item must not appear on the to-do tab.
        assertTrue(todos, !todos.contains("【请阅】上月财务报表"));

        lists.findViewById(R.id.todotoread_tab_toread).performClick();
        String toRead = awaitShown(lists, "【请阅】上月财务报表");
        assertTrue(toRead, toRead.contains("【请阅】上月财务报表") && !toRead.contains("【请审批】技术部采购申请"));

        // zhangsan has nothing done yet
        lists.findViewById(R.id.todotoread_tab_done).performClick();
        // "暂无数据" is the empty-list text, and no "【请" prefix may appear, so neither kind of item is
        // listed.
        String done = awaitShown(lists, "暂无数据");
        assertTrue(done, done.contains("暂无数据") && !done.contains("【请"));

        lists.findViewById(R.id.todotoread_tab_todo).performClick();
        // Returning to the to-do tab rebuilds its views; waiting for an item ensures the list is
        // filled before it is clicked.
        awaitShown(lists, "【请审批】技术部采购申请");
        ExpandableListView list = find(lists.findViewById(R.id.todotoread_content), ExpandableListView.class);
        // The first child of the first group is the item whose tap is simulated; its goto_url and
        // id are the expected extras.
        MessageModel first = (MessageModel) list.getExpandableListAdapter().getChild(0, 0);
        // performItemClick takes a flat position, which also counts group headers, so the packed
        // child position is converted first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent toWeb = shadowOf(lists).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), toWeb.getComponent().getClassName());
        assertEquals(first.goto_url, toWeb.getStringExtra("gotoURL"));
        assertTrue(first.goto_url, first.goto_url.contains("page/todo?id=" + first.id));
        // getIntExtra falls back to 0 when the extra is absent, so a missing notificationID fails
        // unless the item's id is 0.
        assertEquals(first.id, toWeb.getIntExtra("notificationID", 0));
    }

    /** Idles until the shown tab holds the text; returns the tab's texts joined. */
    private static String awaitShown(ToDoToReadActivity lists, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The text is checked before each idle, so the method returns at once if it is already
        // shown; after 20 s it returns whatever is shown, and the caller's assertion fails.
        while (System.currentTimeMillis() < end && !shownTexts(lists).toString().contains(text)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return shownTexts(lists).toString();
    }

    /** The texts of the shown tab; the hidden tabs' views are gone. */
    private static List<String> shownTexts(ToDoToReadActivity lists) {
        return AppHost.texts(lists.findViewById(R.id.todotoread_content));
    }

    /** The first shown view of the type in the tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        // A view that is not visible is skipped along with all its descendants, so a hidden tab's
        // list is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no visible view of the type was found anywhere in the tree.
        return null;
    }
}
