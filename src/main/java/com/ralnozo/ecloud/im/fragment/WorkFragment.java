/*
 * Shows the user's light apps in a four-column grid and opens a chosen app in BrowserActivity.
 * onCreate registers a content observer on AppModel.CONTENT_URI and sends an AppLightRequest,
 * whose response is saved through LightAppDao. Changes under that URI reach UnReadMsgHandler as
 * message 1. The handler rebuilds the apps list in place, drops some entries and refreshes the
 * adapter. The adapter, the click listener and the handler all share that one list. onDestroy
 * unregisters the observer. Helper methods build an image-name string, download an image into a
 * fixed local folder and build a small JSON string.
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
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnozo.ecloud.Const;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.api.AppLightRequest;
import com.ralnozo.ecloud.controller.IMMyController;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.im.activity.adapter.AppAdapter;
import com.ralnozo.ecloud.model.AppModel;
import com.ralnozo.ecloud.store.LightAppDao;
import com.ralnozo.ecloud.ui.MyScreen;
import com.ralnozo.ecloud.utils.LogUtil;
import com.ralnozo.ecloud.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkFragment extends BaseFragment implements MyScreen {
    /**
     * Selection clause matching rows whose source column equals dbsp.
     */
    public static final String SOURCE_DBSP = "source='dbsp'";
    private static final int USER = 0;
    private IMMyController controller;
    private TextView my_main_header_newversion;
    private ArrayList<AppModel> apps = new ArrayList<>();
    private WxChatListener wxChatListener;
    private View mBase;
    private StringUtil stringUtil = new StringUtil();
    private String appid;
    private String appurl;
    private RecyclerView mRecycler;
    private AppAdapter mAdapter;
    private SharedPreferences settings;
    private HashSet<String> welcomeImgNane;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        welcomeImgNane = new HashSet<>();
        mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
        ECloudApp.activityList.addFirst(getActivity());
        // Created with UnReadMsgHandler, so each change is handled as a message on that handler.
        // Passing true means changes to URIs under AppModel.CONTENT_URI are reported too.
        wxChatListener = new WxChatListener(UnReadMsgHandler);
        context.getContentResolver().registerContentObserver(AppModel.CONTENT_URI, true, wxChatListener);
        // On success the fetched apps are saved through LightAppDao. The error listener is empty,
        // so a failed request leaves the stored apps as they were.
        AppLightRequest lightRequest = AppLightRequest.newInstance
                (app.getLoginInfo().getUserid(), new Response.Listener<ArrayList<AppModel>>() {
                    @Override
                    public void onResponse(ArrayList<AppModel> apps) {
                        LightAppDao.getInstance().saveLightApp(apps);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        execute(lightRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Not attached here. mBase must be set before initHeaderView and initView, because both
        // search inside it.
        mBase = inflater.inflate(R.layout.im_work, container, false);
        initHeaderView();
        initView();
        return mBase;
    }

    private void initView() {
        mRecycler = (RecyclerView) mBase.findViewById(R.id.app_container);
        // Replaces the field with the DAO's list and hands that same instance to AppAdapter. From
        // then on the handler changes it only with clear, addAll and remove, never by reassigning
        // it, so the adapter keeps seeing the current data.
        apps = LightAppDao.getInstance().getlightApps(userid);
        if (apps.isEmpty()) {
        }
        mAdapter = new AppAdapter(context, apps);
        mAdapter.setOnItemClickListener(new AppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes the shared list, so it matches whatever the adapter last
                // displayed.
                AppModel appModel = apps.get(position);
                System.out.println("appModel.getAppName()===============>>>>" + appModel.getAppName());
                // The app with appid "102" opens under its own name as title. Its name is stored
                // in Const.MAIL_STR, and it uses MainFragmentActivity.MAIL_REQUESTCODE, so its
                // result goes to the hosting activity.
                if (appModel.getAppid().equals("102")) {
                    String mail = appModel.getAppUrl();
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("titlename", appModel.getAppName());
                    Const.MAIL_STR = appModel.getAppName();
                    intent.putExtra("url", mail);
                    LogUtil.i(getTag(), "2mail url===>>>" + mail);
                    intent.putExtra("", appModel.getAppid());
                    getActivity().startActivityForResult(intent, MainFragmentActivity.MAIL_REQUESTCODE);
                } else {
                    // Integer.valueOf below throws for a non-numeric appid. The catch then only
                    // prints the stack trace and no browser opens.
                    try {
                        String dburl = appModel.getAppUrl();
                        Const.todo_home_url = appModel.getAppUrl();
                        LogUtil.i(getTag(), "db url===>>>" + dburl);
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("titlename", "");
                        // Only appids "101" and "155" get closeflag 1.
                        if (appModel.getAppid().equals("101") || appModel.getAppid().equals(String.valueOf(155))) {
                            intent.putExtra("closeflag", 1);
                        }
                        System.out.println("appModel.getAppName()===============dburl>>>>" + dburl);
                        intent.putExtra("url", dburl);
                        intent.putExtra("", appModel.getAppid());
                        // The request code is the appid as a number; for example, "101" becomes
                        // 101. The result goes to the hosting activity, not to this fragment.
                        getActivity().startActivityForResult(intent, Integer.valueOf(appModel.getAppid()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Four columns, so twelve apps fill three rows.
        mRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        mRecycler.setAdapter(mAdapter);
    }


    private final Handler UnReadMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Reloads from the DAO into the same list object the adapter holds, instead of
                    // assigning a new list.
                    apps.clear();
                    apps.addAll(LightAppDao.getInstance().getlightApps(userid));
                    if (apps != null && apps.size() > 0) {

                        // Removes entries whose appid is null or contains "111". After each
                        // removal i is stepped back, so the element that moved into slot i is
                        // checked too. For example, with appids [A, "111", "1112", B], removing
                        // index 1 shifts "1112" into index 1, which is then checked and removed as
                        // well, leaving [A, B]. Because the test is contains, an appid such as
                        // "2111" is dropped too.
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).getAppid() != null) {
                                if (apps.get(i).getAppid().contains("111")) {
                                    apps.remove(i);
                                    i--;
                                }
                            } else {
                                apps.remove(i);
                                i--;
                            }
                        }
                    }
                    // Reached for every reload, so an empty result is shown as well.
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!app.isLoginAndWait) {
            controller = new IMMyController(context, this);
            controller.initUserDate(userid);
            app = ECloudApp.i();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == USER) {
            // Only a RESULT_OK result under request code USER reloads user data through the
            // controller.
            controller.initUserDate(userid);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so no change messages arrive after the fragment is
        // destroyed.
        context.getContentResolver().unregisterContentObserver(wxChatListener);
        super.onDestroy();
    }

    /**
     * 初始化头部
     */
    private void initHeaderView() {
        initHeader(mBase);
        setTopTitle(R.string.main_lable_more);
        hiddenBackButton();
        hiddenFunctionButton();
    }

    /**
     * 进入浏览器
     */
    public void enteryBrowserActivity() {
        // A missing token reads as an empty string, giving "token=&".
        SharedPreferences sharedPreferences = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        String token_id = sharedPreferences.getString("token", "");
        String appUrl = LightAppDao.getInstance().getLightAppUrl("101");
        // The current time in milliseconds is appended, so every call builds a different URL. For
        // example, base/list becomes base/list?token=T&1700000000000.
        String mUrl = appUrl + "?token=" + token_id + "&" + System.currentTimeMillis();
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("titlename", "");
        // Every "list" in the whole string becomes "list_2", including any inside the host or the
        // token. The pattern has no regex special characters, so it matches literally.
        mUrl = mUrl.replaceAll("list", "list_2");
        intent.putExtra("url", mUrl);
        startActivity(intent);
    }

    @Override
    public Object getUiScreen() {
        return (Object) context;
    }

    @Override
    public void setUserName(String userName) {

    }

    @Override
    public void setAlbum(Bitmap album) {

    }

    @Override
    public void setAlbumRes(int resid) {

    }

    @Override
    public void setUserSign(String sign) {

    }

    @Override
    public void notifyChangeData() {

    }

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

    /**
     * 取出各路径中的图片文件名，以逗号拼接
     */
    public String getStringImagsName(List<String> pathListStr) {
        // Each name is followed by a comma, so the result ends with one; an empty list gives "".
        // For example, ["a/b/x.jpg", "y.png"] gives "x.jpg,y.png,". A path with no '/' is kept
        // whole, because lastIndexOf returns -1.
        String imgsName = "";
        for (String pathStr : pathListStr) {
            String imgName = pathStr.substring(pathStr.lastIndexOf("/") + 1, pathStr.length());
            imgsName = imgsName + imgName + ",";
        }
        return imgsName;
    }

    /**
     * 下载图片到本地，已存在则直接返回
     */
    public File loadImageFile(String imgName) throws Exception {
        // Files are cached by their name after the last '/' in the folder /sdcard/CTX. This method
        // does not create that folder.
        String imgnamestr = imgName.substring(imgName.lastIndexOf("/") + 1, imgName.length());
        File jpgFile = new File("/sdcard/CTX/" + imgnamestr);
        // An existing file is returned without any network access.
        if (!jpgFile.exists()) {
            URL url = new URL(imgName);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // This first getResponseCode call sends the request; the check below reuses the code
            // it got.
            Log.i("", "conn.getResponseCode() mUrl========>>>>" + conn.getResponseCode());
            // On any status other than 200, the method only logs and still returns the File, which
            // then does not exist. Callers need to check exists().
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = null;
                FileOutputStream output = null;
                try {
                    inputStream = conn.getInputStream();
                    output = new FileOutputStream(jpgFile);
                    byte[] b = new byte[1024];
                    int j = 0;
                    while ((j = inputStream.read(b)) != -1) {
                        output.write(b, 0, j);
                    }
                } catch (Exception e) {
                    // A failed copy closes and deletes the partial file, so a later call will not
                    // take it as cached, and then rethrows the error.
                    if (output != null) {
                        output.close();
                        output = null;
                    }
                    jpgFile.delete();
                    throw e;
                } finally {
                    // The nested finally makes sure disconnect runs even if closing a stream
                    // throws.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            } else {
                Log.i("ln", "广告页下载失败");
            }
        }
        return jpgFile;
    }

    /**
     * 生成包含 appids 和 usercode 的 JSON 字符串
     */
    public String toJson(String appid, String usercode) throws JSONException {
        // For example, toJson("1,2", "u") gives {"appids":"1,2","usercode":"u"}. appids is stored
        // as one string, not an array. With org.json, putting a null value removes that key
        // instead of writing null.
        JSONObject scoreObject = new JSONObject();
        scoreObject.put("appids", appid);
        scoreObject.put("usercode", usercode);
        String result = scoreObject.toString();
        return result;
    }


}
