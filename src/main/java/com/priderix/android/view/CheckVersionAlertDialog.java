/*
 * A CustomAlertDialog whose message is left-aligned and capped at 12 visible lines with a
 * scrolling movement method, so long update notes scroll inside the dialog.
 */
package com.priderix.android.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;

/**
 * 版本更新提示框：标题为“发现新版本”，消息为更新说明（左对齐，过长时可滚动）。
 * 按钮与回调的对应同 CustomAlertDialog：第一个按钮 positive（立即更新），第二个 neutral（暂不更新）。
 */
public class CheckVersionAlertDialog extends CustomAlertDialog {

    protected CheckVersionAlertDialog(Context context) {
        super(context);
        tv_message.setGravity(Gravity.LEFT);
        tv_message.setMaxLines(12);
        tv_message.setMovementMethod(new ScrollingMovementMethod());
    }

    public static class Builder extends CustomAlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CheckVersionAlertDialog createDialog() {
            // Overriding createDialog lets the inherited apply fill the title, message and buttons
            // into this subclass, whose constructor has already changed the message view.
            CheckVersionAlertDialog dialog = new CheckVersionAlertDialog(context);
            apply(dialog);
            return dialog;
        }
    }
}
