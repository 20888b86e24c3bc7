/*
 * Drives the work-ring feature end to end under Robolectric. It logs in through ContactSearchTest,
 * opens the ring tab, then creates, likes, comments on and deletes a post, and checks the server
 * side through WalletTest's HTTP helpers. Whenever a screen starts another activity, the test
 * reads the started Intent and builds that activity itself. Rows are read in two ways: rowViews,
 * rows and row bind fresh holders from the RecyclerView's adapter so posts off screen are seen,
 * while attachedRow lays out the real list so clicks that open popups reach views attached to a
 * window.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.PointDetailActivity;
import com.priderix.android.activity.SelectPhotoDialog;
import com.priderix.android.activity.WorkRingCreateActivity;
import com.priderix.android.activity.WorkRingMessageActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.fragment.FragmentWorkRing;
import com.priderix.android.utility.BaseConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkRingTest {

    /**
     * Runs once before any test of this class, so AppHost's setup is shared by both tests rather
     * than repeated for each.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        // Stores wel=true in the TAHOE_SP preferences with commit(), which writes synchronously,
        // so the value is in place before any activity is built in the test.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J36: the work-ring tab (red dot for others' posts) lists the posts; 张三 posts text with a
    // picture, likes it (the likes page names him) and comments on it; 李四's comment shows after a
    // refresh, as a new message in the header and in the message list; 张三 deletes his comment
    // and the post
    @Test
    public void workRingPostsLikesCommentsAndMessages() throws Exception {
        // Logs in as the first user and returns the main screen; the ring tab's red dot must show,
        // and clicking the tab must hide it.
        final MainActivity main = ContactSearchTest.logInToMain("zhangsan");
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.main_iv_ring_dot).getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.main_tab_ring).performClick();
        assertFalse(main.findViewById(R.id.main_iv_ring_dot).getVisibility() == View.VISIBLE);
        // Looked up only after the tab click, since ringOf scans the fragments the support manager
        // holds now and fails when none is a FragmentWorkRing.
        final FragmentWorkRing ring = ringOf(main);
        // Posts load asynchronously, so the wait polls the bound rows until a known post appears
        // before a second one is asserted.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(ring).contains("第一次发圈，请多关照～");
            }
        });
        assertTrue(rows(ring).toString(), rows(ring).contains("今天的团建活动非常开心！"));

        // a new post with text and a picture
        ring.getView().findViewById(R.id.head_bt_right).performClick();
        // WalletTest.started returns the Intent the main screen asked to start; the create screen
        // is built from that Intent so it gets the same extras.
        Intent toCreate = WalletTest.started(main);
        assertEquals(WorkRingCreateActivity.class.getName(), toCreate.getComponent().getClassName());
        final WorkRingCreateActivity create = Robolectric.buildActivity(WorkRingCreateActivity.class, toCreate).setup().get();
        ((EditText) create.findViewById(R.id.et_fragment_wr_create_image)).setText("新品发布会顺利结束");
        GridView grid = (GridView) create.findViewById(R.id.gv_fragment_wr_create_image);
        // The grid has no children until it is measured and laid out; clicking its last cell, at
        // its own position, is what starts the photo picker.
        layout(create.getWindow().getDecorView());
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
        // The picker is started for a result, so receiveResult hands back RESULT_OK with a
        // photo_path list holding the name that picture() wrote, as the picker would.
        Intent toPick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(SelectPhotoDialog.class.getName(), toPick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture("ring.jpg"));
        shadowOf(create).receiveResult(toPick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_path", picked));
        // Sends the post; the wait needs both the create screen finishing and the new text
        // reaching the ring list.
        create.findViewById(R.id.head_tv_right).performClick();
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing() && rows(ring).contains("新品发布会顺利结束");
            }
        });
        // Reads the server directly with the first user's token: the first entry of article/list
        // must carry the new text and exactly one file.
        String zhangsan = WalletTest.token("zhangsan");
        com.google.gson.JsonObject mine = WalletTest.call("GET", GlobalPamas.WORKRING_URL + "article/list", zhangsan, null)
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("新品发布会顺利结束", mine.get("content").getAsString());
        assertEquals(1, mine.getAsJsonArray("file").size());

        // like it, then comment on it
        attachedRow(main, ring, "新品发布会顺利结束").findViewById(R.id.btn_function_work_ring_all).performClick();
        popup().findViewById(R.id.ll_point_work_ring_all).performClick();
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The liker's name is matched with its four leading spaces, exactly as the row
                // shows it.
                return texts(row(ring, "新品发布会顺利结束")).contains("    张三");
            }
        });
        // The likes line starts the likes screen, whose name field must show the liker.
        attachedRow(main, ring, "新品发布会顺利结束").findViewById(R.id.tv_point_list).performClick();
        Intent toLikes = WalletTest.started(main);
        assertEquals(PointDetailActivity.class.getName(), toLikes.getComponent().getClassName());
        PointDetailActivity likes = Robolectric.buildActivity(PointDetailActivity.class, toLikes).setup().get();
        assertEquals("张三", WalletTest.text(likes, R.id.tv_name_point_detail));
        attachedRow(main, ring, "新品发布会顺利结束").findViewById(R.id.btn_function_work_ring_all).performClick();
        popup().findViewById(R.id.ll_comment_work_ring_all).performClick();
        // Drains the main looper so the comment action can show the input bar before its
        // visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ring.getView().findViewById(R.id.ll_layout_input_work_ring).getVisibility());
        ((EditText) ring.getView().findViewById(R.id.et_layout_input_work_ring)).setText("欢迎大家");
        ring.getView().findViewById(R.id.btn_layout_input_work_ring).performClick();
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(row(ring, "新品发布会顺利结束")).toString().contains("欢迎大家");
            }
        });

        // 李四 comments too: after a refresh the header tells of the new message, and the message
        // list names it
        String lisi = WalletTest.token("lisi");
        // The second user's comment goes straight to the server with that user's token, so the app
        // sees it only after the refresh started next.
        WalletTest.call("POST", GlobalPamas.WORKRING_URL + "article/comment", lisi,
                "{\"article_id\":" + mine.get("article_id").getAsInt() + ",\"content\":\"恭喜恭喜\"}");
        ((com.priderix.android.view.CustomSwipeRefreshLayout) ring.getView().findViewById(R.id.pl_fragment_work_ring)).startRefresh();
        final View header = ring.getView().findViewById(R.id.ll_message_layout_work_ring_head);
        // The wait covers both the message header turning visible and the new comment reaching the
        // post's row.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return header.getVisibility() == View.VISIBLE && texts(row(ring, "新品发布会顺利结束")).toString().contains("恭喜恭喜");
            }
        });
        // The header's first text must begin with the new-message prompt; the full text list is
        // the failure message.
        assertTrue(texts(header).toString(), texts(header).get(0).startsWith("您有"));
        // The header starts the message screen, whose rows must name the commenter and show the
        // comment.
        header.performClick();
        Intent toMessages = WalletTest.started(main);
        assertEquals(WorkRingMessageActivity.class.getName(), toMessages.getComponent().getClassName());
        final WorkRingMessageActivity messages = Robolectric.buildActivity(WorkRingMessageActivity.class, toMessages).setup().get();
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = WalletTest.rows(messages);
                return shown.contains("李四") && shown.contains("恭喜恭喜");
            }
        });

        // delete my comment, then the post
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // find returns the visible text view holding the first user's comment inside the attached
        // row; a long click on it opens the popup with the delete button.
        View comment = find(attachedRow(main, ring, "新品发布会顺利结束"), "欢迎大家");
        comment.performLongClick();
        popup().findViewById(R.id.btn_delete_popup_work_ring).performClick();
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !texts(row(ring, "新品发布会顺利结束")).toString().contains("欢迎大家");
            }
        });
        // Deleting the post asks for confirmation in a dialog; the button labelled 删除 in the
        // latest dialog confirms it, and the post must leave the list.
        attachedRow(main, ring, "新品发布会顺利结束").findViewById(R.id.tv_del_work_ring_all).performClick();
        WalletTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !rows(ring).contains("新品发布会顺利结束");
            }
        });
        // After deletion the server's detail call for the post's id must answer with error 100301.
        assertEquals(100301, WalletTest.call("GET", GlobalPamas.WORKRING_URL + "article/detail?article_id="
                + mine.get("article_id").getAsInt(), zhangsan, null).get("error").getAsInt());
    }

    // J36: a post with neither text nor picture is refused on the device, and sending stays possible
    @Test
    public void emptyPostIsRefused() throws Exception {
        // Text of only spaces counts as no content: sending must show the toast, leave the screen
        // open and leave the static canClick flag true, so another send is still possible.
        WorkRingCreateActivity create = Robolectric.buildActivity(WorkRingCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_fragment_wr_create_image)).setText("   ");
        create.findViewById(R.id.head_tv_right).performClick();
        assertEquals("请添加分享的内容或图片", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertTrue(WorkRingCreateActivity.canClick);
    }

    /** The popup window shown last. */
    private static View popup() {
        // Robolectric's shadow of the application keeps the popup window shown last; it must
        // exist, and its content view holds the popup's buttons.
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        return window.getContentView();
    }

    /** The row as the list itself lays it out (popups need it on screen), the whole list laid out. */
    private static View attachedRow(MainActivity main, FragmentWorkRing ring, String text) {
        // The whole main window is laid out 1080 by 12000 pixels, so the RecyclerView lays out
        // many rows at once rather than one screen's worth; only laid-out children are searched,
        // and the first whose texts include the given text is returned.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 12000);
        RecyclerView list = (RecyclerView) ring.getView().findViewById(R.id.lv_fragment_work_ring);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no laid-out row with " + text);
    }

    /** The shown view in the tree whose text contains the given one. */
    private static View find(View view, String text) {
        // Hidden views and their subtrees are skipped; the first visible TextView, depth first,
        // whose text contains the string wins, so a partial match counts here, unlike
        // texts().contains, which needs an exact element.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the texts of the visible text views under the view, depth first, with ListView rows
     * expanded through their adapters.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /** The work-ring fragment the main screen shows. */
    private static FragmentWorkRing ringOf(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentWorkRing) {
                return (FragmentWorkRing) f;
            }
        }
        throw new AssertionError("no work ring");
    }

    /** Measures and lays out a view tree as on a 1080x1920 screen. */
    private static void layout(View root) {
        // Exact specs of 1080 by 1920 let the tree size its children without a real window; the
        // create screen's grid is laid out this way before its cells are clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A picture in the app's picture folder, as the photo picker leaves it; its file name. */
    private static String picture(String name) throws Exception {
        // Writes a 40 by 30 JPEG at quality 90 under BaseConstants.PHOT, creating the folder
        // first; only the name is returned, and the test passes it back as the picker's photo_path
        // result.
        File file = new File(BaseConstants.PHOT, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return name;
    }

    /** The list's rows as its adapter binds them: one holder per post. */
    private static List<View> rowViews(FragmentWorkRing ring) {
        // Binds a fresh holder for each adapter position, so posts that are not laid out are read
        // too; these views are detached, which is enough for reading text but not for opening
        // popups.
        RecyclerView list = (RecyclerView) ring.getView().findViewById(R.id.lv_fragment_work_ring);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder;
            try {
                // Positions whose holder cannot be created are skipped, so the returned list can
                // be shorter than getItemCount().
                holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            } catch (IllegalStateException e) {
                continue; // the header and the load-more footer: views made once, already in the list
            }
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The texts of all rows, the comment lists' rows included. */
    private static List<String> rows(FragmentWorkRing ring) {
        // Every text of every row goes into one flat list, so contains() asks whether any text
        // view anywhere shows exactly that string.
        List<String> texts = new ArrayList<String>();
        for (View row : rowViews(ring)) {
            collect(row, texts);
        }
        return texts;
    }

    /** The row whose texts include the given one. */
    private static View row(FragmentWorkRing ring, String text) {
        // Returns the first bound row whose texts include the string exactly, or fails the test
        // when none does.
        for (View row : rowViews(ring)) {
            List<String> texts = new ArrayList<String>();
            collect(row, texts);
            if (texts.contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view adds nothing, and neither do its children; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A ListView holds only the rows it has laid out, so getView is called for every adapter
        // position with no recycled view; this is how comment lists inside detached rows get read.
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ListView) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
