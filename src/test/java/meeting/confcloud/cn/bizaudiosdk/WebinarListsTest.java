/*
 * Checks two webinar screens, the comment list and the audience list, against the webinar
 * service's data for a single seeded webinar. Each screen is built from an intent that carries the
 * webinar number, and its ListView is then polled with the file's own waitFor until the rows and
 * the refresh spinner have settled. Rows are compared as the text of each row view. Audience
 * entries come from join records written just before that screen opens. The second test starts a
 * pull-to-refresh by hand and lays the list out while the reload is still running.
 */
package meeting.confcloud.cn.bizaudiosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priderix.android.AppHost;

import meeting.confcloud.cn.bizaudiosdk.activity.CommentActivity;
import meeting.confcloud.cn.bizaudiosdk.view.SwipeRefreshView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebinarListsTest {

    /** The seed's webinar, with two comments. */
    private static final String WEBINAR = "860010001";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    private static Intent forWebinar(Class<?> screen) {
        // Both screens take the webinar from the MeetingNo extra, so this one builder serves the
        // comment and audience tests.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("MeetingNo", WEBINAR);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated afresh and reduced to its text, so the contains checks below
            // match names and comments without knowing the row's layout.
            rows.add(AppHost.texts(adapter.getView(i, null, list)).toString());
        }
        return rows;
    }

    // J39: the comment screen lists the webinar service's comments, newest first; the audience
    // screen lists the people whose join the SDK recorded (recordOperationLog, as AudioServers
    // does after a join, which the refusing licence never lets happen in the app)
    @Test
    public void commentsAndAudienceListWhatTheServiceReturns() throws Exception {
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, forWebinar(CommentActivity.class))
                .setup().get();
        final ListView list = (ListView) comments.findViewById(R.id.listView);
        final SwipeRefreshView refresh = (SwipeRefreshView) comments.findViewById(R.id.srl);
        // A count of two can be seen while a refresh is still running, so the wait also needs the
        // spinner to be off.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 2 && !refresh.isRefreshing();
            }
        });
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        // Newest first means the later comment's author and text fill row 0.
        assertTrue(rows.toString(), rows.get(0).contains("王五") && rows.get(0).contains("请问资料在哪里下载？"));
        assertTrue(rows.toString(), rows.get(1).contains("李四") && rows.get(1).contains("声音很清楚"));

        // One name joins twice, yet two rows are expected, so a repeated join must be listed once,
        // in first-join order.
        new WebServerOperation().recordOperationLog("join", "", WEBINAR, "李四", "", "0", "", "");
        new WebServerOperation().recordOperationLog("join", "", WEBINAR, "王五", "", "0", "", "");
        new WebServerOperation().recordOperationLog("join", "", WEBINAR, "李四", "", "0", "", "");
        AudienceActivity audience = Robolectric.buildActivity(AudienceActivity.class, forWebinar(AudienceActivity.class))
                .setup().get();
        final ListView people = (ListView) audience.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return people.getAdapter().getCount() >= 2;
            }
        });
        rows = rows(people);
        assertEquals(2, rows.size());
        // Row 0 is the first joiner and row 1 the second; the duplicate adds no third row.
        assertTrue(rows.toString(), rows.get(0).contains("李四") && rows.get(1).contains("王五"));
    }

    // J39: pulling the comment list down clears it and loads it again; the list lays out in
    // between without crashing and shows the same comments
    @Test
    public void pullToRefreshListsTheCommentsAgain() throws Exception {
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, forWebinar(CommentActivity.class))
                .setup().get();
        final ListView list = (ListView) comments.findViewById(R.id.listView);
        final SwipeRefreshView refresh = (SwipeRefreshView) comments.findViewById(R.id.srl);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 2 && !refresh.isRefreshing();
            }
        });
        // a pull ends with the spinner on and the refresh listener called
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // the list's next layout, before the reply (a measure would re-read the adapter's count)
        list.layout(0, 0, list.getWidth(), list.getHeight() / 2);
        // The reload first clears the list, so this waits for two rows and the spinner off again
        // after the refresh.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 2 && !refresh.isRefreshing();
            }
        });
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        // The refreshed rows must keep the newest-first order of the first load.
        assertTrue(rows.toString(), rows.get(0).contains("王五") && rows.get(1).contains("李四"));
    }

    /**
     * Polls the condition for up to 20 seconds, running the main looper between checks so async
     * results can be posted to the views.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The deadline is checked only while the condition is still false, so a condition that
            // is met returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper clock 20 ms, running tasks due in that time. The real
            // sleep lets background threads make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
