/*
 * Checks the work tab's light-app portal for a logged-in user. After the login, clicking the work
 * tab fills a RecyclerView, and the test polls it until it holds the two expected apps. It then
 * binds the second tile by hand, clicks it and follows the started-for-result intent into
 * BrowserActivity, where the web view's last loaded URL is compared with the app's page.
 */
package com.ralnozo.ecloud.im;

import static com.ralnozo.ecloud.im.ChatActivityTest.logInAs;
import static com.ralnozo.ecloud.im.ChatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.priderix.android.AppHost;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.im.fragment.MainFragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WorkPortalTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    // J51: the work tab loads 张三's light apps from the server (API/appuser) into LightAppDao and
    // shows them in order; tapping 新闻 opens BrowserActivity, whose Mwebview loads the app's page
    @Test
    public void workPortalListsLightAppsAndOpensOne() throws Exception {
        logInAs("zhangsan");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Nothing is listed until the work tab is selected, so the grid is read only after this
        // click.
        main.findViewById(R.id.main_tab_work).performClick();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.app_container);
        // The apps arrive from the server after the click, so the count is polled rather than read
        // once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 2;
            }
        });
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Creating and binding the holder directly gives a tile without a layout pass. Binding
        // position 1 checks the second app, which must be the news app if the server's order is
        // kept.
        RecyclerView.ViewHolder tile = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(tile, 1);
        assertEquals("新闻", ((TextView) tile.itemView.findViewById(R.id.app_name)).getText().toString());

        // The click starts the browser for a result, so the shadow records it as an
        // IntentForResult with its request code.
        tile.itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(202, open.requestCode);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open.intent).setup().get();
        // The shadow WebView records the URL passed to its last load call, so no page is fetched.
        assertEquals("http://api.oa-corp.example:8081/page/news",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }
}
