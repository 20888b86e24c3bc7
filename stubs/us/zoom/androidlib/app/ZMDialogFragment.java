// Stand-in for the meeting SDK's base dialog fragment (a host SDK that needs a licence): a plain DialogFragment.
package us.zoom.androidlib.app;

import android.support.v4.app.DialogFragment;

public class ZMDialogFragment extends DialogFragment {
}
