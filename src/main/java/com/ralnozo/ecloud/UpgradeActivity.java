/*
 * Shows an upgrade screen with the new version's description and lets the user start the download
 * or leave. onCreate reads the stored "version" preference, binds to CommunicationService, clears
 * the "started" flag and builds the view; initView then starts GetInfo, which fetches the
 * description over HTTP off the main thread and shows it when done. The upgrade button asks the
 * service to download the app unless a download is already running. When the service connects or
 * disconnects, clientExit is called on it, and onDestroy clears the stored version and URL when
 * the upgrade is mandatory before unbinding.
 */
package com.ralnozo.ecloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.utils.DBLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "UpgradeActivity";
    public static final int RESULT_CODE = 100;

    private TextView upgradeMsgText;

    private TextView versionText;

    private String upgradeVer = "";
    private Button upgradeBtn;
    private Button noupgradebtn;
    private ProgressBar loadingBar;

    /**
     * 配置config
     */
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgrade_view);
        // The preferences file is named by the packagename string resource and is private to this
        // app.
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        upgradeVer = mPrefs.getString("version", "");
        Intent service = new Intent(this, CommunicationService.class);
        this.bindService(service, mServiceConnection, BIND_AUTO_CREATE);
        // commit writes the false "started" flag synchronously before the view is built.
        mPrefs.edit().putBoolean("started", false).commit();
        initView();

    }

    private void initView() {
        initHeader();
        hiddenFunctionButton();
        // 设置上面的title
        setTopTitle(getResources().getString(R.string.version_title));
        versionText = (TextView) findViewById(R.id.version_text);
        versionText.setText(getResources().getString(R.string.exist_new_version));
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        upgradeMsgText = (TextView) findViewById(R.id.upgrade_msg_text);
        upgradeBtn = (Button) findViewById(R.id.upgrade_btn);
        noupgradebtn = (Button) findViewById(R.id.no_upgrade_btn);
        upgradeBtn.setOnClickListener(this);
        // When the upgrade is mandatory the skip button is hidden, so this screen offers no button
        // that just closes it.
        if (ECloudApp.i().isNeedUpgrade()) {
            noupgradebtn.setVisibility(View.GONE);
        } else {
            noupgradebtn.setVisibility(View.VISIBLE);
        }
        noupgradebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                }

        });
        // The description is fetched in the background because network calls are not allowed on
        // the main thread; onPostExecute then updates the views on the main thread.
        GetInfo getInfo = new GetInfo();
        getInfo.execute();
    }

    @Override
    public void onClick(View v) {
        // The isDownloadapk check keeps a second download from starting; the intent action tells
        // CommunicationService to download the app.
        if(app.isDownloadapk() != true){
        	Intent service = new Intent(UpgradeActivity.this,CommunicationService.class);
            service.setAction("com.wanda.ecloud.im.downloadapp");
            startService(service);
        }else{
        	// A duration of 0 is Toast.LENGTH_SHORT.
        	Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.downloading_feixin), 0).show();
        }
       
    }

    private class GetInfo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String content = getUpgradeInfo();
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure or a non-200 reply the result is an empty string, so the message area is
            // left blank.
            loadingBar.setVisibility(View.GONE);
            super.onPostExecute(result);
            upgradeMsgText.setText(result);
        }

    }

    /**
     * Any exception is caught and printed, and the text read so far is returned. Each line is
     * prefixed with "\r\n", so a body of "a\nb" becomes "\r\na\r\nb". The stream is decoded with
     * the platform default charset.
     */
    private String getUpgradeInfo() {
        URL url;
        HttpURLConnection conn = null;
        String content = "";
        try {
            url = new URL(ECloudApp.i().getOptVersionDesc());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Waits up to 30 seconds to connect and 20 seconds between reads.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            // Asks the server to close the connection after this reply instead of keeping it
            // alive.
            conn.setRequestProperty("Connection", "close");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = br.readLine()) != null) {
                    content = content + "\r\n" + line;
                }
                br.close();
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including errors, so the connection is released.
            if (conn != null)
                conn.disconnect();
        }
        return content;
    }

    private ICommunicationService iCommunicationService;
    /**
     * 连接服务抽象内部类
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        /**
         * 当服务发生异常断开连接的时候执行此方法
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.clientExit();
                DBLog.writeRalnozoMesage("clientExit0");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * 当服务连接的时候执行此方法 IBinder service，即为服务里面的onBind方法返回的服务对象
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy and keeps it in the field that
            // onServiceDisconnected also uses.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);
            try {
                iCommunicationService.clientExit();
                DBLog.writeRalnozoMesage("clientExit1");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A mandatory upgrade's stored version and download URL are cleared when the screen
        // closes.
        if (ECloudApp.i().isNeedUpgrade()) {
            ECloudApp.i().setOptVersion("");
            ECloudApp.i().setOptVersionURL("");
        }
        // /退出前销毁服务连接
        try {
            // unbindService throws IllegalArgumentException if the connection is not bound; that
            // is caught here, so onDestroy completes.
            this.unbindService(mServiceConnection);
            mServiceConnection = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
