// Stand-in for the meeting SDK's in-meeting service (a host SDK that needs a licence):
// no meeting ever runs, so it answers with defaults.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.List;

public class InMeetingService {

    private final List<InMeetingServiceListener> listeners = new ArrayList<>();

    InMeetingService() {
    }

    public void addListener(InMeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public boolean isMeetingHost() {
        return false;
    }

    public long getMyUserID() {
        return 0;
    }

    public long getCurrentMeetingNumber() {
        return 0;
    }

    public boolean changeName(String name, long userId) {
        return false;
    }
}
