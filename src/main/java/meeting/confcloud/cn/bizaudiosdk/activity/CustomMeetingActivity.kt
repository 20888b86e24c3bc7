/*
 * Adds a live-stream start button, audience and comment buttons, and an end-of-meeting reminder
 * bar to the SDK's meeting screen. onCreate registers the activity as a meeting listener and looks
 * up the views. Once the meeting is connected, it asks the web API whether the meeting number is
 * bound, and the reply stored in isMuDuBinding drives updateLiveButton. Pressing the start button
 * opens the stream URL, then disables the button and shows a progress bar until either the
 * per-second monitor sees the live-stream panel or a timeout runnable restores them. Host changes
 * can fetch the remaining time and schedule the reminder snackbar; all of this runs through one
 * main-thread handler.
 */
package meeting.confcloud.cn.bizaudiosdk.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import meeting.confcloud.cn.bizaudiosdk.AudienceActivity
import meeting.confcloud.cn.bizaudiosdk.BizVideoService
import meeting.confcloud.cn.bizaudiosdk.Constants
import meeting.confcloud.cn.bizaudiosdk.MD5Tool
import meeting.confcloud.cn.bizaudiosdk.R
import meeting.confcloud.cn.bizaudiosdk.bean.CheckMuduBindingEntity
import meeting.confcloud.cn.bizaudiosdk.tools.APITools
import meeting.confcloud.cn.bizaudiosdk.tools.SharedPreferencesTools
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.ConfRemainedTimeEntity

import us.zoom.androidlib.util.StringUtil
import us.zoom.sdk.InMeetingChatMessage
import us.zoom.sdk.InMeetingService
import us.zoom.sdk.InMeetingServiceListener
import us.zoom.sdk.MeetingActivity
import us.zoom.sdk.ZoomSDK

/**
 * 获得直播推流地址用于判断直播按钮显示或隐藏、获得推流地址、更新直播推流按钮显示、
 */
class CustomMeetingActivity : MeetingActivity(), InMeetingServiceListener {
    /**
     * Written only by a successful binding reply and false before it. It picks the start-button
     * timeout (8000 ms when true, 2000 ms otherwise), decides whether the timeout shows a toast,
     * and decides whether updateLiveButton touches the comment and audience buttons.
     */
    internal var isMuDuBinding: Boolean = false

    /**
     * The Kotlin setter for this property is exposed to Java under the name setLayout.
     */
    @set:JvmName("setLayout")
    lateinit var layout_2: ConstraintLayout
    lateinit var buttonAudience: TextView
    lateinit var buttonComment: TextView
    lateinit var linearLayoutLiveStream: LinearLayout
    lateinit var progressBar2: ProgressBar
    lateinit var buttonStartLiveStream: TextView

    /**
     * Both are assigned at the top of onCreate. They must be set before inivView runs, because
     * inivView and updateLiveButton read inMeetingService.isMeetingHost.
     */
    lateinit var zoomSDK: ZoomSDK
    lateinit var inMeetingService: InMeetingService

    var mTag = "CustomMeetingActivityFreeman"
    /**
     * Holds the remaining seconds from the last successful remaining-time reply; here it is only
     * written and logged.
     */
    var countdown: Long = 0
    /**
     * Excess time from the remaining-time reply, formatted into the reminder template when the
     * prompt text is empty.
     */
    var execessTiem: Int = 0
    /**
     * Created on the thread that builds the activity, so every posted runnable (monitor, timeout,
     * reminder) runs on the UI thread.
     */
    internal val handler = Handler()
    /**
     * Built in inivView with indefinite length, so once shown it stays until OK is tapped or
     * switchSnackBar(false) is called.
     */
    lateinit var snackbar: Snackbar

    /**
     * The base activity inflates this layout; it must contain every id that inivView looks up.
     */
    override fun getLayout(): Int {
        return R.layout.activity_my_meeting
    }

    //初始化满度相关对象，控件等对象
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        zoomSDK = ZoomSDK.getInstance()
        inMeetingService = zoomSDK.inMeetingService
        inMeetingService.addListener(this)

