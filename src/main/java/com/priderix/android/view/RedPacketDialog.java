/*
 * Shows a red-packet dialog whose look the caller drives step by step. The Builder collects the
 * sender, texts and click listeners. build inflates the layout, fills the views and wires only the
 * listeners set so far, and show sizes the window and displays it. Afterwards the caller moves the
 * dialog through its states: open starts the button animation, and grabSuccess, onGrabFailed,
 * grabFailed, overTime, opened or setReward swap the visible views and text. A screen that wants
 * to hear about dismissal registers a Handler in the static field; build hands it to the dialog,
 * and dismiss posts what=2001 to it.
 */
package com.priderix.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.utility.ImageUtils;

public class RedPacketDialog extends Dialog {

    /**
     * This field is static, so every instance shares it. The Handler constructor overwrites it,
     * and the next dialog that the Builder makes takes it over; each instance posts only to its own.
     */
    public static Handler handler = null;
    /**
     * This is the Handler this instance posts to on dismiss. It is set by the Handler constructor
     * or by Builder.build; otherwise it stays null and dismiss sends nothing.
     */
    private Handler mHandler;

    /**
     * Sets the static field and this instance's handler to the same value, so a later dismiss of
     * this instance also clears the static field.
     */
    public RedPacketDialog(@NonNull Context context, Handler handler) {
        super(context);
        this.handler = handler;
        this.mHandler = handler;
    }
    public RedPacketDialog(@NonNull Context context) {
        super(context);
    }

