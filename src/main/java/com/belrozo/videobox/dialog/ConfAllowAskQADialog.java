/*
 * Shows a cancelable dialog with one checkbox that shows and toggles ConfMgr's setting for asking
 * questions anonymously. The static helpers find the dialog by a fragment tag equal to the class
 * name, so show, dismiss and refresh all reach the same fragment. Clicking the checkbox sends the
 * opposite command to ConfMgr and flips the box at once. refresh re-reads the setting, so a change
 * made elsewhere appears in a dialog that is already open.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckedTextView;

import com.belrozo.videobox.confapp.ConfMgr;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

public class ConfAllowAskQADialog extends ZMDialogFragment {
	
	private CheckedTextView mChkAllowAskQA;
	
	public static void showConfAllowAskQADialog(ZMActivity zmActivity) {
		if (zmActivity == null || zmActivity.isDestroyed())
			return;
		
		ConfAllowAskQADialog dlg = new ConfAllowAskQADialog();
		// The class-name tag used here is the one dismiss and refresh look up.
		dlg.show(zmActivity.getSupportFragmentManager(), ConfAllowAskQADialog.class.getName());
	}
	
	public static void dismiss(FragmentManager fm) {
		ConfAllowAskQADialog confAllowAskQADialog = (ConfAllowAskQADialog)fm.findFragmentByTag(ConfAllowAskQADialog.class.getName());
		if (confAllowAskQADialog != null) {
			confAllowAskQADialog.dismiss();
		}
	}
	
	/**
	 * Acts only while the activity reports active and the dialog is attached; a dialog that is
	 * found but not added is left alone.
	 */
	public static void refresh(ZMActivity zmActivity) {
		
		if (zmActivity == null || !zmActivity.isActive()) {
			return;
		}
		ConfAllowAskQADialog confAllowAskQADialog = (ConfAllowAskQADialog)zmActivity.getSupportFragmentManager().findFragmentByTag(ConfAllowAskQADialog.class.getName());
		if (confAllowAskQADialog != null && confAllowAskQADialog.isAdded()) {
			confAllowAskQADialog.update();
		}
	}
	
	public ConfAllowAskQADialog() {
		super();
		setCancelable(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ZMAlertDialog.Builder builder = new ZMAlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setTheme(R.style.ZMDialog_Material)
				.setView(createContent())
				.setNegativeButton(R.string.zm_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							@SuppressWarnings("unused")DialogInterface dialog,
							@SuppressWarnings("unused")int which) {
						
					}
				});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	private View createContent() {
		Context wrapper = new ContextThemeWrapper(getActivity(), R.style.ZMDialog_Material);
		View view = View.inflate(wrapper, R.layout.zm_dialog_allow_ask_qa, null);
		
		mChkAllowAskQA = (CheckedTextView)view.findViewById(R.id.chkAllowAskQA);
		// The initial state is read from ConfMgr each time the view is built, so a re-created
		// dialog shows the current setting.
		mChkAllowAskQA.setChecked(ConfMgr.getInstance().isAllowAskQuestionAnonymously());
		
		mChkAllowAskQA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current setting rather than the checkbox state. For example, a true
                // setting sends the disallow command and unchecks the box, with no wait for a
                // confirmation.
                boolean isAllowAskQa = ConfMgr.getInstance().isAllowAskQuestionAnonymously();
                ConfMgr.getInstance().handleConfCmd(isAllowAskQa ? ConfMgr.CMD_DISALLOW_ASK_QUESTION_ANONYMOUSLY : ConfMgr.CMD_ALLOW_ASK_QUESTION_ANONYMOUSLY);
                mChkAllowAskQA.setChecked(!isAllowAskQa);
            }

        });
		
		return view;
	}
	
	private void update() {
		// The view exists only after onCreateDialog has run createContent, so refreshing a dialog
		// whose content isn't built yet does nothing.
		if (mChkAllowAskQA != null) {
			mChkAllowAskQA.setChecked(ConfMgr.getInstance().isAllowAskQuestionAnonymously());
		}
	}
	
}
