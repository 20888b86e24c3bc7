/*
 * Gives one shared facade over an AudioServers instance for authorising the SDK, dialling out,
 * starting or joining meetings, changing meeting settings and registering listeners. Most public
 * methods pass their arguments straight to the AudioServers held from getInstance. The constructor
 * is private, so getInstance must run before any of them. The prompt-text and prompt-time methods
 * instead look up AudioServers through the Context they are given.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Context;

public class BizVideoService
{
	private static BizVideoService videoService = null;
	private static AudioServers audioServers = null;
	public static boolean isAutoSuccessed = false;
	private BizVideoService()
	{

	}

	/**
	 * Synchronized so that concurrent first calls build only one AudioServers and one
	 * BizVideoService. Only the first call's Context reaches AudioServers.getInstance; later calls
	 * return the cached objects and ignore their Context.
	 */
	public synchronized static BizVideoService getInstance(Context context)
	{
		if (audioServers == null) {
			audioServers = AudioServers.getInstance(context);
		}
		if (videoService == null) {
			videoService = new BizVideoService();
		}
		return videoService;
	}



	public void authSdk(String channelId, String key)
	{
		audioServers.authSdk(channelId, key);
	}

	public boolean dialOutUser(String number, String username, boolean isCallMe)
	{
		return audioServers.dialOutUser(number,username,isCallMe);
	}

	public void addDialOutListener(BizDialOutListener listener)
	{
		audioServers.addDialOutListener(listener);
	}

	public boolean cancelDialOut(boolean isCallMe)
	{
		return audioServers.cancelDialOut(isCallMe);
	}

	public void startMeeting(String userId, String userName, String token, String meetingNo, String cuid)
	{
		audioServers.startMeeting(userId, userName, token, meetingNo, cuid);
	}

	public void joinMeeting(String userName, String meetingNo, String password, String uId, String cuid)
	{
		audioServers.joinMeeting(userName, meetingNo, password, uId, cuid);
	}

	public void joinMeeting(String userName, String meetingNo, String uId, String cuid)
	{
		audioServers.joinMeeting(userName, meetingNo, uId, cuid);
	}

	/**
	 * The result comes only from AudioServers.isInitialized().
	 */
	public boolean isAutoSuccess()
	{
		if (audioServers.isInitialized() && audioServers.isInitialized()) {
			return true;
		}
		return false;
	}

	public void addMeetingFinishedListener(BizMeetingFinishedListener bizMeetingFinishedListener)
	{
		audioServers.addMeetingFinishedListener(bizMeetingFinishedListener);
	}


	public void setMeetingSettingCloseCamera(boolean meetingSettingCloseCamera)
	{
		audioServers.setMeetingSettingCloseCamera(meetingSettingCloseCamera);
	}

	public void setNoButtonVideo(boolean isNoButtonView) {
		audioServers.setNoButtonVideo(isNoButtonView);
	}

	/**
	 * Passes the negation of connectAudio, so true here reaches AudioServers as false.
	 */
	public void setMeetingSettingConnectAudio(boolean connectAudio) {
		audioServers.setMeetingSettingConnectAudio(!connectAudio);
	}

	public String getVersion() {
		return audioServers.getVersion();
	}

	public void addSDKInitializeListener(SDKInitializeListener sdkInitializeListener) {
		audioServers.addSDKInitializeListener(sdkInitializeListener);
	}


	public void addActionListener(ActionListener actionListener) {
		audioServers.addActionListener(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		audioServers.removeActionListener(actionListener);
	}

	public void setWebinar_token(String webinar_token) {
		audioServers.setWebinar_token(webinar_token);
	}

	/**
	 * Looks up AudioServers through the given Context rather than the cached field;
	 * setDisplayPromptTime forwards its flag here unchanged.
	 */
	@Deprecated
	private void setDisablePromptTime(Context context,boolean isDisablePromptTime) {
		AudioServers.getInstance(context).setDisablePromptTime(isDisablePromptTime);
	}

	@Deprecated
	private boolean isDisablePromptTime(Context context) {
		return AudioServers.getInstance(context).isDisablePromptTime();
	}

	/**
	 * Calls AudioServers.getInstance(context) on each call instead of using the cached
	 * audioServers field.
	 */
	public void setPromptText(Context context, String promptText) {
		AudioServers.getInstance(context).setPromptText(promptText);
	}

	public String getPromptText(Context context) {
		return AudioServers.getInstance(context).getPromptText();
	}

	public void setDisplayPromptTime(Context context, boolean isDisplayPromptTime) {
		setDisablePromptTime(context,isDisplayPromptTime);
	}

	/**
	 * Returns the value read by the private isDisablePromptTime, with no inversion.
	 */
	public boolean isDisplayPromptTime(Context context) {
		return isDisablePromptTime(context);
	}
}
