/*
 * An AlertDialog with two options, login and exit, built from a custom layout with a dimmed
 * background and its own window animation. Tapping either option passes the tapped view's id to
 * the DialogClick callback and then closes the dialog. A tap on the surrounding dialog_layout,
 * outside the dialog, or the back key also closes it, without calling the callback. The login
 * option is hidden unless app.isRepeatLogin() returns true.
 */
package com.ralnozo.ecloud.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;

public class ExitLoginDialog extends AlertDialog implements android.view.View.OnClickListener {
    private Context context;
    private RelativeLayout dialogLayout;
    private LinearLayout login, exit;
    private DialogClick click;
    private ECloudApp app;

    public ExitLoginDialog(Context context, DialogClick click, ECloudApp app) {
        super(context);
        this.context = context;
        this.click = click;
        this.app = app;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Content is set on the window in onCreate, so the findViewById calls below find views in
        // this layout and the listeners can be attached.
        window.setContentView(R.layout.exit_login_dialog);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.exit_login_dialog_style);
        login = (LinearLayout) findViewById(R.id.login_dialog_layout);
        exit = (LinearLayout) findViewById(R.id.exit_dialog_layout);
        dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
        login.setOnClickListener(this);
        exit.setOnClickListener(this);
        if (!app.isRepeatLogin()) {
            login.setVisibility(View.GONE);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        // The callback runs before dismiss and gets the view id, either R.id.login_dialog_layout
        // or R.id.exit_dialog_layout, so callers tell the options apart by those ids.
        click.onClick(ID);
        dismiss();
    }

    public interface DialogClick {
        public void onClick(int ID);
    }

}
