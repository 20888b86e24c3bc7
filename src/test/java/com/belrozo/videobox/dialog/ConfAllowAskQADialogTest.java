/*
 * Robolectric test that opens the allow-questions dialog on a bare activity and compares its
 * checkbox with the value ConfMgr reports, before and after each click.
 */
package com.belrozo.videobox.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckedTextView;

import com.belrozo.videobox.confapp.ConfMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.videomeetings.R;

@RunWith(RobolectricTestRunner.class)
public class ConfAllowAskQADialogTest {

    // J40: the anonymous-question switch shows the meeting's setting and turns it on and off
    @Test
    public void switchTogglesAnonymousQuestions() {
        ZMActivity activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        ConfAllowAskQADialog.showConfAllowAskQADialog(activity);
        // The dialog may be shown through a posted message, so the main looper runs before the
        // latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CheckedTextView check = (CheckedTextView) dialog.findViewById(R.id.chkAllowAskQA);
        // The starting value is read rather than assumed, so the test holds for either default.
        boolean before = ConfMgr.getInstance().isAllowAskQuestionAnonymously();
        assertEquals(before, check.isChecked());

        check.performClick();
        assertEquals(!before, ConfMgr.getInstance().isAllowAskQuestionAnonymously());
        assertEquals(!before, check.isChecked());
        // The second click restores the starting value, leaving the shared ConfMgr instance as the
        // test found it.
        check.performClick();
        assertEquals(before, ConfMgr.getInstance().isAllowAskQuestionAnonymously());
    }
}
