/*
 * Watches call state and, when a call rings from a number that matches a stored contact, shows a
 * floating window over other apps with that contact's name, title and avatar. The user can drag
 * the window around by touch. When the call goes idle or is answered, the window is removed. The
 * ringing and hang-up paths share isShow, wm, phoneView and contact: showView fills them in, and
 * the removal code reads and then clears them.
 */
package com.priderix.android.service;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.view.MyLinearLayout;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.sql.SQLException;
import java.util.List;

public class CustomPhoneStateListener extends PhoneStateListener{
	private LayoutInflater inflate;
	private WindowManager wm;
	private View phoneView;
	private MyLinearLayout rootview;
	private TextView tv_name,tv_dept;
	private ImageView iv_head;
    private Context mContext;
	/**
	 * Raw screen coordinates of the previous touch point. They are reset after every move, so each
	 * ACTION_MOVE applies only the change since the last event.
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * Set to true at the start of showView and reset on idle or off-hook. It stops repeated
	 * RINGING callbacks from adding a second window, and it stops removal from running when
	 * nothing was added.
	 */
	private boolean isShow = false;
    private Contact contact;
    private Rationale mRationale = new Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            new AlertDialog.Builder(mContext)
                    .setTitle("提醒")
                    .setMessage("此权限是为了如果同时打电话给你，用于显示人员信息。")
                    .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            executor.execute();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            executor.cancel();
                        }
                    }).show();
        }
    };
    /**
     * The context is kept for inflating the layout, for the contact database lookup and for
     * getting the window service.
     */
    public CustomPhoneStateListener(Context context) {
        super();
        this.mContext = context;
    }

        @Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:		//挂断

			// Removal depends on the wm and phoneView saved by showView. Clearing them, together
			// with contact, means the next ring builds a new view from a new lookup.
			if(isShow){
                wm.removeView(phoneView);
                contact = null;
                phoneView = null;
                isShow = false;
            }

			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:		//来电接通（拨打电话）
			
			// Answering the call removes the window in the same way as hanging up, so the window
			// is only visible while the phone is ringing.
			if(isShow){
               wm.removeView(phoneView);
                contact = null;
                phoneView = null;
                isShow = false;
            }
			
			break;
		case TelephonyManager.CALL_STATE_RINGING:		//电话响起来
            // Any later RINGING callback for the same call is ignored once the window is showing.
            if(!isShow) {
               addAlertView(incomingNumber);
            }

			break;
		default:
			break;
		}
	}

    private void addAlertView(String incomingNumber) {

        contact = null;
        try {
            // Numbers shorter than 8 characters are never looked up. For example, a 5-digit short
            // code shows no window.
            if(incomingNumber.length()>=8) {
                // Finds the contact whose "phone" attribute equals the incoming number. If there
                // is no match, or the lookup throws SQLException, no window is shown.
                contact = new ContactDao(mContext).getContactAttrFromString("phone", incomingNumber);
                if (contact != null) {
                    showView();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void showView() {
        // The flag is set before the view is built. This blocks reentry on repeated ringing
        // callbacks while the window is being set up.
        isShow = true;
        inflate = LayoutInflater.from(mContext);
        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 取得窗口属性
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();


        // 窗口的类型，TYPE_PHONE：出现在所有应用程序之上
        params.type = changeLaytouParamsType();

        // FLAG_NOT_FOCUSABLE 该Window不能获取焦点，该Window的触摸事件也将交由Window的下一层来处理
        // FLAG_NOT_TOUCH_MODAL 不阻塞事件传递到后面的窗口
        // FLAG_LAYOUT_IN_SCREEN / FLAG_LAYOUT_NO_LIMITS 允许窗口布局到整个屏幕之外
        // FLAG_SHOW_WHEN_LOCKED 锁屏时也显示
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        // 窗口显示位置
        params.gravity = Gravity.CENTER;

        // 窗口大小
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 转换成1
        params.format = 1;

        // 窗口在屏幕上显示的坐标位置
        params.x = 0;
        params.y = 0;

        // 获取显示在屏幕上的视图

        phoneView = inflate.inflate(R.layout.phone_alert, null);
        rootview = (MyLinearLayout) phoneView.findViewById(R.id.rootview_phone_alert);
        tv_name = (TextView) phoneView.findViewById(R.id.tv_name_phone_alert);
        tv_dept = (TextView) phoneView.findViewById(R.id.tv_dept_phone_alert);
        iv_head = (ImageView) phoneView.findViewById(R.id.iv_head_phone_alert);
        // An empty title or an empty name is shown as the placeholder text "暂无" rather than left
        // blank.
        if(contact.title.isEmpty()){
            tv_dept.setText("暂无");
        }else{
            tv_dept.setText(contact.title);
        }
        if(contact.all_name.isEmpty()){
            tv_name.setText("暂无");
        }else{
            tv_name.setText(contact.all_name);
        }
        // The contact's gender is passed along with the avatar path to ImageUtils when loading the
        // head image.
        ImageUtils.loadPathIcon("CustomPhoneStateListener",contact.avatar,iv_head, contact.gender);
        rootview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:		//手指按下
                        mStartX = event.getRawX();
                        mStartY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:		//手指移动

                        float mNewX = event.getRawX();
                        float mNewY = event.getRawY();

                        // The window position moves by the finger's change. Example: with params.x
                        // 0, mStartX 100 and mNewX 130, params.x becomes 30, and mStartX becomes
                        // 130 for the next move.
                        params.x = (int) (params.x + (mNewX-mStartX));
                        params.y = (int) (params.y + (mNewY-mStartY));

                        // The params object captured here is the same one passed to addView, so
                        // each move builds on the position stored by the previous one.
                        wm.updateViewLayout(rootview, params);
                        mStartX = event.getRawX();
                        mStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:		//手指松开
                        break;

                }
                // Returning true consumes every touch event, so the view keeps receiving the MOVE
                // events that follow a DOWN.
                return true;
            }
        });
        // 把View附加在窗口上
        wm.addView(phoneView, params);
    }

    /**
     * Always returns TYPE_PHONE, and showView uses that value as the window type.
     */
    private int changeLaytouParamsType(){
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

}
