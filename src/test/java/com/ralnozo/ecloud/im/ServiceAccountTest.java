/*
 * Checks the service-account flow end to end for one logged-in user. After login the test waits
 * until the platform store and the service-number store both hold the account, then opens the
 * service list, taps its single row and builds the chat screen from the intent that tap started.
 * From the chat it opens the account's details, pushes a message through the server's HTTP
 * endpoint and sends a reply from the input box. Each step after a server round trip polls with
 * the shared waitFor before it asserts.
 */
package com.ralnozo.ecloud.im;

import static com.ralnozo.ecloud.im.ChatActivityTest.logInAs;
import static com.ralnozo.ecloud.im.ChatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.activity.PlatformChatActivity;
import com.ralnozo.ecloud.ec.activity.ServiceCodeActivity;
import com.ralnozo.ecloud.ec.activity.ServiceCodeInfo;
import com.ralnozo.ecloud.store.PlatFormDao;
import com.ralnozo.ecloud.store.ServerNumberDAO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServiceAccountTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once, before any test in the class, so the servers are up before the login.
        AppHost.startStandIns();
    }

    /** A row of the list as its adapter builds it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row on each call, so every call
        // returns its own view for the given position.
        return list.getAdapter().getView(position, null, list);
    }

    // J52: at login the service accounts arrive (platform sync, and PRE_API/rest/getallservice);
    // ServiceCodeActivity lists 人事服务 and opens its chat, whose title button shows the account
    // (ServiceCodeInfo); the account's message shows in the chat;
    // 张三's text goes to the server as Out0097 and is marked sent on its answer
    @Test
    public void serviceAccountListChatAndSend() throws Exception {
        logInAs("zhangsan");
        // Both stores must be filled before the list screen is built. Otherwise its adapter could
        // be read before the sync has written anything, and the one-row wait below would be racing
        // the login.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PlatFormDao.getInstance().getServivceCode(1001).isEmpty()
                        && ServerNumberDAO.getInstance().queryServerNumberByUseId("2001") != null;
            }
        });
        assertEquals("人事服务", ServerNumberDAO.getInstance().queryServerNumberByUseId("2001").getName());
        // setup() takes the activity through create, start and resume, so the list and its adapter
        // exist once it returns.
        ServiceCodeActivity services = Robolectric.buildActivity(ServiceCodeActivity.class).setup().get();
        final ListView list = (ListView) services.findViewById(R.id.service_listview);
        // The adapter can fill after setup, so the test polls until it has exactly one row and
        // does not read the count once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("人事服务", ((TextView) row(list, 0).findViewById(R.id.service_code_item_text)).getText().toString());
        // The click's started activity is recorded by the shadow and not launched, so the next
        // line can read back the intent it produced.
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(services).getNextStartedActivity();
        assertEquals(PlatformChatActivity.class.getName(), open.getComponent().getClassName());
        // The default 0 makes a missing pid extra fail the assertion rather than match.
        assertEquals(2001, open.getIntExtra("pid", 0));

        // The chat is built from the captured intent, so it receives the same pid extra the list
        // passed.
        PlatformChatActivity chat = Robolectric.buildActivity(PlatformChatActivity.class, open).setup().get();
        chat.findViewById(R.id.function_button).performClick(); // the account's details
        // The title button starts the details screen; it is built from that recorded intent so it
        // shows the same account.
        ServiceCodeInfo info = Robolectric.buildActivity(ServiceCodeInfo.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("请假与薪资查询", ((TextView) info.findViewById(R.id.service_code_item_introduce)).getText().toString());
        final ListView rows = (ListView) chat.findViewById(R.id.platform_chat_listview);
        // The chat starts empty, so the single row waited for below can only be the pushed
        // message.
        assertEquals(0, rows.getAdapter().getCount());
        // The title sits in the query string, so it is URL-encoded as UTF-8 to keep its characters
        // intact.
        HttpURLConnection push = (HttpURLConnection) new URL("http://im.corp.example:8080/rest/sendservicemessage?pid=2001&userid=1001&title="
                + URLEncoder.encode("本月工资条已发布", "UTF-8")).openConnection();
        push.setRequestMethod("POST");
        // getResponseCode is what actually sends the POST; a 200 here means the server accepted
        // the push.
        assertEquals(200, push.getResponseCode());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        assertEquals("本月工资条已发布", ((TextView) row(rows, 0).findViewById(R.id.platform_chat_receive)).getText().toString());

        ((EditText) chat.findViewById(R.id.platform_chat_input)).setText("我要请假");
        chat.findViewById(R.id.platform_chat_send_button).performClick();
        // Matching the text alone would pass as soon as the row is added. The status view turning
        // GONE is what shows that the server's answer arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The last row is checked because the reply is added after the received message.
                View mine = row(rows, rows.getAdapter().getCount() - 1);
                return "我要请假".contentEquals(((TextView) mine.findViewById(R.id.platform_chat_send)).getText())
                        && mine.findViewById(R.id.platform_chat_status).getVisibility() == View.GONE;
            }
        });
    }
}
