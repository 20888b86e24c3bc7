/*
 * Builds and shows a single-choice dialog with one radio button per string in a list. The caller
 * sets the list and the listener, calls build, then calls show. build inflates the layout and
 * fills the radio group through addView, and show sizes the window from the list length. Picking
 * an entry reports its list index to the listener, empties the group and dismisses the dialog. The
 * entry equal to RedPacketRecordActivity.date starts out checked.
 */
package com.priderix.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priderix.android.R;
import com.priderix.android.activity.RedPacketRecordActivity;

import java.util.ArrayList;

public class RecordDialog extends Dialog {
    public RecordDialog(@NonNull Context context) {
        super(context);
    }

    public RecordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RecordDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Keeps the list, listener, group and dialog between calls. setButtonList must be called
     * before build and show, because addView and setAttributes both read btnList.
     */
    public static class Builder {
        private final String TAG = "RecordDialog";
        private Context mContext;
        private RecordDialog dialog;
        private ArrayList<String> btnList;
        private RadioGroup mGroup;
        private DialogInterface.OnClickListener openButtonClickListener = null;

        public Builder(Context context) {
            this.mContext = context;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Builder build() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_record, null);
            mGroup = (RadioGroup) layout.findViewById(R.id.record_rg);

            dialog = new RecordDialog(mContext, R.style.dialog_red_packet_record);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            // addView runs before the change listener is attached, so checking the current entry
            // here does not fire the callback and close the dialog.
            addView();
            mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = (RadioButton) mGroup.findViewById(checkedId);
                    // The which argument is checkedId. It equals the list index because addView
                    // gives each button its index as id, so tapping the third of three entries
                    // passes 2. A listener must have been set through setListener by this point.
                    openButtonClickListener.onClick(dialog, checkedId);
                    group.removeAllViews();
                    mGroup.removeAllViews();
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(true);

            return this;
        }

        public Builder setButtonList(ArrayList<String> list) {
            btnList = list;
            return this;
        }

        public Builder setListener(DialogInterface.OnClickListener listener) {
            openButtonClickListener = listener;
            return this;
        }

        /**
         * The window is sized after show, from btnList, so build must have run first.
         */
        public void show(Activity activity) {
            dialog.show();
            setAttributes(activity);
        }

        private void setAttributes(Activity activity) {
            Window dialogWindow = dialog.getWindow();
            WindowManager m = activity.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
            // With three entries this is 3*50+3*20+50 = 260 dp, which is 520 px at density 2.0.
            p.height = dip2px(mContext,btnList.size()*50+btnList.size()*20+50);   //高度值设置为btnList的个数 * 按钮高度 + btnList的个数 * 按钮线高 + 标题高度
            p.width = (int) (d.getWidth() * 0.8);    //宽度
            dialogWindow.setAttributes(p);
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private void addView(){
            mGroup.removeAllViews();
            for (int i = 0; i < btnList.size(); i++) { //创建动态button
                RadioButton radioButton = new RadioButton(mContext);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, dip2px(mContext,50));
                layoutParams.setMargins(10, 10, 10, 10);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setText(btnList.get(i));
                radioButton.setButtonDrawable(null);
                radioButton.setCompoundDrawablePadding(20);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.selector_recharge_radiobutton), null, null, null);

                // The comparison reads the static date field of that activity, so the checked
                // entry depends on that field's value at the time build runs.
                if(RedPacketRecordActivity.date.equals(btnList.get(i))){
                    radioButton.setChecked(true);
                }else{
                    radioButton.setChecked(false);
                }
                // Ids run from 0 to size-1 and match list positions; onCheckedChanged passes them
                // on as which.
                radioButton.setId(i);
                mGroup.addView(radioButton);
            }
        }
        /**
         * Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
         * values to the nearest pixel. For example, 50 dp at density 1.5 gives 75.5, which
         * truncates to 75.
         */
        public int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
    }
}
