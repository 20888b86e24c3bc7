/*
 * Shows the signed-in user's profile page: name, avatar and signature, plus rows that open user
 * info, the file helper, a password-change web page, downloads, settings and logout. onCreateView
 * inflates the layout and binds every view and click listener. onActivityCreated then builds an
 * IMMyController that fills the page back through the MyScreen callbacks. onResume reads two
 * preference flags to show or hide badges, so it relies on the views bound in onCreateView. A
 * RESULT_OK return under the USER request code asks the controller to load the user data again.
 */
package com.ralnozo.ecloud.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.SettingActivityNew;
import com.ralnozo.ecloud.UserInfoActivity;
import com.ralnozo.ecloud.api.BaseRequest;
import com.ralnozo.ecloud.controller.IMMyController;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.im.activity.FileHelperActivity;
import com.ralnozo.ecloud.im.activity.ShareDownloadActivity;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.ui.MyScreen;
import com.ralnozo.ecloud.utils.BitmapUtil;
import com.ralnozo.ecloud.utils.StringUtil;

public class MyFragment extends BaseFragment implements MyScreen {

    /**
     * Request code passed when launching the user-info and file-helper screens; onActivityResult
     * matches on it.
     */
    private static final int USER = 0;

    /**
     * Set only in onActivityCreated, and only when app.isLoginAndWait is false, so it can still be
     * null when a result arrives.
     */
    private IMMyController controller;

    private TextView user_name_tv;
    private TextView userSignTextView;
    private RelativeLayout fileHelpView;
    private RelativeLayout setView;
    private RelativeLayout userView;
    private RelativeLayout rl_modify_pwd;
    private RelativeLayout rl_download;
    private RelativeLayout exitView;
    private ImageView userImageView;
    private SharedPreferences settings;

    private TextView my_main_header_newversion;
    private ImageView iv_newnotice;
    /**
     * Preferences file named by the packagename string resource. It is opened in onCreate so that
     * onResume, which runs later, can read the isAlbum flag from it.
     */
    public SharedPreferences mPrefs;

