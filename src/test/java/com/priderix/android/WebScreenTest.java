/*
 * Tests HtmlViewActivity's web page screen: each test logs zhangsan in through LoginActivity,
 * opens a module page and drives it from outside. It calls the WebViewClient's page-finished and
 * URL-override callbacks, the download listener and the JavaScript bridge object the activity
 * registers. Results are read from Robolectric's WebView shadow (last loaded URL, last evaluated
 * script), from started Intents, from FileDao and from the clipboard. The fields are set afresh
 * for each test, and bridge answers arrive asynchronously, so waitFor pumps the main looper until
 * a condition holds.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.activity.CaptureActivity;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.activity.SelectPhotoDialog;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.ralnozo.ecloud.ec.brower.H5ImageViewActivity;
import com.priderix.android.activity.GestureLockActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.dbDao.FileDao;
import com.priderix.android.dbDao.LoginDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * Used both as the page URL and as the cookie lookup key; its module name is later expected as
     * the source of downloaded files.
     */
    private static final String MODULE = "http://api.oa-corp.example:8081/page/approval";

    /**
     * The controller is kept so a test can pause and resume the page later.
     */
    private ActivityController<HtmlViewActivity> page;
    private HtmlViewActivity web;
    private WebView view;
    /**
     * Gives access to the client, download listener, JavaScript interfaces and the last loaded or
     * evaluated content.
     */
    private ShadowWebView shadow;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void loggedInOnAModulePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        // Set before any activity starts, so the downloads later in the tests find external
        // storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // Waiting for the start after login makes sure the login has finished, so the token and
        // cookies exist before the page opens.
        LoginTest.waitForStart(login);
        Intent open = new Intent(app, HtmlViewActivity.class).putExtra("gotoURL", MODULE).putExtra("moduleName", "公文审批");
        page = Robolectric.buildActivity(HtmlViewActivity.class, open).setup();
        web = page.get();
        // The page WebView is found by id; its shadow is what the tests drive and read.
        view = (WebView) web.findViewById(R.id.htmlview_wv_content);
        shadow = shadowOf(view);
    }

    // J19: the module page loads with the login's cookies; a bridge call (phone_model) is answered
    // through the page's handler; hxoaperson:// opens the contact; a hxoagoto:// download lands in
    // My files
    @Test
    public void modulePageLoadsAndServesItsPage() throws Exception {
        // Setup alone loads the module URL; nothing else has been loaded yet.
        assertEquals(MODULE, shadow.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(MODULE);
        // The cookie must carry the same token LoginDao stored for the login.
        assertTrue(cookies, cookies.contains("access_token=" + new LoginDao(web).getToken()));
        // Robolectric's WebView loads nothing, so the page-finished step a real WebView would run
        // is called by hand before any bridge call.
        shadow.getWebViewClient().onPageFinished(view, MODULE);

        callFromPage("phone_model", "{}");
        waitFor(evaluated("phone_modelHandler"));
        // The failure message shows the whole evaluated script; the answer must carry this number.
        assertTrue(shadow.getLastEvaluatedJavascript(), shadow.getLastEvaluatedJavascript().contains("860000000000001"));

        // A true return means the app handled the URL itself instead of loading it; id/1002 names
        // contact 1002.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "hxoaperson://id/1002/"));
        Intent person = shadowOf(web).getNextStartedActivity();
        assertEquals(ContactsDetailsActivity.class.getName(), person.getComponent().getClassName());
        // The contact travels as a Serializable under the extra key asd.
        assertEquals(1002, ((Contact) person.getSerializableExtra("asd")).id);

        // Made final so the Callable below can use it.
        final int me = LoginInfo.getCurrentUserID(web);
        shadow.getWebViewClient().shouldOverrideUrlLoading(view,
                "hxoagoto://http/api.oa-corp.example:8081/upload/report.png#报告.png");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !new FileDao(web).queryFileAll(me).isEmpty();
            }
        });
        List<FileModel> files = new FileDao(web).queryFileAll(me);
        assertEquals("报告.png", files.get(0).file_name);
        assertEquals("公文审批", files.get(0).source);
        // A non-empty file on disk proves the download finished, not just that a record was
        // written.
        assertTrue(new File(files.get(0).file_path).length() > 0);
    }

    // J19: the other bridge handlers the page calls reach their screens; the picked contacts, the
    // location and the header switch answer back to the page
    @Test
    public void bridgeHandlersReachTheirTargets() throws Exception {
        // Granted up front so the scanner and location handlers do not stop on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadow.getWebViewClient().onPageFinished(view, MODULE);
        // lisi is looked up from the local contacts table by user id 1002; his person_id_mdm feeds
        // the requests and the result check.
        Contact lisi = new ContactDao(web).queryUserIdData(1002);
        // Each row holds a handler name, its data JSON and the activity class it must start.
        Object[][] cases = {
                {"scanQRCode", "{\"scan_type\":1}", CaptureActivity.class},
                {"MaxrockySelectFile", "{\"Url\":\"http://api.oa-corp.example:8081/upload\"}", SelectPhotoDialog.class},
                {"MaxrockyGetPersonInfo", "{\"personIdMdm\":\"" + lisi.person_id_mdm + "\"}", ContactsDetailsActivity.class},
                {"previewImage", "{\"current\":\"http://api.oa-corp.example:8081/upload/a.png\"}", H5ImageViewActivity.class},
                {"MaxrockyGoto", "{\"url\":\"http://api.oa-corp.example:8081/page/news\"}", HtmlViewActivity.class},
                {"selectContacts", "{\"select_contacts_type\":2}", AddressBookActivity.class},
        };
        Intent started = null;
        for (Object[] c : cases) {
            callFromPage((String) c[0], (String) c[1]);
            // started keeps the last case's Intent, the address book's, for the result step after
            // the loop, so selectContacts must stay last in the table.
            started = LoginTest.waitForStart(web);
            // The handler name is the failure message, so a failing row is named.
            assertEquals((String) c[0], ((Class<?>) c[2]).getName(), started.getComponent().getClassName());
        }
        // With the extra missing, the default 0 makes this check fail.
        assertEquals(1001, started.getIntExtra("pass_addressbook", 0));
        // the address book hands back the picked people
        GlobalPamas.userNames.add(lisi.person_id_mdm);
        // Passing the started Intent back as the request matches the result to the address book
        // call.
        shadowOf(web).receiveResult(started, Activity.RESULT_OK, new Intent());
        waitFor(evaluated("selectContactsHandler"));
        assertTrue(shadow.getLastEvaluatedJavascript().contains(lisi.person_id_mdm));

        callFromPage("currentLocation", "{}");
        // Only the handler's script being evaluated is checked, not a location value.
        waitFor(evaluated("currentLocationHandler"));
        // showType 1 is expected to hide the header, as the wait below checks.
        callFromPage("MaxrockyHeadNavigateShow", "{\"showType\":1}");
        final View head = web.findViewById(R.id.htmlview_headLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return head.getVisibility() == View.GONE;
            }
        });
    }

    // J19: the page's hxoa* links reach their targets: scan, photo picker, clipboard, title-bar
    // function, gesture check, tab page, and back to the opener with the URL to reload
    @Test
    public void hxoaLinksReachTheirTargets() throws Exception {
        // Granted so the sweep link reaches CaptureActivity instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.webkit.WebViewClient client = shadow.getWebViewClient();
        client.shouldOverrideUrlLoading(view, "hxoasweep://sweep/");
        // The later links are read with getNextStartedActivity at once, so they start their
        // activity during shouldOverrideUrlLoading itself.
        assertEquals(CaptureActivity.class.getName(), LoginTest.waitForStart(web).getComponent().getClassName());
        client.shouldOverrideUrlLoading(view, "hxoaphoto://expense/?count=3");
        Intent photo = shadowOf(web).getNextStartedActivity();
        assertEquals(SelectPhotoDialog.class.getName(), photo.getComponent().getClassName());
        // count=3 in the link becomes photoNum 3.
        assertEquals(3, photo.getIntExtra("photoNum", 0));
        // The percent-encoded UTF-8 path is decoded to the clipboard text 报销单.
        client.shouldOverrideUrlLoading(view, "hxoacopy://copy/%E6%8A%A5%E9%94%80%E5%8D%95");
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("报销单", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // name becomes the title-bar button's text, and function is what a click on that button
        // runs.
        client.shouldOverrideUrlLoading(view, "hxoagofunc://func?name=%E6%9B%B4%E5%A4%9A&function=showMore()");
        final TextView right = (TextView) web.findViewById(R.id.htmlview_tv_collect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return right.getVisibility() == View.VISIBLE && right.getText().toString().equals("更多");
            }
        });
        right.performClick();
        // The function is wrapped as javascript: with a trailing semicolon, so the exact string
        // matters.
        assertEquals("javascript:showMore();", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "hxoagesture://?success_fun=unlocked&error_fun=failed");
        Intent gesture = shadowOf(web).getNextStartedActivity();
        assertEquals(GestureLockActivity.class.getName(), gesture.getComponent().getClassName());
        client.shouldOverrideUrlLoading(view, "hxoatab://http/api.oa-corp.example:8081/page/news");
        assertEquals("http://api.oa-corp.example:8081/page/news", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "hxoaback://http/api.oa-corp.example:8081/page/approval");
        assertTrue(web.isFinishing());
        // The activity finishes with INTENT_HXOABACK and hands back the whole hxoaback URL, not
        // the mapped http one.
        assertEquals(HtmlViewActivity.INTENT_HXOABACK, shadowOf(web).getResultCode());
        assertEquals("hxoaback://http/api.oa-corp.example:8081/page/approval", shadowOf(web).getResultIntent().getStringExtra("hxoaback"));
    }

    // J19: a page opened from this one and closed with back leaves the sign-board callback alone;
    // going back over several pages reloads the given page once, not on every later resume; a
    // download that the page starts fetches the file it names
    @Test
    public void childPagesReturnAndThePageDownloads() throws Exception {
        android.webkit.WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(view, MODULE);
        callFromPage("MaxrockyGoto", "{\"url\":\"http://api.oa-corp.example:8081/page/news\"}");
        Intent child = LoginTest.waitForStart(web);
        // A child returning with result code 2 and a current extra must not load a URL holding
        // hxSignPath.
        shadowOf(web).receiveResult(child, 2, new Intent().putExtra("current", MODULE));
        assertFalse(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains("hxSignPath"));

        // The child page is built from the Intent this page started, as the user would reach it.
        HtmlViewActivity news = Robolectric.buildActivity(HtmlViewActivity.class, child).setup().get();
        // The child sends this URL back, with webviews=1& appended.
        String back = "http://api.oa-corp.example:8081/page/news?webviews=1&";
        shadowOf((WebView) news.findViewById(R.id.htmlview_wv_content)).getWebViewClient()
                .shouldOverrideUrlLoading((WebView) news.findViewById(R.id.htmlview_wv_content), "hxoaback://" + back);
        // The next resume reloads the URL the child sent back.
        page.pause().resume();
        assertEquals(back, shadow.getLastLoadedUrl());
        // Loading MODULE by hand and resuming again must leave it in place, so the back URL is
        // loaded once and not on every later resume.
        view.loadUrl(MODULE);
        page.pause().resume();
        assertEquals(MODULE, shadow.getLastLoadedUrl());

        final int me = LoginInfo.getCurrentUserID(web);
        // The arguments are URL, user agent, content disposition, MIME type and length; the file
        // name comes from the disposition.
        shadow.getDownloadListener().onDownloadStart("http://api.oa-corp.example:8081/upload/chart.png", "",
                "attachment; filename=\"chart.png\"", "image/png", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !new FileDao(web).queryFileAll(me).isEmpty();
            }
        });
        // Reads the first four bytes to check the file starts with the PNG signature.
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(new FileDao(web).queryFileAll(me).get(0).file_path);
        in.read(head);
        in.close();
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    /** The page calls a Java handler through the bridge, as its script would. */
    private void callFromPage(String handler, String data) throws Exception {
        // data is passed as a JSON string, not a nested object, with a fixed callback id.
        JSONObject m = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "js_cb_1");
        // _jsBridgeNative is the name the page's script uses to reach the Java side.
        Object nativeSide = shadow.getJavascriptInterface("_jsBridgeNative");
        Method post = nativeSide.getClass().getMethod("postMessage", String.class);
        // setAccessible is needed because getMethod can return a public method of a non-public
        // class, which reflection would refuse to invoke from here.
        post.setAccessible(true);
        post.invoke(nativeSide, m.toString());
    }

    private Callable<Boolean> evaluated(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Null until any script has been evaluated, which counts as not yet.
                String js = shadow.getLastEvaluatedJavascript();
                return js != null && js.contains(text);
            }
        };
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked at least once before the deadline; if it never held, the loop
        // ends at the 20 s mark.
        while (System.currentTimeMillis() < end && !condition.call()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checking once more after the loop lets a condition that turns true right at the deadline
        // still pass.
        assertTrue("timed out", condition.call());
    }
}