        inivView()

        // Covers a meeting that was already connected when the activity was created; otherwise
        // onMeetingConnected starts the binding check later.
        if (this.isMeetingConnected) {
            handlStartLiveStreamButton(getMeetingNo())
        }
    }

    override fun onResume() {
        super.onResume()
        // Visibility is recomputed on every resume, because host status or the binding flag may
        // have changed while paused.
        updateLiveButton()
        this.start()
        muteVideo(true)
    }

    override fun onPause() {
        // The monitor loop is restarted by onResume.
        stop()
        super.onPause()
    }

    override fun onDestroy() {
        // Removing the listener stops the service from calling back into a destroyed activity.
        // Clearing the handler cancels the monitor loop, any pending timeout and every queued
        // reminder.
        inMeetingService.removeListener(this)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun inivView() {
        // Each cast throws if the id is missing from the layout or names a different view type.
        layout_2 = findViewById(R.id.my_meeting_activity_layout) as ConstraintLayout
        buttonAudience = findViewById(R.id.buttonAudience) as TextView
        buttonComment = findViewById(R.id.buttonComment) as TextView
        progressBar2 = findViewById(R.id.progressBar2) as ProgressBar
        linearLayoutLiveStream = findViewById(R.id.panelLiveStream) as LinearLayout
        buttonStartLiveStream = findViewById(R.id.buttonStartLiveStream) as TextView
        buttonAudience!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@CustomMeetingActivity, AudienceActivity::class.java)
                intent.putExtra("MeetingNo", getMeetingNo())
                this@CustomMeetingActivity.startActivity(intent)
            }
        })
        buttonComment!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@CustomMeetingActivity, CommentActivity::class.java)
                intent.putExtra("MeetingNo", getMeetingNo())
                this@CustomMeetingActivity.startActivity(intent)
            }
        })
        buttonStartLiveStream!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When the live-stream panel is already showing, the tap is forwarded to the
                // panel's own click handling instead of opening the URL again.
                if (this@CustomMeetingActivity.linearLayoutLiveStream!!.visibility == View.VISIBLE) {
                    this@CustomMeetingActivity.linearLayoutLiveStream!!.performClick()
                } else {
                    val url = getLiveStreamURL()
                    val uri = Uri.parse(url)
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = uri
                    this@CustomMeetingActivity.startActivity(intent)
                    // The button stays disabled until one of two things restores it. If the
                    // monitor sees the panel, say after 3 s, it restores the button and cancels
                    // the timeout. If no panel appears, the timeout fires after 8 s (bound) or 2 s
                    // (unbound).
                    buttonStartLiveStream!!.isEnabled = false
                    progressBar2!!.visibility = View.VISIBLE
                    if (this@CustomMeetingActivity.isMuDuBinding) {
                        this@CustomMeetingActivity.handler.postDelayed(handlerLiveStreamButtonAndProgressBarRunnable, 8000)
                    } else {
                        this@CustomMeetingActivity.handler.postDelayed(handlerLiveStreamButtonAndProgressBarRunnable, 2000)
                    }
                }
            }
        })

        // The empty text is a placeholder; switchSnackBar sets the real text before each show.
        snackbar = Snackbar.make(layout_2!!, "", Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", object : View.OnClickListener {
                    override fun onClick(view: View) {
                        snackbar!!.dismiss()
                    }
                })

        // Only the host sees the start button initially; updateLiveButton refines visibility on
        // resume and on host changes.
        if (this.isLiveStreamMeeting) {
            if (inMeetingService.isMeetingHost) {
                buttonStartLiveStream.visibility = View.VISIBLE
            }
        }
    }

    /**
     * When the prompt text is non-null but empty, the reminder uses the string template filled
     * with execessTiem; in every other case the prompt text is set as returned.
     */
    fun switchSnackBar(isShow: Boolean) {
        if (isShow) {
            val text = BizVideoService.getInstance(this).getPromptText(this)
            if (text != null && text.isEmpty()) {
                val template = resources.getString(R.string.toast_end_of_the_meeting_reminding)
                val delayTimeText = String.format(template, execessTiem)
                snackbar!!.setText(delayTimeText)
            } else {
                snackbar!!.setText(text)
            }
            snackbar!!.show()
        } else {
            snackbar!!.dismiss()
        }

    }

    /**
     * Does nothing unless the meeting is a live-stream meeting. For the host, it renames the own
     * user to the stored UNAME when one exists, shows the start button, and shows comment and
     * audience only when bound. For others, it hides these. When not bound, comment and audience
     * keep their layout visibility.
     */
    fun updateLiveButton() {
        if (this.isLiveStreamMeeting) {
            if (inMeetingService!!.isMeetingHost) {
                if (!TextUtils.isEmpty(SharedPreferencesTools.getMyString(this, "UNAME"))) {
                    val username = SharedPreferencesTools.getMyString(this, "UNAME")
                    inMeetingService!!.changeName(username, inMeetingService!!.myUserID)
                }
                buttonStartLiveStream
                        .visibility = View.VISIBLE
                if (this.isMuDuBinding)
                {
                    buttonComment.visibility = View.VISIBLE
                    buttonAudience.visibility = View.VISIBLE
                }
            } else {
                buttonStartLiveStream.visibility = View.GONE
                if (this.isMuDuBinding)
                {
                    buttonComment.visibility = View.GONE
                    buttonAudience.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A fresh connection triggers the binding check, whose reply updates the buttons.
     */
    override fun onMeetingConnected() {
        super.onMeetingConnected()

        if (this.isLiveStreamMeeting) {
            handlStartLiveStreamButton(getMeetingNo())
        }
    }

    /**
     * A new host changes which buttons apply. Each remaining-time fetch posts another reminder;
     * earlier ones are removed only by onDestroy.
     */
    override fun onMeetingHostChanged(userId: Long) {
        updateLiveButton()
        if (BizVideoService.getInstance(this).isDisplayPromptTime(this)) {
            confRemaindTimeFromWebservice()
        }
    }


    /**
     * This and the following listener callbacks are left empty; this screen reacts only to
     * connection and host changes.
     */
    override fun onMeetingUserJoin(lstUserID: Long) {

    }

    override fun onMeetingUserLeave(lstUserID: Long) {

    }

    override fun onMeetingUserUpdated(userId: Long) {

    }

    override fun onMeetingSecureKeyNotification(keyBytes: ByteArray?) {

    }

    override fun onLowOrRaiseHandStatusChanged(l: Long, b: Boolean) {

    }

    override fun onSpotlightVideoChanged(b: Boolean) {

    }

    override fun onChatMessageReceived(inMeetingChatMessage: InMeetingChatMessage?) {

    }

    override fun onUserAudioTypeChanged(l: Long) {

    }

    override fun onUserAudioStatusChanged(l: Long) {

    }

    override fun onUserVideoStatusChanged(l: Long) {

    }

    /**
     * 超时后恢复直播按钮并隐藏进度条
     */
    internal var handlerLiveStreamButtonAndProgressBarRunnable: Runnable = object : Runnable {
        // Unbound meetings are restored silently; only bound meetings get the time_out toast.
        override fun run() {

            buttonStartLiveStream!!.isEnabled = true
            progressBar2!!.visibility = View.GONE

            if (isMuDuBinding) {

                Toast.makeText(this@CustomMeetingActivity, R.string.time_out, Toast.LENGTH_SHORT).show()

            }
        }
    }

    /**
     * 每秒检测是否已经开始推流
     * 如果已经开始推流则停止定时任务
     */
    private val runnableMonitorLiveSteam = object : Runnable {
        // The loop reposts itself every second whether or not the panel is visible, so only stop()
        // or onDestroy ends it. Seeing the panel restores the button and cancels the pending
        // timeout.
        override fun run() {
            if (linearLayoutLiveStream!!.visibility == View.VISIBLE) {
                buttonStartLiveStream!!.isEnabled = true
                progressBar2!!.visibility = View.GONE

                handler.removeCallbacks(handlerLiveStreamButtonAndProgressBarRunnable)
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * 检测直播是否为满度直播间
     */
    private fun handlStartLiveStreamButton(webinarNo: String) {
        val SIGN_KEY = "YOUR_SIGN_KEY"
        val date = Date()
        val timestamp = date.time
        // The token is the MD5 of key, timestamp and meeting number joined by "|"; for example,
        // time T and meeting 123456 give key|T|123456. The same timestamp is sent alongside the
        // token.
        val checkstring = SIGN_KEY + "|" + timestamp + "|" + webinarNo
        val token = MD5Tool.getMD5Digest(checkstring)
        val apiService = APITools.getApiService(this)
        // The request runs on the IO scheduler, and the reply is observed on the main thread so
        // onNext can change views.
        apiService.checkMudubinding(webinarNo, "" + timestamp.toString(), token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<CheckMuduBindingEntity> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(response: CheckMuduBindingEntity) {
                Log.d(mTag, response.toString())
                // A non-success status leaves isMuDuBinding and the buttons unchanged.
                if (response.getStatus() != Constants.JSON_RESULT_SUCCESS) {
                    Log.e(mTag, "")
                } else {
                    isMuDuBinding = response.isBinding
                    updateLiveButton()
                }
            }

            // Any network or parsing error only shows a toast; the binding flag keeps its previous
            // value.
            override fun onError(e: Throwable) {
                Toast.makeText(this@CustomMeetingActivity, "handlStartLiveStreamButton() ERROR", Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {

            }
        })

    }

    /**
     * 从WEB接口获取会议剩余时间
     */
    fun confRemaindTimeFromWebservice() {
        val apiService = APITools.getApiService(this)
        val confnum = getMeetingNo()
        // The host flag is sent as the string "true" or "false".
        apiService.getConfRemaindTime(confnum, inMeetingService.isMeetingHost.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ConfRemainedTimeEntity> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(confRemainedTimeEntity: ConfRemainedTimeEntity) {
                Log.d(mTag, confRemainedTimeEntity.toString())

                when (confRemainedTimeEntity.status) {
                    //请求成功
                    Constants.JSON_RESULT_SUCCESS -> {
                        // remaind_time is in seconds and is multiplied by 1000 for postDelayed, so
                        // 300 schedules the reminder 300000 ms (5 minutes) later. Non-success
                        // replies schedule nothing.
                        val remaindTiem = confRemainedTimeEntity.remaind_time.toLong()
                        execessTiem = confRemainedTimeEntity.excess_time.toInt()

                        // 剩余时间到达后显示会议结束提醒
                        val endOfMeetingReminder = object : Runnable {
                            override fun run() {
                                switchSnackBar(true)
                            }
                        }
                        handler.postDelayed(endOfMeetingReminder, remaindTiem * 1000)
                        countdown = remaindTiem
                        Log.e(mTag, "countdown:" + countdown)
                    }

                    else -> {
                    }
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        })

    }

    /**
     * 获得会议号
     */
    private fun getMeetingNo(): String {
        // The numeric meeting number is turned into a decimal string, which is used for both
        // intents and API calls.
        return inMeetingService!!.currentMeetingNumber.toString()

    }

    /**
     * 判断会议是否为直播会议
     */
    private val isLiveStreamMeeting: Boolean
        get() {
            Log.e(mTag, "isLiveStreamMeeting : " + getLiveStreamURL())
            // Gates the start button, the host rename and the binding check on connect. Each read
            // logs the URL and calls getLiveStreamURL twice.
            return !StringUtil.isEmptyOrNull(getLiveStreamURL())
        }

    /**
     * 获得直播地址，目前返回空字符串
     */
    private fun getLiveStreamURL(): String {

        return ""
    }

    private fun start() {
        // Removing the loop first keeps only one copy queued, even if onResume runs twice without
        // a pause in between.
        stop()
        handler.post(runnableMonitorLiveSteam)
    }

    private fun stop() {
        // Only the monitor loop is cancelled; a pending timeout or reminder still fires after a
        // pause.
        handler.removeCallbacks(runnableMonitorLiveSteam)
    }

}
