// Stand-in for the meeting SDK's in-meeting callbacks (a host SDK that needs a licence).
package us.zoom.sdk;

public interface InMeetingServiceListener {

    void onMeetingHostChanged(long userId);

    void onMeetingUserJoin(long userId);

    void onMeetingUserLeave(long userId);

    void onMeetingUserUpdated(long userId);

    void onMeetingSecureKeyNotification(byte[] key);

    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);

    void onSpotlightVideoChanged(boolean on);

    void onChatMessageReceived(InMeetingChatMessage message);

    void onUserAudioTypeChanged(long userId);

    void onUserAudioStatusChanged(long userId);

    void onUserVideoStatusChanged(long userId);
}
