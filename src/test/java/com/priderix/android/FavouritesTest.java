/*
 * Tests the favourites flow against the OA server. The web page screen's favourite button adds a
 * page, and My favourites lists it. Its edit, select-all and delete buttons remove entries, and a
 * fresh My favourites screen confirms that the server no longer returns them. Before each test the
 * OA server is restarted, the guide flag is set and a password login is done. waitFor carries
 * every wait by polling a condition between looper idles, and the helpers favourite and dialogSays
 * are built on it.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MyCollectActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Only the first test opens this address; the second test favourites two other pages instead.
     */
    private static final String PAGE = "http://api.oa-corp.example:8081/page/news";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void loggedIn() throws Exception {
        // The restart comes before the login, so the token this login saves belongs to the
        // restarted server.
        AppHost.restartOaServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // Only the fact that login went on to the next screen matters here; the returned intent is
        // not used.
        LoginTest.waitForStart(login);
    }

    // J20: the web page's favourite button posts the page to B1 /favorite, My favourites lists it,
    // and deleting it there removes it on the server and from the list
    @Test
    public void favouriteFromWebPageListedAndDeleted() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HtmlViewActivity.class)
                .putExtra("gotoURL", PAGE).putExtra("moduleName", "新闻公告");
        final HtmlViewActivity web = Robolectric.buildActivity(HtmlViewActivity.class, open).setup().get();
        final View collect = web.findViewById(R.id.htmlview_tv_collect);
        // the page finishes loading: the button shows
        WebView view = (WebView) web.findViewById(R.id.htmlview_wv_content);
        // The WebView does not load anything under Robolectric, so the test calls the registered
        // chrome client itself with progress 100; the favourite button shows only after that.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return collect.getVisibility() == View.VISIBLE;
            }
        });
        collect.performClick();
        waitFor(dialogSays("收藏成功"));

        final MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.lv_collect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // rowTexts renders only row 0, which is enough once the count is known to be 1.
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("新闻公告"));
        // a second favourite of the same page is refused on the device
        collect.performClick();
        waitFor(dialogSays("已收藏过该页面"));

        // The header's right button, select all and delete are clicked in this order, and then the
        // list is polled until it has 0 rows.
        mine.findViewById(R.id.head_tv_right).performClick();
        mine.findViewById(R.id.all_collect).performClick();
        mine.findViewById(R.id.del_collect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(View.VISIBLE, mine.findViewById(R.id.collect_null).getVisibility());
        // the server no longer has it: a fresh sync lists nothing
        Activity again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        final ListView list2 = (ListView) again.findViewById(R.id.lv_collect);
        final View empty = again.findViewById(R.id.collect_null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // When nothing is synced, the new screen's list never gets an adapter, so the check is for
        // null rather than for an adapter with 0 rows.
        assertEquals(null, list2.getAdapter());
    }

    // J20: several favourites checked at once are deleted in one request (ids joined by commas)
    @Test
    public void deletingSeveralFavouritesAtOnce() throws Exception {
        // Each favourite call waits for its success dialog, so the first post has finished before
        // the second page is opened.
        favourite("http://api.oa-corp.example:8081/page/schedule", "日程会议");
        favourite("http://api.oa-corp.example:8081/page/mail", "企业邮箱");
        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.lv_collect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        mine.findViewById(R.id.head_tv_right).performClick();
        mine.findViewById(R.id.all_collect).performClick();
        mine.findViewById(R.id.del_collect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        // A third screen is built only to confirm through a fresh sync that both deletions reached
        // the server.
        final View empty = Robolectric.buildActivity(MyCollectActivity.class).setup().get().findViewById(R.id.collect_null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Adds the page as a favourite through the web screen's button. */
    private static void favourite(String url, String module) throws Exception {
        // This repeats the first test's steps: open the web screen, report progress 100 to the
        // chrome client, wait for the button and click it. It returns only after the success
        // dialog shows.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HtmlViewActivity.class)
                .putExtra("gotoURL", url).putExtra("moduleName", module);
        HtmlViewActivity web = Robolectric.buildActivity(HtmlViewActivity.class, open).setup().get();
        final View collect = web.findViewById(R.id.htmlview_tv_collect);
        WebView view = (WebView) web.findViewById(R.id.htmlview_wv_content);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return collect.getVisibility() == View.VISIBLE;
            }
        });
        collect.performClick();
        waitFor(dialogSays("收藏成功"));
    }

    private static List<String> rowTexts(ListView list) {
        // getView(0, null, list) builds a new row view without a recycled one; it needs at least
        // one row in the adapter.
        View row = list.getAdapter().getView(0, null, list);
        return AppHost.texts(row);
    }

    private static Callable<Boolean> dialogSays(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest dialog is checked, so an older dialog that is still showing the
                // same text does not satisfy the condition; before any dialog exists,
                // getLatestDialog gives null.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /**
     * The condition is checked before each round. The final assertTrue checks it once more, so a
     * condition that turns true right at the 20 s deadline still passes, and one that is true at
     * once is called twice.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