    public RedPacketDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedPacketDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // Posts what=2001 on every dismissal of a dialog constructed with a handler, including
        // dismissals made through Builder.close().
        if (mHandler != null) {
            mHandler.sendEmptyMessage(2001);
        }
        // Clears the shared field only while it still points to this instance's handler, so a
        // handler registered since then for another dialog is left in place.
        if (handler == mHandler) {
            handler = null;
        }
        super.dismiss();
    }

    public static class Builder {
        private final String TAG = "RedPacketDialog";
        private Context mContext;
        private RedPacketDialog dialog;
        private int userId;
        private Contact contact;

        /**
         * Stays -1 until setTypeContent is called. build maps it to the type text, and any value
         * other than 0, 1 or 2 gives content3.
         */
        private int typeContent = -1;

        private Button btn_open;
        private Button btn_lookover;

        private TextView tv_name;
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_typecontent;
        /**
         * An empty string means unset. build and the state methods replace each empty one with a
         * string resource.
         */
        private String content = "";
        private String title = "";
        private String overtimeContent = "";
        private String failedContent = "";
        private String lookContent = "";
        private String openedContent = "";

        private TextView tv_overtime;
        private RelativeLayout rl_reward;
        private Button but_reward;
        private TextView tv_reward;
        public EditText edit_reward;
        private AnimationDrawable animationDrawable;
        private DialogInterface.OnClickListener openButtonClickListener = null;
        private DialogInterface.OnClickListener closeButtonClickListener = null;
        private DialogInterface.OnClickListener rewardButtonClickListener = null;
        private DialogInterface.OnClickListener lookButtonClicklistener = null;

        public Builder(Context context) {
            this.mContext = context;

        }

        /**
         * Reads the contact row from the database on the calling thread. It must come before
         * build, which shows the contact's name and avatar, or only the userId when the lookup
         * returns null.
         */
        public Builder setContact(int userId) {
            this.userId = userId;
            this.contact = new ContactDao(mContext).queryUserIdData(userId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * @param typeContent 红包类型，0 表示不显示类型
         */
        public Builder setTypeContent(int typeContent) {
            this.typeContent = typeContent;
            return this;
        }

        public Builder setOverTimeContent(String overtimeContent) {
            this.overtimeContent = overtimeContent;
            return this;
        }

        public Builder setFailedContent(String failedContent) {
            this.failedContent = failedContent;
            return this;
        }

        public Builder setLookContent(String lookContent) {
            this.lookContent = lookContent;
            return this;
        }

        public Builder setOpenedContent(String openedContent) {
            this.openedContent = openedContent;
            return this;
        }

        public Builder setCloseButton(DialogInterface.OnClickListener listener) {
            this.closeButtonClickListener = listener;
            return this;
        }

        public Builder setOpenButton(DialogInterface.OnClickListener listener) {
            this.openButtonClickListener = listener;
            return this;
        }

        public Builder setLookButton(DialogInterface.OnClickListener listener) {
            this.lookButtonClicklistener = listener;
            return this;
        }

        public Builder setRewardButton(DialogInterface.OnClickListener listener) {
            this.rewardButtonClickListener = listener;
            return this;
        }

        /**
         * Setters called after build do not reach the views, because build reads the fields only
         * once. In particular, each listener is wired only if it is non-null at this point.
         */
        public Builder build() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_red_packet, null);

            // The dialog takes the handler that its screen registered through the Handler
            // constructor, and the shared field is cleared so that no later dialog posts to it.
            dialog = new RedPacketDialog(mContext, R.style.dialog_red_packet);
            dialog.mHandler = handler;
            handler = null;

            tv_name = (TextView) layout.findViewById(R.id.red_packet_tv_name);
            tv_content = (TextView) layout.findViewById(R.id.red_packet_tv_content);
            tv_title = (TextView) layout.findViewById(R.id.red_packet_tv_title);
            tv_typecontent = (TextView) layout.findViewById(R.id.red_packet_tv_typecontent);
            tv_reward = (TextView) layout.findViewById(R.id.tv_reward);
            ImageView iv = (ImageView) layout.findViewById(R.id.red_packet_iv_head);
            if(contact != null){
                tv_name.setText(contact.all_name);
                iv.setImageResource(R.drawable.default_no_sex);
                // The placeholder image is set first, then ImageUtils.loadPathIcon is given the
                // avatar path and the same view.
                ImageUtils.loadPathIcon("", contact.avatar, iv, 1);
            }else{
                // With no contact, the name shows the numeric id, which is 0 if setContact was
                // never called.
                tv_name.setText("" + userId);
                iv.setBackgroundResource(R.drawable.default_no_sex);
            }

            String typeContent = getString(R.string.red_packet_type_content3);
            switch (this.typeContent) {   //case 3 与 default 作用一样
                case 0:
                    typeContent = "";
                    break;
                case 1:
                    typeContent = getString(R.string.red_packet_type_content1);
                    break;
                case 2:
                    typeContent = getString(R.string.red_packet_type_content2);
                    break;
                case 3:
                    typeContent = getString(R.string.red_packet_type_content3);
                    break;
                default:
                    typeContent = getString(R.string.red_packet_type_content3);
                    break;
            }
            tv_typecontent.setText(typeContent);

            tv_title.setText(title.isEmpty() ? getString(R.string.red_packet_content) : title);
            tv_content.setText(content.isEmpty() ? getString(R.string.red_packet_content) : content);
            // The content text starts hidden. Of the state methods, onGrabFailed, grabFailed and
            // overTime make it visible again.
            tv_content.setVisibility(View.GONE);
            btn_open = (Button) layout.findViewById(R.id.red_packet_btn_open);
            btn_lookover = (Button) layout.findViewById(R.id.red_packet_btn_look);
            but_reward = (Button) layout.findViewById(R.id.but_reward);
            rl_reward = (RelativeLayout) layout.findViewById(R.id.rl_reward);
            edit_reward = (EditText) layout.findViewById(R.id.edit_reward);
            // Limits the amount to one point and at most two decimals. Returning null accepts the
            // typed text, returning an empty string drops it, and any other returned string
            // replaces it.
            edit_reward.setFilters(new InputFilter[]{new InputFilter() {
                int decimalNumber = 2;

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // 限制用户输入的小数位数
                    // 判断是否是"."
                    String sourceContent = source.toString();
                    String content = dest.toString();
                    // 输入内容为空
                    if (TextUtils.isEmpty(sourceContent)) {
                        return "";
                    }
                    // 第一位输入小数点
                    if (sourceContent.equals(".") && content.length() == 0) {
                        // A leading '.' becomes '0.', so the field never starts with a bare point.
                        return "0.";
                    }
                    // 第一位输入0
                    if (sourceContent.equals("0") && content.length() == 0) {
                        // A leading 0 is also turned into '0.', so the field never shows a bare 0
                        // followed directly by more digits.
                        return "0.";
                    }
                    // 已经输入了小数点
                    if (content.contains(".")) {
                        // A second point is refused only if the text outside the replaced range
                        // dstart to dend still holds a point. Replacing the existing point with a
                        // new one is therefore allowed.
                        if (sourceContent.contains(".") && (content.substring(0, dstart) + content.substring(dend)).contains(".")) {
                            return "";
                        }
                        int index = content.indexOf(".");
                        // Counts the places from the point to the end of the edit. With dest '1.2'
                        // and the cursor at the end, dend=3 and index=1 give 2, so the digit is
                        // accepted. With '1.25', dend=4 gives 3 and the digit is dropped.
                        int length = dend - index;
                        if (length >= decimalNumber + 1) {
                            // 已经到达小数位数最高位，不能继续输入
                            return "";
                        }
                    }
                    return null;
                }
            }});
            edit_reward.addTextChangedListener(new TextWatcher() {//编辑框监听
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {//变化时候
                    // This runs only after a change, so before the first edit the button's state
                    // comes from the layout.
                    if(edit_reward.getText().toString().length()>0){//钱的长度大于0时候，设置为显示以及按钮可点击
                        but_reward.setAlpha(1);
                        but_reward.setEnabled(true);
                        tv_reward.setVisibility(View.VISIBLE);
                    }else{//显示了按钮不可点击
                        but_reward.setAlpha((float) 0.7);
                        but_reward.setEnabled(false);
                        tv_reward.setVisibility(View.GONE);
                    }
                }
            });
            btn_lookover.setText(lookContent.isEmpty() ? getString(R.string.red_packet_look_content) : lookContent);
            if (openButtonClickListener != null) {
                btn_open.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every listener is called with BUTTON_POSITIVE, so one shared listener
                        // cannot tell the buttons apart by which. Each button needs its own
                        // listener.
                        openButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (closeButtonClickListener != null) {
                // The close target is a LinearLayout in the layout rather than a Button.
                LinearLayout rl = (LinearLayout) layout.findViewById(R.id.red_packet_btn_close);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (lookButtonClicklistener != null) {
                btn_lookover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookButtonClicklistener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (rewardButtonClickListener != null) {
                but_reward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rewardButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            dialog.addContentView(layout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            return this;
        }

        /**
         * Sizes the window before showing it, to 80% of the display width and 60% of its height.
         * On a 1080 by 1920 display that is 864 by 1152 px.
         */
        public void show(Activity activity) {
            setAttributes(activity);
            dialog.show();
        }

        /**
         * Switches to reward entry: hides the type, title, content and both packet buttons, and
         * shows the amount field with its button. build must have run first.
         */
        public void setReward() {//表示显示赏赐
            tv_typecontent.setVisibility(View.INVISIBLE);
            tv_content.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            btn_open.setVisibility(View.GONE);
            btn_lookover.setVisibility(View.GONE);

            but_reward.setVisibility(View.VISIBLE);
            rl_reward.setVisibility(View.VISIBLE);
        }

        /**
         * Replaces the open button's background with the animation and keeps it in
         * animationDrawable. stop, grabSuccess, grabFailed and overTime call stop on that field
         * without a null check, so they assume open has run.
         */
        public void open() {
            btn_open.setBackgroundResource(R.drawable.red_packet_anim);
            animationDrawable = ((AnimationDrawable) (btn_open.getBackground()));
            animationDrawable.start();
        }

        /**
         * Ends the animation and puts the static open image back on the button.
         */
        public void stop() {
            animationDrawable.stop();
            btn_open.setBackgroundResource(R.drawable.red_packet_open);
        }

        /**
         * Checks both fields for null, so it may run before open or build. dismiss then posts
         * what=2001 when the dialog holds a handler.
         */
        public void close() {
            if (animationDrawable != null) {
                animationDrawable.stop(); //销毁发红包时的动画
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Sets the content text but leaves its visibility as it was, and swaps the open button for
         * the look button.
         */
        public void grabSuccess() {//表示抢到红包了
            tv_content.setText(content.isEmpty() ? getString(R.string.red_packet_content) : content);
            animationDrawable.stop();
            btn_open.setVisibility(View.GONE);
            btn_lookover.setVisibility(View.VISIBLE);
        }
        /**
         * Unlike grabFailed, this shows the regular content and keeps the type line. It does not
         * touch the animation, so it may run before open.
         */
        public void onGrabFailed(){//表示自己没抢到但是别的人抢到了
            tv_title.setVisibility(View.GONE);
            tv_content.setText(content.isEmpty() ? getString(R.string.red_packet_content) : content);
            tv_content.setVisibility(View.VISIBLE);
            tv_typecontent.setVisibility(View.VISIBLE);
            btn_open.setVisibility(View.GONE);
            btn_lookover.setVisibility(View.VISIBLE);
        }

        /**
         * Shows failedContent, or its default, in place of the type line.
         */
        public void grabFailed() {//表示没有抢到这个红包
            tv_content.setText(failedContent.isEmpty() ? getString(R.string.red_packet_failed_content) : failedContent);
            tv_content.setVisibility(View.VISIBLE);
            tv_typecontent.setVisibility(View.GONE);
            animationDrawable.stop(); //销毁发红包时的动画
            btn_open.setVisibility(View.GONE);
            btn_lookover.setVisibility(View.VISIBLE);
        }

        /**
         * Performs the same view swap as grabFailed, but with the overtime text.
         */
        public void overTime() {//超时候的设置
            tv_content.setText(overtimeContent.isEmpty() ? getString(R.string.red_packet_overtime_content) : overtimeContent);
            tv_content.setVisibility(View.VISIBLE);
            tv_typecontent.setVisibility(View.GONE);
            animationDrawable.stop(); //停止播放动画
            btn_open.setVisibility(View.GONE);
            btn_lookover.setVisibility(View.VISIBLE);
        }

        /**
         * Checks the animation for null, so it works whether or not open has run. The content text
         * is set, but its visibility is left as it is.
         */
        public void opened() {//已经打开过了
            tv_content.setText(openedContent.isEmpty() ? getString(R.string.red_packet_opened_content) : openedContent);
            tv_typecontent.setVisibility(View.GONE);
            if (animationDrawable != null) {
                animationDrawable.stop(); //销毁动画
            }
            btn_open.setVisibility(View.GONE);
            // Uses lookContent, with the same default that build applies when it is empty.
            btn_lookover.setText(lookContent.isEmpty() ? getString(R.string.red_packet_look_content) : lookContent);
            btn_lookover.setVisibility(View.VISIBLE);
        }

        private void setAttributes(Activity activity) {
            Window dialogWindow = dialog.getWindow();
            WindowManager m = activity.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
            p.height = (int) (d.getHeight() * 0.6);   //高度设置为屏幕的0.6
            p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
            dialogWindow.setAttributes(p);
        }

        /**
         * Reads strings through the application context from TahoeMOAApplication, not through
         * mContext.
         */
        private String getString(int rId) {
            return TahoeMOAApplication.getAppContext().getResources().getString(rId);
        }
    }
}
