// Stand-in for the meeting SDK's meeting-event callback (a host SDK that needs a licence).
package us.zoom.sdk;

public interface MeetingServiceListener {

    void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
