// Stand-in for the meeting SDK's base activity (a host SDK that needs a licence): a plain FragmentActivity.
package us.zoom.androidlib.app;

import android.support.v4.app.FragmentActivity;

public class ZMActivity extends FragmentActivity {

    private boolean active;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /** True while the activity is resumed. */
    public boolean isActive() {
        return active;
    }
}
