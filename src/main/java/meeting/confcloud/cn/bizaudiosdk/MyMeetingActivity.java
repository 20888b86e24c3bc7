/*
 * Extends the SDK meeting screen with a start-live-stream button for hosts, plus audience and
 * comment buttons that follow the live-stream panel. A Handler runnable polls the panel's
 * visibility every second from onResume until onStop. It shows the audience and comment buttons
 * only while the panel is visible. Those two buttons open other activities and pass the current
 * meeting number as the "MeetingNo" string extra, which CommentActivity reads back.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import meeting.confcloud.cn.bizaudiosdk.activity.CommentActivity;

import us.zoom.androidlib.util.StringUtil;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.MeetingActivity;
import us.zoom.sdk.ZoomSDK;

public class MyMeetingActivity extends MeetingActivity {

    /*
    本类包含直播按钮、受众按钮和评论按钮，
    我们在onResume阶段启动一个定时器，每秒检查一次直播面板是否可见
     */

    String TAG = "MyMeetingActivity";
    @BindView(R.id.buttonStartLiveStream)
    TextView buttonStartLiveStream;//开启直播按钮

    InMeetingService inMeetingService;

    Handler mHandler = new Handler();

    LinearLayout linearLayoutLiveStream;

    @BindView(R.id.buttonComment)
    TextView buttonComment;//评论按钮

    @BindView(R.id.buttonAudience)
    TextView buttonAudience;//受众按钮

    /**
     * Runs on the main thread through mHandler and re-posts itself every 1000 ms, so the buttons
     * lag the panel by about one second at most. It relies on linearLayoutLiveStream, which
     * onResume assigns before start() posts it.
     */
    private Runnable liveStreamPanelPoll = new Runnable() {
        @Override
        public void run() {
            if (linearLayoutLiveStream.getVisibility() == View.VISIBLE) {
                buttonAudience.setVisibility(View.VISIBLE);
                buttonComment.setVisibility(View.VISIBLE);
            } else {
                buttonAudience.setVisibility(View.GONE);
                buttonComment.setVisibility(View.GONE);
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_my_meeting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        获得meetingService,便于读取会议信息
         */
        inMeetingService = ZoomSDK.getInstance().getInMeetingService();
        /*
        与视图绑定
         */
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Assigned before start() so that the first poll finds a view.
        linearLayoutLiveStream = (LinearLayout) findViewById(R.id.panelLiveStream);
        // isLiveStreamMeeting is true only when getLiveStreamURL returns a non-empty string, and
        // the button appears only for the host of such a meeting.
        if (isLiveStreamMeeting() && inMeetingService.isMeetingHost()) {
            buttonStartLiveStream.setVisibility(View.VISIBLE);
        }

        //启动后台任务
        start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending poll so that it stops once the activity is no longer visible;
        // onResume queues it again.
        stop();
    }

    @Override
    protected void onMeetingConnected() {
        super.onMeetingConnected();

        // Repeats the onResume check so the button can also appear when the meeting connects after
        // the activity has resumed.
        if (isLiveStreamMeeting() && inMeetingService.isMeetingHost()) {
            buttonStartLiveStream.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.buttonAudience)
    void onAudienceButtonClick()
    {
        Intent intent = new Intent(this,AudienceActivity.class);
        intent.putExtra("MeetingNo",getMeetingNo());
        startActivity(intent);
    }

    @OnClick(R.id.buttonComment)
    void onCommentButtonClick()
    {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("MeetingNo",getMeetingNo());
        startActivity(intent);
    }

    /**
     * 开始直播
     */
    @OnClick(R.id.buttonStartLiveStream)
    void onStartLiveStreamButtonClick() {
        String url = getLiveStreamURL();
        // Hands the stream address to whatever activity handles a VIEW intent for that URI.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 获得会议推流地址
     */
    private String getLiveStreamURL() {
        return "";
    }

    /**
     * 是否为直播会议，开启按钮
     */
    private boolean isLiveStreamMeeting() {
        return !StringUtil.isEmptyOrNull(getLiveStreamURL());
    }

    private String getMeetingNo() {
        // Appending an empty string turns the meeting number into a String, which matches the
        // getStringExtra read in CommentActivity.
        return inMeetingService.getCurrentMeetingNumber() + "";
    }

    /**
     * 开始定时检查直播面板
     */
    private void start() {
        // Removing first means a repeated onResume never leaves two copies of liveStreamPanelPoll
        // queued, which would double the polling rate.
        stop();
        mHandler.post(liveStreamPanelPoll);
    }

    /**
     * 停止定时检查直播面板
     */
    private void stop() {
        mHandler.removeCallbacks(liveStreamPanelPoll);
    }

}
