/*
 * Wraps the meeting SDK as a process-wide singleton for the host app. authSdk checks the network,
 * asks the web service for credentials and, on status 100, initialises the SDK with them.
 * startMeeting and the joinMeeting overloads then check SDK state and the meeting number, send an
 * operation log in the background, build options from the settings held here, and call the SDK's
 * meeting service. Results reach the host as numeric codes through ActionListener, SDK start-up
 * through SDKInitializeListener, and meeting end through BizMeetingFinishedListener.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import meeting.confcloud.cn.bizaudiosdk.tools.SharedPreferencesTools;

import org.apache.commons.lang.StringUtils;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class AudioServers implements Constants,ZoomSDKInitializeListener, MeetingServiceListener {
    /**
     * The meeting type passed to every startMeeting call.
     */
    private static final int STYPE =99;
    private static AudioServers audioServers;
    private GsonBeanAuthResult gsonBeanAuthResult = new GsonBeanAuthResult();
    /**
     * channelId and authId are filled only by a successful auth. Logs sent before that carry an
     * empty channel and authId 0.
     */
    private static String channelId = "";
    private static int authId = 0;
    private SDKInitializeListener mSDKInitializeListener;
    private ActionListener mActionListener;
    private Context context;
    private WebServerOperation webServerOperation;
    boolean isNoButtonView = false;
    private String webinar_token = "";

    private BizMeetingFinishedListener mBizMeetingServiceListener;

    public static final int SEND_TOAST_HTTP_STATUS_MESSAGE = 100001;
    /**
     * Bound to the looper of the thread that creates the singleton. A
     * SEND_TOAST_HTTP_STATUS_MESSAGE sent through getHandler must carry an Integer in obj, which
     * is forwarded as action 1004; other message codes are ignored.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case SEND_TOAST_HTTP_STATUS_MESSAGE:
                    if(mActionListener != null)
                        mActionListener.onAction(1004, (int) msg.obj);
            }
        }
    };

    private boolean meetingSettingCloseCamera = false;
    private boolean meetingSettingConnectAudio = false;

    public Handler getHandler() {
        return mHandler;
    }

    private AudioServers(Context context)
    {
        this.context = context;
        webServerOperation = new WebServerOperation();
    }


    /**
     * Synchronized so that concurrent first calls create only one instance. The first caller's
     * context is kept and later contexts are ignored.
     */
    public static synchronized AudioServers getInstance(Context context)
    {
        if(audioServers==null)
            audioServers = new AudioServers(context);
        return audioServers;
    }
    /**
     * Does nothing, and calls no listener, when the SDK is already initialised. Exceptions, such
     * as those from reading config.properties, are printed and swallowed.
     */
    public void authSdk(final String channelId, String key)
    {

        try {
            // Without a network, reports 1005 with 0 and sends no auth request.
            if(!isNetworkConnected()){

                if(mActionListener!=null)
                    mActionListener.onAction(1005,0);

                return;
            }
            PropertiesTools.getPropertiesIns(this.context, "config.properties");
            final String DSKVersion = PropertiesTools.getStringValue("sdk_version");
            // The token is the MD5 digest of the channel id and the key joined with "|". For
            // channel "c1" it covers "c1|"+key.
            final String token = MD5Tool.getMD5Digest(channelId + "|" + key);
            ZoomSDK zoomSDK = ZoomSDK.getInstance();
            if(!zoomSDK.isInitialized()){

                new AsyncTask<String, Void, Integer>(){
                    @Override
                    protected Integer doInBackground(String... strings) {
                        // Runs on a background thread. The result is stored in the field so
                        // onPostExecute, on the main thread, can read it.
                        gsonBeanAuthResult = webServerOperation.auth(channelId, token, DSKVersion, context);
                        return 1;
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                        // Only status 100 counts as success. The returned authId and this call's
                        // channelId then go into the static fields, and the SDK is initialised
                        // with the returned key and secret, answering through
                        // onZoomSDKInitializeResult.
                        if (gsonBeanAuthResult != null && gsonBeanAuthResult.getStatus() == 100) {
                            GsonBeanAuthResult.DataBean databean = gsonBeanAuthResult.getData();
                            authId = databean.getAuthId();
                            AudioServers.channelId = channelId;
                            ZoomSDK zoomSDK = ZoomSDK.getInstance();
                            zoomSDK.initialize(context, databean.getKey(), databean.getSecret(), "meeting.example", AudioServers.this);
                            BizVideoService.isAutoSuccessed = true;
                        }else
                        {
                            BizVideoService.isAutoSuccessed = false;
                            if(mActionListener != null)
                            {
                                // A null response reports 1000 with 0 and status 0 reports 1002
                                // with 1001. Any other status is reported as 1002 with that
                                // status, so status 7 gives 1002 with 7.
                                if(gsonBeanAuthResult==null){
                                    mActionListener.onAction(1000, 0);
                                }else{

                                    if(gsonBeanAuthResult.getStatus() ==0){
                                        mActionListener.onAction(1002, 1001L);
                                    }else{
                                        mActionListener.onAction(1002, gsonBeanAuthResult.getStatus());
                                    }
                                }
                            }
                        }
                        super.onPostExecute(integer);
                    }
                }.execute();

            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as connected.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 呼出用户
     * @param number 电话号码
     * @param username 用户名
     * @param isCallMe 是否呼叫自己
     * @return 是否成功
     */
    public boolean dialOutUser(String number, String username, boolean isCallMe){


        return ZoomSDK.getInstance().getMeetingService().dialOutUser(number, username, isCallMe);
    }

    private  String mTag = "AudioServersLog";

    /**
     * 取消呼出(仅在呼出进行中时)
     * @param isCallMe 是否呼叫自己
     * @return 是否已取消
     */
    public boolean cancelDialOut(boolean isCallMe){

        // Asks the SDK to cancel only when it reports a dial-out in progress; otherwise it returns
        // false without calling cancel.
        boolean isCancelDialOut = false;
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        boolean isDialOutInProgress = meetingService.isDialOutInProgress();
        if(isDialOutInProgress){
            Log.d(mTag, "isDialOutInProgress: true");
            isCancelDialOut = meetingService.cancelDialOut(isCallMe);
        }else{
            Log.d(mTag, "isDialOutInProgress: false");
        }
        return  isCancelDialOut;
    }

    /**
     * 加回调监听
     * @param bizDialOutListener
     */
    public void addDialOutListener(BizDialOutListener bizDialOutListener){

        ZoomSDK.getInstance().getMeetingService().addDialOutListener(bizDialOutListener);
    }

    public void startMeeting(final String userId, final String userName, String token, final String meetingNo,  final String cuid)
    {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        // Reports 1003 and returns when the SDK isn't initialised and a listener is registered.
        if (!zoomSDK.isInitialized() && mActionListener != null)
        {
            mActionListener.onAction(1003,0);
            return;
        }

        // The meeting number must be non-blank and all digits after trimming, so " 8123 " passes
        // and "812-3" fails. A bad number is only logged and no listener is called.
        if(meetingNo.trim().equals("")|| !org.apache.commons.lang.StringUtils.isNumeric(meetingNo.trim())) {
            Log.e(mTag, "meetingNo error");
            return;
        }

        new AsyncTask<String,Void,String>(){

            @Override
            protected String doInBackground(String... strings) {
                // The log request runs in the background and isn't awaited, so the meeting starts
                // while it is still being sent.
                webServerOperation.recordOperationLog("start",channelId,meetingNo,userName,userId,""+authId,"",cuid);
                return null;
            }

        }.execute();

        MeetingService meetingService = zoomSDK.getMeetingService();
        StartMeetingOptions startMeetingOptions = new StartMeetingOptions();
        startMeetingOptions.participant_id = cuid;
        // The audio and video flags come from the setters below and apply to every later start.
        startMeetingOptions.no_audio = meetingSettingConnectAudio;
        startMeetingOptions.no_video = meetingSettingCloseCamera;
        startMeetingOptions.invite_options = 2;
        // The no-button setting adds view option 1; when it is off, the option keeps its default.
        if(isNoButtonView){
            startMeetingOptions.meeting_views_options = 1;
        }
        meetingService.startMeeting(this.context, userId,token,STYPE, meetingNo,userName,startMeetingOptions);



    }
    private void setAutoConnectVoIP(ZoomSDK zoomSDK){

        zoomSDK.getMeetingSettingsHelper().setAutoConnectVoIPWhenJoinMeeting(true);
    }
    /**
     * Joins with a password. Apart from passing the password, it follows the same checks, logging
     * and options as the overload below.
     */
    public void joinMeeting(final String userName, final String meetingNo, String meetingPassword, final String uId,  final String cuid)
    {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        setAutoConnectVoIP(zoomSDK);

        if (!zoomSDK.isInitialized() && mActionListener != null)
        {
            mActionListener.onAction(1003, 0);
            return;
        }

        if(meetingNo.trim().equals("")|| !org.apache.commons.lang.StringUtils.isNumeric(meetingNo.trim())) {

            return;
        }

        new AsyncTask<String,Void,String>(){

            @Override
            protected String doInBackground(String... strings) {
                webServerOperation.recordOperationLog("join",channelId,meetingNo,userName,"",""+authId,uId,cuid);
                return null;
            }

        }.execute();

        MeetingService meetingService = zoomSDK.getMeetingService();
        JoinMeetingOptions joinMeetingOptions = new JoinMeetingOptions();
        joinMeetingOptions.participant_id = cuid;
        // Audio is always requested when joining, whatever setMeetingSettingConnectAudio holds;
        // only the camera setting applies.
        joinMeetingOptions.no_audio = false;
        joinMeetingOptions.no_video = meetingSettingCloseCamera;
        joinMeetingOptions.participant_id = cuid;
        if(isNoButtonView){
            joinMeetingOptions.meeting_views_options = 1;
        }
        // The token given to setWebinar_token is attached only when it is non-empty.
        if(!webinar_token.equals("")){
            joinMeetingOptions.webinar_token = webinar_token;
        }
        meetingService.joinMeeting(context,meetingNo,userName,meetingPassword, joinMeetingOptions);


    }

    /**
     * 加入
     * @param userName
     * @param meetingNo
     * @param uId
     * @param cuid
     */
    public void joinMeeting(final String userName, final String meetingNo, final String uId,  final String cuid)
    {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        setAutoConnectVoIP(zoomSDK);
        if (!zoomSDK.isInitialized() && mActionListener != null)
        {
            mActionListener.onAction(1003, 0);
            return;
        }

        if(meetingNo.trim().equals("")|| !org.apache.commons.lang.StringUtils.isNumeric(meetingNo.trim())) {
            Log.e(mTag,"meetingNo error");
            return;
        }

        new AsyncTask<String,Void,String>(){

            @Override
            protected String doInBackground(String... strings) {
                webServerOperation.recordOperationLog("join",channelId,meetingNo,userName,"",""+authId,uId,cuid);
                return null;
            }

        }.execute();

        MeetingService meetingService = zoomSDK.getMeetingService();
        JoinMeetingOptions joinMeetingOptions = new JoinMeetingOptions();
        joinMeetingOptions.participant_id = cuid;
        joinMeetingOptions.no_audio = false;
        joinMeetingOptions.no_video = meetingSettingCloseCamera;
        joinMeetingOptions.participant_id = cuid;
        if(isNoButtonView){
            joinMeetingOptions.meeting_views_options = 1;
        }
        if(!webinar_token.equals("")){
            joinMeetingOptions.webinar_token = webinar_token;
        }
        // The SDK's return value is only logged, not passed to any listener.
        int ret =  meetingService.joinMeeting(context,meetingNo,userName, joinMeetingOptions);
        Log.i(mTag,"onClickBtnJoinMeeting, ret="+ret);
    }
    @Deprecated
    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        if(mSDKInitializeListener !=null)
            mSDKInitializeListener.onSDKInitializeResult(errorCode, internalErrorCode);

        // Only here does this class register itself with the meeting service, and only on success,
        // so onMeetingEvent depends on a successful initialisation.
        if (errorCode == 0)
            registerMeetingServiceListener();


        if(mActionListener != null)
        {
            // Writes errorCode and then the absolute internal code as decimal digits and parses
            // the result. For example, errorCode 3 and internal -12 give "312", reported as 1006
            // with 312; success reports 1007 with 0.
            String temp = ""+errorCode+Math.abs(internalErrorCode);
            long combinationErrorCode = Long.parseLong(temp);
            if (errorCode == 0) {
                mActionListener.onAction(1007, errorCode);
            }
            else {
                mActionListener.onAction(1006, combinationErrorCode);
            }
        }
    }

    private void registerMeetingServiceListener() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        if (null != meetingService){
            meetingService.addListener(this);
        }
    }
    public boolean isInitialized(){

        return ZoomSDK.getInstance().isInitialized();
    }


    public void addMeetingFinishedListener(BizMeetingFinishedListener bizMeetingServiceListener){
        // Holds one listener; adding another replaces it.
        this.mBizMeetingServiceListener = bizMeetingServiceListener;
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
        // Only event 0 is passed on, as onMeetingFinished; other events and their error codes are
        // ignored.
        if(meetingEvent == 0){


            if(mBizMeetingServiceListener!=null){
                mBizMeetingServiceListener.onMeetingFinished();
            }
        }
    }

    public void setMeetingSettingCloseCamera(boolean meetingSettingCloseCamera) {
        this.meetingSettingCloseCamera = meetingSettingCloseCamera;
    }

    public void setMeetingSettingConnectAudio(boolean meetingSettingConnectAudio) {
        this.meetingSettingConnectAudio = meetingSettingConnectAudio;
    }

    protected String getVersion(){

        return ZoomSDK.getInstance().getVersion(context);
    }
    /*************************************  Listener  ******************************************************/
    public void addSDKInitializeListener( SDKInitializeListener SDKInitializeListener)
    {
        mSDKInitializeListener = SDKInitializeListener;

    }

    public void addActionListener(ActionListener actionListener)
    {
        mActionListener = actionListener;

    }

    /**
     * Clears the listener only if the caller passes the current one, so a stale owner can't remove
     * a newer listener.
     */
    public void removeActionListener(ActionListener actionListener)
    {
        if (mActionListener == actionListener)
            mActionListener = null;
    }

    public ActionListener getActionListener() {
        return mActionListener;
    }

    /*************************************  Other Settings  ******************************************************/


    public void setDisablePromptTime(boolean isDisable) {
        // Kept through SharedPreferencesTools rather than in a field, unlike the meeting option
        // flags.
        SharedPreferencesTools.INSTANCE.putBoolean(context, isDisable);
    }

    public boolean isDisablePromptTime() {
        return SharedPreferencesTools.INSTANCE.getBoolean(context);
    }

    public void setPromptText(String promptText){
        SharedPreferencesTools.INSTANCE.putSeting(context, promptText);
    }
    public String getPromptText(){

       return SharedPreferencesTools.INSTANCE.getString(context);
    }


    /**
     * Read by startMeeting and by both joinMeeting overloads when they build options.
     */
    public void setNoButtonVideo(boolean isNoButtonView){
        this.isNoButtonView = isNoButtonView;
    }


    public void setWebinar_token(String webinar_token) {
        this.webinar_token = webinar_token;
    }
}
