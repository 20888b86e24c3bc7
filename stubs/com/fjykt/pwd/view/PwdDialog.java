// Stand-in for the fjykt pay-password library's PwdDialog: a dialog with a digit keypad that collects
// a 6-digit password and hands it to the caller's CallBack once complete.
package com.fjykt.pwd.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PwdDialog {

    private static final int LENGTH = 6;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};

    private final Context context;
    private final StringBuilder digits = new StringBuilder();
    private Dialog dialog;
    private TextView dots;
    private CallBack callBack;

    public PwdDialog(Context context) {
        this.context = context;
    }

    /** Builds the dialog for the account with phone number tel (shown masked); uid is not needed here. */
    public PwdDialog builder(String tel, String uid) {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("请输入支付密码" + (tel != null && tel.length() > 7
                ? "\n" + tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4) : ""));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        root.addView(title);

        dots = new TextView(context);
        dots.setGravity(Gravity.CENTER);
        dots.setTextSize(26);
        dots.setPadding(0, pad, 0, pad);
        root.addView(dots);
        refresh();

        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                final String key = KEYS[row * 3 + col];
                Button b = new Button(context);
                b.setText(key);
                b.setEnabled(!key.isEmpty());
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
                line.addView(b, new LinearLayout.LayoutParams(0, dp(52), 1f));
            }
            root.addView(line);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return this;
    }

    public PwdDialog setOnDetermineClick(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void show() {
        if (dialog == null) {
            builder(null, null);
        }
        digits.setLength(0);
        refresh();
        dialog.show();
    }

    private void press(String key) {
        if ("⌫".equals(key)) {
            if (digits.length() > 0) {
                digits.deleteCharAt(digits.length() - 1);
            }
        } else if (digits.length() < LENGTH) {
            digits.append(key);
        }
        refresh();
        if (digits.length() == LENGTH) {
            String pwd = digits.toString();
            digits.setLength(0);
            dialog.dismiss();
            if (callBack != null) {
                callBack.OnDetermineClick(pwd);
            }
        }
    }

    private void refresh() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            s.append(i < digits.length() ? '●' : '○');
        }
        dots.setText(s);
    }

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }

    public interface CallBack {
        void OnDetermineClick(String pwd);
    }
}
