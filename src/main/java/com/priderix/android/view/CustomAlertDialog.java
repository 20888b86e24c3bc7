/*
 * Builds an alert dialog entirely in code. It is a 280dp white column with a bold title, a row
 * holding a spinner and the message, a hidden single-line input and a row of equal-width buttons.
 * The Builder stores all settings, and apply copies them onto a new dialog, hiding the title,
 * message, spinner, input or button row when unused. Each button reads the input text, dismisses
 * the dialog, then routes its index to whichever listeners are set. Subclasses such as
 * CheckVersionAlertDialog change views in their constructor and override createDialog to reuse
 * this.
 */
package com.priderix.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 通用提示框：标题、消息、可选的加载圈和输入框，以及最多三个按钮。
 * 按钮按顺序对应 positive / neutral / negative：单按钮时为 positive，
 * 两个按钮（如 取消、确定）时第二个为 neutral。点击任一按钮先关闭对话框再回调。
 */
public class CustomAlertDialog extends Dialog {

    public interface DialogButtonClickListener {
        void positiveButtonClick();

        void neutralButtonClick();

        void negativeButtonClick();
    }

    /**
     * 带输入框的对话框的按钮回调，text 为输入框的内容（无输入框时为 ""）。
     */
    public interface DialogETButtonClickListener {
        void positiveButtonClick(String text);

        void neutralButtonClick(String text);

        void negativeButtonClick(String text);
    }

    protected TextView tv_title;
    protected TextView tv_message;
    protected ProgressBar pb_loading;
    protected EditText et_input;
    protected LinearLayout ll_buttons;
    protected LinearLayout ll_content;

    protected CustomAlertDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, as the platform requires;
        // tv_title takes the place of the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, dp(8));

        tv_title = new TextView(context);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextColor(0xFF333333);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(0, 0, 0, dp(8));
        root.addView(tv_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ll_content = new LinearLayout(context);
        ll_content.setOrientation(LinearLayout.HORIZONTAL);
        ll_content.setGravity(Gravity.CENTER);
        // The spinner starts visible here; apply hides it unless setIsLoading(true) was used.
        pb_loading = new ProgressBar(context);
        pb_loading.setIndeterminate(true);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(32), dp(32));
        pbParams.rightMargin = dp(12);
        ll_content.addView(pb_loading, pbParams);
        tv_message = new TextView(context);
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_message.setTextColor(0xFF555555);
        tv_message.setGravity(Gravity.CENTER);
        ll_content.addView(tv_message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(ll_content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        et_input = new EditText(context);
        et_input.setSingleLine(true);
        et_input.setVisibility(View.GONE);
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        etParams.topMargin = dp(8);
        root.addView(et_input, etParams);

        ll_buttons = new LinearLayout(context);
        ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btParams.topMargin = dp(12);
        root.addView(ll_buttons, btParams);

        // The content is fixed at 280dp wide, for example 560 px at density 2.0, and its height
        // grows with its text.
        setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 更新消息文字（如下载进度）
     */
    public void updateMessage(String message) {
        tv_message.setText(message);
        // A null or empty message hides the view, so a title-only dialog does not keep an empty
        // line.
        tv_message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示并转动加载圈
     */
    public void startAnim() {
        // Only changes visibility. An indeterminate ProgressBar animates by itself while shown,
        // and nothing in this class hides it again.
        pb_loading.setVisibility(View.VISIBLE);
    }

    protected int dp(float value) {
        // Adds 0.5 before truncating to round to the nearest pixel: 7dp at density 1.5 is 10.5,
        // plus 0.5 gives 11.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        protected Context context;
        private String title;
        private String message;
        private boolean isLoading;
        /**
         * Cancelable by default, which also lets a touch outside the dialog close it;
         * setCancelable(false) turns off both.
         */
        private boolean cancelable = true;
        private String[] buttonNames;
        private DialogButtonClickListener listener;
        private boolean isET;
        private DialogETButtonClickListener etListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * buttonNames 为 null 或空时没有按钮（如等待框）
         */
        public Builder addButton(String[] buttonNames, DialogButtonClickListener listener) {
            // Replaces any names given by addETButton. An ET listener set there is kept, so both
            // listeners can fire for one tap.
            this.buttonNames = buttonNames;
            this.listener = listener;
            return this;
        }

        /**
         * isET 为 true 时显示输入框，按钮回调带上输入的内容
         */
        public Builder addETButton(boolean isET, String[] buttonNames, DialogETButtonClickListener listener) {
            // Also replaces the button names. A DialogButtonClickListener set earlier stays active
            // alongside this one.
            this.isET = isET;
            this.buttonNames = buttonNames;
            this.etListener = listener;
            return this;
        }

        public CustomAlertDialog createDialog() {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            apply(dialog);
            return dialog;
        }

        /**
         * removeAllViews keeps a second call on the same dialog from duplicating the buttons.
         */
        protected void apply(final CustomAlertDialog dialog) {
            dialog.tv_title.setText(title);
            dialog.tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            dialog.updateMessage(message);
            dialog.pb_loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            dialog.et_input.setVisibility(isET ? View.VISIBLE : View.GONE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.ll_buttons.removeAllViews();
            if (buttonNames == null || buttonNames.length == 0) {
                dialog.ll_buttons.setVisibility(View.GONE);
                return;
            }
            dialog.ll_buttons.setVisibility(View.VISIBLE);
            // At most three buttons are created, and extra names are ignored. Each button has zero
            // width and weight 1, so two buttons split the row in halves.
            for (int i = 0; i < buttonNames.length && i < 3; i++) {
                final int which = i;
                Button button = new Button(context);
                button.setText(buttonNames[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input is read before dismiss so the callback gets what was typed. A
                        // hidden input that nothing writes to gives an empty string.
                        String text = dialog.et_input.getText().toString();
                        // Dismissing first means a callback that opens another dialog does so
                        // after this one is gone.
                        dialog.dismiss();
                        click(which, text);
                    }
                });
                dialog.ll_buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }

        /**
         * Index 0 calls positive, 1 calls neutral and 2 calls negative. With the names {cancel,
         * confirm}, tapping confirm reaches neutralButtonClick. When both listener kinds are set,
         * both are called, the plain one first.
         */
        private void click(int which, String text) {
            if (listener != null) {
                if (which == 0) {
                    listener.positiveButtonClick();
                } else if (which == 1) {
                    listener.neutralButtonClick();
                } else {
                    listener.negativeButtonClick();
                }
            }
            if (etListener != null) {
                if (which == 0) {
                    etListener.positiveButtonClick(text);
                } else if (which == 1) {
                    etListener.neutralButtonClick(text);
                } else {
                    etListener.negativeButtonClick(text);
                }
            }
        }
    }
}
