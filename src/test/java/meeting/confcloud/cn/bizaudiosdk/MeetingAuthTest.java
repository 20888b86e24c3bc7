package meeting.confcloud.cn.bizaudiosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.AppHost;
import com.priderix.android.activity.FloatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingAuthTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /** Opens FloatActivity for a meeting, as the meeting broadcast's receiver would. */
    private static FloatActivity openMeeting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatActivity.class)
                .putExtra("action", SettingFest.action_Meeting)
                .putExtra("location", "http://time.meeting-corp.example/bizvideo?no=1");
        return Robolectric.buildActivity(FloatActivity.class, intent).setup().get();
    }

    /** Runs the main looper (and so the AsyncTask's onPostExecute) until the screen closes, ≤20 s. */
    private static void waitForFinish(FloatActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("FloatActivity never got an answer", activity.isFinishing());
    }

    // J37: authSdk sends the licence request; the server's refusal (status 1001) reaches
    // FloatActivity's onAction as 1002 with the status, and the SDK stays unauthorised
    @Test
    public void refusalReachesTheActionListener() throws Exception {
        FloatActivity activity = openMeeting();
        waitForFinish(activity);
        assertEquals("认证失败，错误代码:1002>1001", ShadowToast.getTextOfLatestToast());
        assertFalse(BizVideoService.getInstance(activity).isAutoSuccess());
    }

    // J37: with the network down no request is made; the listener gets the no-network code 1005
    @Test
    public void noNetworkGivesTheNoNetworkCode() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        FloatActivity activity = openMeeting();
        waitForFinish(activity);
        assertEquals("认证失败，错误代码:1005>0", ShadowToast.getTextOfLatestToast());
    }
}
