/*
 * Base class for the app's fragments that bundles shared helpers: dialogs built through
 * CustomAlertDialog, soft keyboard control, click debouncing, SharedPreferences access, runtime
 * permission requests and handling of server error results. The login record lives in the static
 * Constants.loginInfo. onSaveInstanceState writes it into the state bundle, onCreateView reads it
 * back, and relogin blanks it before opening LoginActivity. dealErrorMsg sends an error result
 * either into that relogin flow or into a confirm dialog. Permission outcomes leave as EventBus
 * events tagged with the caller's request code.
 */
package com.priderix.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.event.PermissionEventDeniedEvent;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.BadgeUtils;
import com.priderix.android.utility.Constants;
import com.priderix.android.view.CustomAlertDialog;
import com.ralnozo.ecloud.manager.IMManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment基类
 * 
 */
public class BaseFragment extends Fragment {

    /**
     * The one wait dialog this fragment tracks; set by showWaitDialog and closed by dismissDialog,
     * while other dialogs are shown and left untracked.
     */
    private CustomAlertDialog waitDialog;
    /**
     * Time in milliseconds of the last click that isDoubleClick let through; starts at 0, so the
     * first click always passes.
     */
    private long preClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Non-null only when the fragment is recreated. Bundle.get returns null for a missing key,
        // so a bundle without "loginInfo" sets Constants.loginInfo to null.
        if (savedInstanceState != null)
        {
            LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
            Constants.loginInfo = loginInfo;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 保存数据
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the static login record under the same key onCreateView reads, so it survives the
        // fragment being recreated. LoginInfo must be Serializable for putSerializable to accept
        // it.
        outState.putSerializable("loginInfo",Constants.loginInfo) ;
    }

