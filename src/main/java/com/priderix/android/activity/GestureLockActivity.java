/*
 * Sets, changes, clears or verifies a gesture password, with the mode taken from the
 * "gesturelock_sort" extra: 101 set, 102 clear after a verified drawing, 103 verify and then set
 * again, 104 and any other value verify. GestureLockViewGroup checks drawings against the stored
 * answer and reports through the listener. A success either moves the set flow forward or sends
 * the result to the server via GestureLockLogic. A failure updates the remaining-try count, which
 * is kept in preferences under "gesturelock_unMatch", and at zero can log the user out. View
 * updates go through the Handler h.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priderix.android.Logic.GestureLockLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.view.CustomAlertDialog;
import com.priderix.android.view.GestureLockViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class GestureLockActivity extends BaseActivity {
    public final String TAG = GestureLockActivity.class.getSimpleName();
    private GestureLockViewGroup mGestureLockViewGroup;
    private TextView gesturelock_tv, gesturelock_tv2;// 手势密码文字
    private int sort = 0;// 界面类型
    private String tv_ON, tv_UPDATE, tv_VERIFY, tv_ON_TWO, tv_ON_UNDER,
            tv_ON_ERROR;// 手势密码文字描述
    /**
     * The value "-1" means no gesture is saved; while it holds, the next drawing becomes the first
     * entry of a new password instead of being checked.
     */
    private String answer;// 手势密码
    /**
     * Overwritten with the remaining count the view reports on each failure, and read by handler
     * messages 2 and 4.
     */
    private int unError = 5;// 手势密码剩余输入错误次数
    private boolean isUpdate = false;// 是否更改手势密码
    private int tvColor_true = 0xFF939090, tvColor_false = 0xffff0000;// 文字颜色
    private boolean isQuit = true;// 输入错误5次，是否退出当前用户
    /**
     * When false, mode 104 neither shows the checkbox nor saves its state.
     */
    private boolean isCB = true;
    /**
     * Remaining tries read from preferences (default 5), so the count survives leaving the screen.
     */
    private int unMatch;
    private CheckBox cb_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_ON = getString(R.string.gesture_tv_ON);
        tv_UPDATE = getString(R.string.gesture_tv_UPDATE);
        tv_VERIFY = app.getString(R.string.gesture_tv_VERIFY);
        tv_ON_TWO = app.getString(R.string.gesture_tv_ON_TWO);
        tv_ON_UNDER = app.getString(R.string.gesture_tv_ON_UNDER);
        tv_ON_ERROR = app.getString(R.string.gesture_tv_ON_ERROR);
        setContentView(R.layout.activity_gesturelock);
        sort = getIntent().getIntExtra("gesturelock_sort", 0);
        isQuit = getIntent().getBooleanExtra("gesturelock_isquit", true);
        isCB = getIntent().getBooleanExtra("gesturelock_iscb", true);
        answer = getSaveStringData("gesturelock", "-1");
        if (!answer.equals("-1"))
            isUpdate = true;

        gesturelock_tv = (TextView) findViewById(R.id.gestureLock_tv);
        gesturelock_tv2 = (TextView) findViewById(R.id.gestureLock_tv2);
        cb_time = (CheckBox) findViewById(R.id.gestureLock_time);
        gesturelock_tv.setTextColor(tvColor_true);
        // The view gets the saved answer and the stored try count before the mode switch, which
        // may override the count.
        unMatch = getSaveIntData("gesturelock_unMatch", 5);
        setHeadBackBtn();
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        mGestureLockViewGroup.setAnswer(answer);
        mGestureLockViewGroup.setUnMatchExceedBoundary(unMatch);
        switch (sort) {
            case 101:
                setHeadTitle(getString(R.string.gesture_title_set));
                gesturelock_tv.setText(tv_ON);
                break;
            case 102:
                setHeadTitle(getString(R.string.gesture_title_verify));
                gesturelock_tv.setText(tv_VERIFY);
                break;
            case 103:
                setHeadTitle(getString(R.string.gesture_title_verify));
                gesturelock_tv.setText(tv_UPDATE);
                break;
            case 104:
                setHeadTitle(getString(R.string.gesture_title));
                gesturelock_tv.setText(tv_VERIFY);
                if (isCB) {
                    cb_time.setChecked(getSaveBooleanData("gesturelock_iscb", true));
                    cb_time.setVisibility(View.VISIBLE);
                }
                break;
            default:
                setHeadTitle(getString(R.string.gesture_title));
                // Only the default mode replaces the stored count with unError, which is still 5
                // here, so this mode always starts with five tries.
                mGestureLockViewGroup.setUnMatchExceedBoundary(unError);
                gesturelock_tv.setText(tv_VERIFY);
                break;
        }

        mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId) {
            }

            @Override
            public void onGestureEvent(boolean matched) {
                if (matched) {
                    // Any success puts the stored remaining-try count back to 5.
                    saveData("gesturelock_unMatch", 5);
                    // With no gesture yet, the first drawing is taken from resetGesture as the
                    // answer and the user is asked to draw it again; a matching second drawing
                    // then reaches case 101 and is saved.
                    if (answer.equals("-1")) {
                        gesturelock_tv.setTextColor(tvColor_true);
                        gesturelock_tv.setText(tv_ON_TWO);
                        answer = mGestureLockViewGroup.resetGesture();
                        isUpdate = true;
                        timeFinish();
                    } else {
                        switch (sort) {
                            case 101:
                                postSave(answer);
                                break;
                            case 103:
                                // Once the old gesture is verified, the screen switches to set
                                // mode with the "-1" marker, so the next two drawings define the
                                // new password.
                                sort = 101;
                                answer = "-1";
                                isUpdate = false;
                                gesturelock_tv.setTextColor(tvColor_true);
                                gesturelock_tv.setText(tv_ON);
                                mGestureLockViewGroup.setAnswer(answer);
                                timeFinish();
                                break;
                            case 102:
                                postSave("");
                                break;
                            case 104:
                                // The checkbox state is stored only when the checkbox was shown.
                                if (isCB) saveData("gesturelock_iscb", cb_time.isChecked());
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                }
            }

            @Override
            public void onUnmatchedExceedBoundary(int mTryTimes) {
                // mTryTimes is the remaining count after this failure; it is stored so the handler
                // messages can show it or act on it.
                unError = mTryTimes;
                // With a saved gesture the view reset waits 500 ms via timeFinish; otherwise
                // message 1 resets it as soon as the handler runs.
                if (isUpdate)
                    timeFinish();
                else
                    h.sendEmptyMessage(1);
                switch (sort) {
                    case 101:
                        // In set mode a failure only changes the prompt and the try count is not
                        // checked, so it never logs the user out.
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText(tv_ON_ERROR);
                        break;
                    case 102:
                    case 103:
                    case 104:
                        h.sendEmptyMessage(2);
                        break;
                    default:
                        h.sendEmptyMessage(4);
                        break;
                }
            }

            @Override
            public void onUnderGesture(int mTryTimes) {
                unError = mTryTimes;
                if (isUpdate)
                    timeFinish();
                else
                    h.sendEmptyMessage(1);
                switch (sort) {
                    case 101:
                        gesturelock_tv.setTextColor(tvColor_false);
                        if (isUpdate)
                            gesturelock_tv.setText(tv_ON_ERROR);
                        else
                            gesturelock_tv.setText(tv_ON_UNDER);
                        break;
                    case 102:
                    case 103:
                    case 104:
                        h.sendEmptyMessage(2);
                        break;
                    default:
                        h.sendEmptyMessage(4);
                        break;
                }
            }
        });

    }

    /**
     * Created with the activity, so its messages run on that thread. Message 1 resets the view, 2
     * and 4 report remaining tries or end the session, and 3 closes the screen after a successful
     * save.
     */
    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mGestureLockViewGroup.reset();
                    break;
                case 2:
                    // In verify modes 102 to 104 a count of zero always logs out. Otherwise the
                    // count is shown and stored; for example unError 3 shows 3 in the prompt and
                    // reveals gesturelock_tv2, because 3 < 4.
                    if (unError < 1) {
                        quit();
                    } else {
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText(getString(R.string.gesture_tv_front) + unError + getString(R.string.gesture_tv_rear));
                        if (unError < 4) gesturelock_tv2.setVisibility(View.VISIBLE);
                        saveData("gesturelock_unMatch", unError);
                    }
                    break;
                case 3:
                    dismissDialog();
                    finish();
                    break;
                case 4:
                    // In the default mode a count of zero logs out only when isQuit; otherwise the
                    // caller receives RESULT_FIRST_USER. Here the count is not stored.
                    if (unError < 1) {
                        if (isQuit)
                            quit();
                        else {
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    } else {
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText(getString(R.string.gesture_tv_front) + unError + getString(R.string.gesture_tv_rear));
                        if (unError < 4 && isQuit)
                            gesturelock_tv2.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * 退出
     */
    private void quit() {
        // Puts the stored counter back to 5 so the next login starts with five tries, and clears
        // the GlobalPamas id and position fields before the one-button dialog calls relogin.
        saveData("gesturelock_unMatch", 5);
        userQuit();
        GlobalPamas.deptID = 0;
        GlobalPamas.changeId = 0;
        GlobalPamas.click_position = -1;
        GlobalPamas.scroll_right_position = 0; //现在滑动到的页面位置(右手)
        GlobalPamas.scroll_position = 0; //第三方模块(居中)
        showAlertDialog(false, "", getString(R.string.gesture_quit_msg), new String[]{getString(R.string.gesture_quit_but)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                relogin();
            }

            @Override
            public void neutralButtonClick() {
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    /**
     * 提交手势密码，空字符串表示清除手势密码
     */
    private void postSave(final String answer) {
        // The parameter shadows the field, so the value sent and stored is the caller's argument,
        // which is "" when clearing.
        showWaitDialog("");
        GestureLockLogic logic = new GestureLockLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult result) {
                super.updateUIBySucess(result);
                // A gesture is stored or removed only when the response msg is "ok".
                if (result.msg.equals("ok")) {
                    saveData("gesturelock_time", -1L);
                    if (answer.equals("")) {
                        getSP().edit().remove("gesturelock").commit();
                        // The result code is the mode itself: 101 (also after a change through
                        // 103) or 102, so the caller can tell a new password from a cleared one.
                        setResult(sort);
                    } else {
                        saveData("gesturelock", answer);
                        setResult(sort);
                    }
                    h.sendEmptyMessage(3);
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                super.updateUIByError(result);
                dismissDialog();
                dealErrorMsg("", result, false);
            }
        };
        logic.postSave(answer);
    }

    /**
     * 500毫秒后重置手势视图
     */
    public void timeFinish() {
        // Each call starts its own Timer; the task only posts message 1, so the reset runs on the
        // handler's thread and not on the timer's.
        Timer timer = new Timer();
        TimerTask tast = new TimerTask() {

            @Override
            public void run() {
                h.sendEmptyMessage(1);
            }
        };
        timer.schedule(tast, 500);
    }
}