    private WxChatListener wxChatListener;
    private StringUtil stringUtil = new StringUtil();
    private boolean isAlbum;
    private String appid;
    private String appurl;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
        // Puts the hosting activity at the front of the app-wide activity list.
        ECloudApp.activityList.addFirst(getActivity());
        mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        // Opens the same preferences file again. A missing newVersion key defaults to false, which
        // hides the new-version badge.
        SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        if (settings.getBoolean("newVersion", false)) {
            my_main_header_newversion.setVisibility(View.VISIBLE);
        } else {
            my_main_header_newversion.setVisibility(View.GONE);
        }
        isAlbum = mPrefs.getBoolean("isAlbum", false);
        // A missing key reads as false, so the new-notice dot shows until isAlbum has been stored
        // as true.
        if (isAlbum) {
            iv_newnotice.setVisibility(View.GONE);
        } else {
            iv_newnotice.setVisibility(View.VISIBLE);
        }
        System.out.println("album=============>>>>isAlbum:" + isAlbum);
        // Runs on every resume and tells any observer registered on the Chat content URI to query
        // again.
        context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
        super.onResume();
    }


    /**
     * 初始化用户信息布局
     */
    private void initUserView() {
        iv_newnotice = (ImageView) view.findViewById(R.id.iv_newnotice);
        userView = (RelativeLayout) view.findViewById(R.id.user_view);
        fileHelpView = (RelativeLayout) view.findViewById(R.id.rl_file_helper);
        setView = (RelativeLayout) view.findViewById(R.id.rl_set);
        rl_modify_pwd = (RelativeLayout) view.findViewById(R.id.rl_modify_pwd);

        rl_download = (RelativeLayout) view.findViewById(R.id.rl_download);

        exitView = (RelativeLayout) view.findViewById(R.id.rl_exit_login);
        // Searched under userView rather than the root view, so the badge must sit inside
        // user_view in the layout.
        my_main_header_newversion = (TextView) userView.findViewById(R.id.my_main_header_newversion);
        userImageView = (ImageView) view.findViewById(R.id.user_icon);
        userSignTextView = (TextView) view.findViewById(R.id.header_text_sign);
        user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // A RESULT_OK return from this screen or from FileHelperActivity reloads the user
                // data in onActivityResult.
                startActivityForResult(intent, USER);
            }
        });

        fileHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FileHelperActivity.class);
                // Same request code as the user view, so this result also triggers the USER reload.
                startActivityForResult(intent, USER);
            }
        });

        rl_modify_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //修改密码
                StringBuilder urlBuilder = new StringBuilder();
                // The address is perUrl with the username and url parameters appended as they are.
                // perUrl must therefore already end where a query parameter can start.
                urlBuilder.append(BaseRequest.perUrl).append("username=").append(stringUtil.getAesUserCode()).append("&url=").append(BaseRequest.pwdUrl);
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("titlename", "");
                intent.putExtra("", false);
                intent.putExtra("baidumap", false);
                System.out.println("second modify pwd url========>>>" + urlBuilder.toString());
                intent.putExtra("url", urlBuilder.toString());
                // Started from the hosting activity, so no result comes back to this fragment's
                // onActivityResult.
                getActivity().startActivity(intent);
            }
        });

        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDownloadActivity.actionStart(context);
            }
        });

        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivityNew.class);
                startActivity(intent);
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_app(view);
            }
        });
    }


    public void exit_app(View v) {
        // Shows dialog id 1, which is owned by the hosting activity. What logout does depends on
        // that activity's dialog code.
        getActivity().showDialog(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the container attaches it. The view field must be
        // set before initHeaderView and initUserView run, because both search inside it.
        view = inflater.inflate(R.layout.im_my_main, container, false);
        initHeaderView();
        initUserView();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the controller and asks it for user data only when not waiting on login. The
        // controller replies through setUserName, setAlbum, setAlbumRes and setUserSign.
        if (!app.isLoginAndWait) {
            controller = new IMMyController(context, this);
            controller.initUserDate(userid);
            app = ECloudApp.i();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload happens only when the result is RESULT_OK, the code is USER and a controller
        // exists. Any other case leaves the page as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == USER && controller != null) {
            controller.initUserDate(userid);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化头部
     */
    private void initHeaderView() {
        initHeader(view);
        setTopTitle(R.string.main_lable_more_moments);
        hiddenBackButton();
        hiddenFunctionButton();
    }

    @Override
    public Object getUiScreen() {
        // Gives the controller the context held by BaseFragment as its UI screen object.
        return (Object) context;
    }

    @Override
    public void setUserName(String userName) {
        user_name_tv.setText(userName);
    }

    @Override
    public void setAlbum(final Bitmap album) {
        System.out.println("album=============>>>>setAlbum");

        // getActivity returns null once the fragment is detached; in that case the bitmap is
        // simply not shown.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Crops first and then rounds the corners. This runs on the UI thread because
                    // only that thread may touch userImageView.
                    Bitmap croppedBitmap = BitmapUtil.cropBitmap(album);
                    Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(croppedBitmap);
                    userImageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public void setAlbumRes(int resid) {
        System.out.println("album=============>>>>setAlbumRes");
        // Unlike setAlbum, this does not switch threads, so callers must already be on the main
        // thread.
        userImageView.setImageResource(resid);
    }

    @Override
    public void setUserSign(String sign) {
        // A null or empty signature hides the line entirely instead of showing blank text.
        if (!TextUtils.isEmpty(sign)) {
            userSignTextView.setVisibility(View.VISIBLE);
            userSignTextView.setText(sign);
        } else {
            userSignTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void notifyChangeData() {

    }

    /**
     * Content observer that turns every change into message 1 on the handler it was given.
     */
    private final class WxChatListener extends ContentObserver {
        private Handler handler;

        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            handler.sendEmptyMessage(1);
        }
    }

}
