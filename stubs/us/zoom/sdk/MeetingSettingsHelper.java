// Stand-in for the meeting SDK's settings helper (a host SDK that needs a licence).
package us.zoom.sdk;

public class MeetingSettingsHelper {

    private boolean autoConnectVoIPWhenJoinMeeting;

    MeetingSettingsHelper() {
    }

    public void setAutoConnectVoIPWhenJoinMeeting(boolean autoConnect) {
        autoConnectVoIPWhenJoinMeeting = autoConnect;
    }
}
