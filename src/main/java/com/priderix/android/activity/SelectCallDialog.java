/*
 * Full-width pop-up activity offering two numbers, passed in as the "select1" and "select2"
 * extras. Tapping one calls gotoCALL with that number. Cancel, back, or any touch reaching the
 * activity closes it with the slide-out animation.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.priderix.android.R;
import com.priderix.android.utility.Utils;

public class SelectCallDialog extends BaseActivity {

    public final String TAG = "SelectDialog";
    private Button btn1;
    private Button btn2;
    private String str1;
    private String str2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_call);
        overridePendingTransition(R.anim.select_photo_in, R.anim.no_anim);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is forced to the screen width in pixels.
        lp.width = Utils.getScreenWidthPX(SelectCallDialog.this);
        getWindow().setAttributes(lp);
        init();
    }

    private void init() {
        str1 = getIntent().getStringExtra("select1");
        str2 = getIntent().getStringExtra("select2");
        btn1 = (Button) findViewById(R.id.select_tele);
        btn2 = (Button) findViewById(R.id.select_phone);
        btn1.setText(str1);
        btn2.setText(str2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by a child view arrive here, so a tap on an empty area
        // dismisses the dialog.
        finish();
        overridePendingTransition(R.anim.select_photo_out, R.anim.no_anim);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.select_photo_out, R.anim.no_anim);
        }
        // Super still runs for the back key, after finish has already been called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClick(int vId) {
        super.onClick(vId);
        switch (vId) {
            case R.id.select_tele:
                gotoCALL(str1);
                break;
            case R.id.select_phone:
                gotoCALL(str2);
                break;
            case R.id.select_cancel:
                finish();
                overridePendingTransition(R.anim.select_photo_out, R.anim.no_anim);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity started for a result closes this dialog when it returns, whatever its
        // codes.
        finish();
    }

}