    /**
     * 隐藏虚拟键盘
     * @param v
     */
    protected void hideInput(View v)
    {
        // Uses the application window token, so the keyboard is hidden for the window regardless
        // of which view in it holds focus; nothing is done when the input method is not active.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 判断是否快速点击，点击间隔小于800ms不响应事件
     *
     * @return
     */
    protected final boolean isDoubleClick() {
        boolean isDouble = false;

        long curTime = System.currentTimeMillis();
        // Example: a click passes at time T and stores T. A click at T+500 is a double click and
        // leaves preClickTime at T. A click at T+900 passes, since 900 is not below 800. The gap
        // is measured from the last accepted click, not the last attempt.
        if (curTime - preClickTime < 800) {
            isDouble = true;
        } else {
            preClickTime = curTime;
        }
        return isDouble;
    }

    /**
     * 显示虚拟键盘
     * @param v
     */
    protected void showInput(View v)
    {
        // The view is made focusable and given focus first, since the input method shows the
        // keyboard for the focused view.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        InputMethodManager inputManager = (InputMethodManager)v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(v, 2);
        inputManager.toggleSoftInput(2, 1);
    }

    /**
     * 重新登录
     */
    public void relogin() {

        // The logout flag is committed to preferences before the user record is changed or any
        // activity switch begins.
        saveData("sp_is_login_out", true);

        LoginDao loginDao = new LoginDao(getActivity());
        // If no current user is stored, info is null and clearLoginInfo does nothing, leaving
        // Constants.loginInfo as it was.
        LoginInfo info = loginDao.getCurrentUser();

        clearLoginInfo(info);
        Intent intent = new Intent(getActivity(), LoginActivity.class);

        startActivity(intent);

        // Finishing the host activity removes it from the back stack, so Back from LoginActivity
        // does not return to it.
        getActivity().finish();
    }

    /**
     * Marks the record as no longer current, blanks its token and cookie fields, writes it to the
     * database and publishes the same cleared object as Constants.loginInfo.
     */
    private void clearLoginInfo(LoginInfo info) {
        if (info != null) {
            info.isCurrentUser = 0;
            info.token = "";
            info.tokenExpire = "";
            info.cookie = "";
            info.cookieExpire = "";
            LoginDao loginDao = new LoginDao(getActivity());
            loginDao.update(info);
            Constants.loginInfo = info;
        }
    }

    /**
     * 错误提示的统一处理页面,向登录界面跳转
     *
     * @param errorHint
     * @param result
     * @param needFinish 是否需要finish
     */
    protected void dealErrorMsg(String errorHint, RequestBaseResult result, boolean needFinish) {
        // The five codes below take the logout path; every other code shows a message dialog.
        switch (result.error) {
            case 100000:
            case 100001:
            case 100005:
            case 100008:
            case 100013:
                // Removes the push alias and clears the launcher badge before the dialog appears,
                // so both happen even if the user never taps OK.
                JPushInterface.deleteAlias(TahoeMOAApplication.getAppContext(), 1);
                new BadgeUtils(getActivity()).clearBadgeCount();
                try {
                    showAlertDialog(false, getActivity().getString(R.string.text_tishi), result.msg, new String[]{getActivity().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
                        @Override
                        public void positiveButtonClick() {
                            if (!GlobalPamas.COMPANY.equals("1")) {
                            }
                            try {
                                // The IM logout reads Constants.loginInfo before relogin clears
                                // it. Any exception is swallowed, so relogin still runs.
                                IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                            } catch (Exception e) {
                            }
                            relogin();
                        }

                        @Override
                        public void neutralButtonClick() {

                        }

                        @Override
                        public void negativeButtonClick() {

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // An HTTP 500 replaces the server message with a fixed string resource; other HTTP
                // codes keep result.msg.
                switch (result.httpCode) {
                    case 500:
                        result.msg = getActivity().getString(R.string.text_httpCode_500);
                        break;
                }


                // Both branches act the same. needFinish shows a dialog that finishes the activity
                // on OK. Otherwise errorHint becomes the dialog title and result.msg the body.
                if (!TextUtils.isEmpty(errorHint)) {
                    String msg = result.msg;
                    if (needFinish) {
                        showConfirmFinishDialog(msg);
                        break;
                    }
                    showConfirmDialog(errorHint, msg);
                } else {
                    String msg = result.msg;
                    if (needFinish) {
                        showConfirmFinishDialog(msg);
                        break;
                    }
                    showConfirmDialog(errorHint, msg);
                }
                break;
        }
    }

    /**
     * 弹出列表选项对话框
     *
     * @param title    提示标题
     * @param items    按钮内容
     * @param listener 监听动作
     */
    protected final void showListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        // Uses the platform AlertDialog rather than CustomAlertDialog; the listener receives the
        // index of the tapped item.
        new AlertDialog.Builder(getActivity())
                .setTitle(title).setItems(items, listener)
                .create()
                .show();
    }

    /**
     * 弹出默认内容的等待框
     */
    protected final CustomAlertDialog showWaitDialog() {
        // Shows the default loading text with no buttons; the returned dialog is also kept in
        // waitDialog.
        return showWaitDialog(getActivity().getString(R.string.text_msg_loading));
    }

    /**
     * 弹出等待框（可自己设置内容的
     */
    protected final CustomAlertDialog showWaitDialog(String msg) {
        // Each call closes any wait dialog still showing, then builds a new dialog and replaces
        // waitDialog, so dismissDialog closes the only one left.
        dismissDialog();
        waitDialog = createAlertDialog(true, "", msg, null, null).createDialog();
        // A dialog is not shown once the activity is finishing, but it is still stored and
        // returned.
        if (!getActivity().isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    /**
     * 设置默认的dialog的内容，提示请求数据并可以取消dialog
     *
     * @param listener
     * @return Dialog
     */
    protected final CustomAlertDialog showWaitDialog(DialogInterface.OnClickListener listener) {
        return showWaitDialog(getActivity().getString(R.string.text_msg_loading), listener);
    }

    /**
     * 弹出等待框（可自己设置内容的
     *
     * @param listener
     * @return Dialog
     */
    protected final CustomAlertDialog showWaitDialog(String msg, final DialogInterface.OnClickListener listener) {

        // Same replace-then-show steps as the message-only variant, but with a single cancel
        // button.
        dismissDialog();
        waitDialog = createAlertDialog(true, "", msg, new String[]{getActivity().getString(R.string.text_cancel)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                if (listener != null) {
                    // Reads the waitDialog field at click time, so the listener gets whichever
                    // wait dialog is current then. The which argument is always 0.
                    listener.onClick(waitDialog, 0);
                }
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        }).createDialog();

        if (!getActivity().isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }

        return waitDialog;
    }

    /**
     * 关闭dialog
     */
    protected final void dismissDialog() {
        // The field is set to null only when the dialog was showing; a dialog that is not showing
        // stays referenced.
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

    /**
     * 弹出带确认按钮的alertDialog
     *
     * @param message
     */
    protected final void showConfirmDialog(String message) {
        // A single OK button whose click does nothing beyond closing the dialog; the title is the
        // standard prompt string.
        showAlertDialog(false, getActivity().getString(R.string.text_tishi), message, new String[]{getActivity().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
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
     * 弹出带确认按钮的alertDialog
     *
     * @param title   标题
     * @param message
     */
    protected final void showConfirmDialog(String title, String message) {
        // Same single-button dialog as the one-argument version, but with a caller-supplied title,
        // which may be empty.
        showAlertDialog(false, title, message, new String[]{getActivity().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    public void phoneCall(String oUrl) {
        // Keeps the text after the last slash and strips hyphens, so "x/12-34" gives "1234". With
        // no slash, lastIndexOf returns -1 and the whole string is kept.
        final String tel = oUrl.substring(oUrl.lastIndexOf("/") + 1).replace("-", "");
        showAlertDialog(false, null, getActivity().getString(R.string.text_boda) + ":" + tel, new String[]{getActivity().getString(R.string.text_cancel), getActivity().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
                // Only this callback dials. The positive and negative callbacks leave the dialog
                // without calling.
                gotoCALL(tel);
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    public void pwdSetting(final Context context, String msg) {
        showAlertDialog(false, null, msg, new String[]{getActivity().getString(R.string.text_cancel), getActivity().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
                // Reads from the same "TAHOE_SP" file that getSP opens, since mode 0 is
                // MODE_PRIVATE. An empty or missing value means nothing is opened.
                String url = TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).getString("RED_PACKET_CARD_PASS", "");
                if (!url.isEmpty()) {
                    // Starts the page from the passed context rather than this fragment's
                    // activity.
                    Intent intent = new Intent(context, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", url);
                    context.startActivity(intent);
                }
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    protected void gotoCALL(String number) {
        // ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri SMS_URI = Uri.parse("tel:" + number);
        intent.setData(SMS_URI);
        startActivity(intent);
    }

    /**
     * 弹出带确认按钮，并关闭当前activity的alertDialog
     *
     * @param message
     */
    protected final void showConfirmFinishDialog(String message) {
        showAlertDialog(false, getActivity().getString(R.string.text_tishi), message, new String[]{getActivity().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                // Finishes the host activity, not only this fragment.
                getActivity().finish();
            }

            @Override
            public void neutralButtonClick() {
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    protected final void showExitDialog() {
        // The message joins the quit prompt with the app name in angle brackets.
        showAlertDialog(false, getActivity().getString(R.string.text_tishi), getActivity().getString(R.string.text_is_quit) + "<" + getActivity().getString(R.string.app_name) + ">？", new String[]{getActivity().getString(R.string.text_cancel), getActivity().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
                // Leaving goes through the activity's onBackPressed, so whatever back handling the
                // activity has still applies.
                getActivity().onBackPressed();
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    /**
     * 工具方法类，提供统一显示警告框
     *
     * @param message
     */
    protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {
        // Builds and shows in one step without keeping a reference, so these dialogs cannot be
        // closed through dismissDialog.
        createAlertDialog(isLoading, title, message, buttonNames, listener).createDialog().show();
    }

    /**
     * 返回一个dialog
     */
    public CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {

        // Every dialog from this builder is non-cancelable, so it closes only through its buttons
        // or dismiss. A null buttonNames, as used by the wait dialogs, is passed through
        // unchanged.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        builder.setCancelable(false);
        builder.addButton(buttonNames, listener);

        return builder;
    }

    /**
     * 系统保存数据使用的类
     *
     * @return
     */
    public final SharedPreferences getSP() {
        TahoeMOAApplication.getAppContext();
        // All saveData and getSave*Data helpers share this one private preferences file, keyed by
        // the given name.
        return TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE);
    }

    public final void saveData(String key, String value) {
        // commit writes synchronously and blocks until the value is stored. The same holds for
        // each saveData overload below.
        getSP().edit().putString(key, value).commit();
    }

    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }

    public final String getSaveStringData(String key, String defaultValue) {
        // The default is returned when the key is absent. Reading a key stored with a different
        // type throws ClassCastException.
        return getSP().getString(key, defaultValue);
    }

    public final int getSaveIntData(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    public final boolean getSaveBooleanData(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public final float getSaveFloatData(String key, float defaultValue) {
        return getSP().getFloat(key, defaultValue);
    }

    public final long getSaveLongData(String key, long defaultValue) {
        return getSP().getLong(key, defaultValue);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 通过反射清空子FragmentManager
        try {
            // Reaches the private child FragmentManager field of the support Fragment class and
            // sets it to null on detach. A missing field or denied access is rethrown as a
            // RuntimeException, which crashes the detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void checkPermission(Fragment fragment,String permission,int requestCode){
        AndPermission.with(fragment)
                .permission(permission)
                .rationale(mRationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Results are posted on the default EventBus instead of returned, so a
                        // subscriber tells requests apart by requestCode.
                        EventBus.getDefault().post(new PermissionEventGrantedEvent(requestCode));
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        EventBus.getDefault().post(new PermissionEventDeniedEvent(requestCode));
                    }
                })
                .start();
    }

    public void checkPermissions(Fragment fragment,String[] permission,int requestCode){
        // Same flow as checkPermission but for several permissions at once, and without the
        // rationale hook.
        AndPermission.with(fragment)
                .permission(permission)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        EventBus.getDefault().post(new PermissionEventGrantedEvent(requestCode));
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        EventBus.getDefault().post(new PermissionEventDeniedEvent(requestCode));
                    }
                })
                .start();
    }

    /**
     * Continues the request immediately, so no explanation is shown to the user before the system
     * permission prompt appears again.
     */
    private Rationale mRationale = new Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
            executor.execute();
        }
    };

}
