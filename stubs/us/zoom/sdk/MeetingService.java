// Stand-in for the meeting SDK's meeting service (a host SDK that needs a licence):
// start and join are refused because the SDK is never authorised.
package us.zoom.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {

    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private final List<DialOutStatusListener> dialOutListeners = new ArrayList<>();

    MeetingService() {
    }

    public void addListener(MeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public void addDialOutListener(DialOutStatusListener listener) {
        if (listener != null && !dialOutListeners.contains(listener)) {
            dialOutListeners.add(listener);
        }
    }

    public void removeDialOutListener(DialOutStatusListener listener) {
        dialOutListeners.remove(listener);
    }

    /**
     * Ignores its arguments and always returns ZOOM_ERROR_NOT_AUTHORIZED without calling any
     * listener, unlike the SDK, which starts the meeting and reports progress through
     * MeetingServiceListener.onMeetingEvent.
     */
    public int startMeeting(Context context, String userId, String token, int userType,
            String meetingNo, String displayName, StartMeetingOptions options) {
        return ZoomError.ZOOM_ERROR_NOT_AUTHORIZED;
    }

    public int joinMeeting(Context context, String meetingNo, String displayName, String password,
            JoinMeetingOptions options) {
        return ZoomError.ZOOM_ERROR_NOT_AUTHORIZED;
    }

    public int joinMeeting(Context context, String meetingNo, String displayName,
            JoinMeetingOptions options) {
        return ZoomError.ZOOM_ERROR_NOT_AUTHORIZED;
    }

    public boolean dialOutUser(String number, String userName, boolean isCallMe) {
        return false;
    }

    public boolean isDialOutInProgress() {
        return false;
    }

    public boolean cancelDialOut(boolean isCallMe) {
        return false;
    }
}
