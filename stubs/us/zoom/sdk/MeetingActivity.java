// Stand-in for the meeting SDK's meeting screen base (a host SDK that needs a licence):
// a plain Activity that never connects to a meeting.
package us.zoom.sdk;

import android.app.Activity;
import android.os.Bundle;

public class MeetingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayout();
        if (layout != 0) {
            setContentView(layout);
        }
    }

    protected int getLayout() {
        return 0;
    }

    protected void onMeetingConnected() {
    }

    protected boolean isMeetingConnected() {
        return false;
    }

    protected void muteVideo(boolean mute) {
    }
}
