/*
 * Shows the About screen and lets the user check for a newer app version. initView reads the
 * preferences named after the package, together with the app's upgrade flag, to show whether an
 * upgrade is already known. A tap on the update row either opens UpgradeActivity, when an upgrade
 * is known, or calls upgrade, which queries the server on a worker thread, stores the server
 * version and URL, and posts a result code to UpgradeHandler. The handler runs on the main thread,
 * hides the progress bar, and updates the views and the "newVersion" preference.
 */
package com.ralnozo.ecloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.ecloud.communication.impl.ECloudMessengerFactory;
import com.ralnozo.ecloud.utils.DBLog;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    
    public static final String TAG = "AboutActivity";
    
    private TextView tvUpgradeVersion;
    private TextView tvUpgraderIcon;
    private TextView tvUpdateName;
    private ProgressBar checkingbar;
    private RelativeLayout updateLayout;
    private UpgradeHandler upgradeHandler;
    private boolean hasUpgradeVersion;
    private ECloudMessengerFactory messengerFactory;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        sp = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        // editor is shared with UpgradeHandler, which writes the "newVersion" flag through it.
        editor = sp.edit();
        this.initHeader();
        this.hiddenFunctionButton();
        this.setTopTitle(R.string.login_label_about);
        this.initView();
    }
    
    private void initView()
    {
        tvUpgradeVersion = (TextView)findViewById(R.id.tvUpgradeVersion);
        tvUpgraderIcon = (TextView)findViewById(R.id.tvUpgraderIcon);
        tvUpdateName = (TextView)findViewById(R.id.update_name);
        checkingbar = (ProgressBar)findViewById(R.id.checkingbar);
        updateLayout = (RelativeLayout)findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);
        String localVersion = this.getResources().getString(R.string.version);
        settings = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        // Falls back to the bundled version string when no server version has been stored yet.
        String upgradeVersion = settings.getString("version", localVersion);
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        // A known upgrade shows the stored server version and sets hasUpgradeVersion, so taps go
        // straight to UpgradeActivity. A "newVersion" flag from an earlier check only shows the
        // icon, so a tap checks again.
        if (app.isHasUpgrade())
        {
            tvUpgradeVersion.setText(upgradeVersion);
            tvUpgraderIcon.setVisibility(View.VISIBLE);
            tvUpdateName.setText(R.string.version_hint);
            hasUpgradeVersion = true;
        }else if (sp.getBoolean("newVersion", false)) {
            tvUpgraderIcon.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (hasUpgradeVersion)
        {
            Intent i = new Intent(this,UpgradeActivity.class);
            this.startActivity(i);
        }else{
            checkingbar.setVisibility(View.VISIBLE);
            // The handler is created here on the main thread before the worker starts, so its
            // messages are handled on the main thread, where views may be changed.
            upgradeHandler = new UpgradeHandler();
            upgrade();
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
    
    /**
     * Versions are read by fixed character positions: major from index 0, minor from indexes 2 to
     * 3, patch from indexes 5 to 6. Example: "1.02.03" gives 1, 2 and 3.
     */
    private void upgrade()
    {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                messengerFactory = ECloudMessengerFactory.getInstance();
                String localVersion = AboutActivity.this.getResources().getString(R.string.version);
                int localMajor = Integer.valueOf(localVersion.substring(0, 1));
                int localMinor = Integer.valueOf(localVersion.substring(2, 4));
                int localPatch = Integer.valueOf(localVersion.substring(5, 7));
                String serverVersion = messengerFactory.getUpgradeVer();
                int serverMajor = 0;
                int serverMinor = 0;
                int serverPatch = 0;
                // A null, short or non-numeric server version lands in the catch. Nothing is
                // stored, and a message is sent that only hides the checking bar.
                try {
                    serverMajor = Integer.valueOf(serverVersion.substring(0, 1));
                    serverMinor = Integer.valueOf(serverVersion.substring(2, 4));
                    serverPatch = Integer.valueOf(serverVersion.substring(5, 7));
                    // The server version and URL are stored before the comparison, even when they
                    // are not newer, so initView can later show the stored version.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("version", messengerFactory.getUpgradeVer());
                    editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
                    editor.commit();
                    
                    // Compares major, then minor, then patch. Message 1 means the server is newer,
                    // and 0 means equal or older. Example: local 1.02.03 against server 1.03.00
                    // has equal majors and minor 2 < 3, so 1 is sent; against server 1.02.03 all
                    // parts are equal, so 0 is sent.
                    if (localMajor < serverMajor)
                    {
                        upgradeHandler.sendEmptyMessage(1);
                    }else{
                        if (localMajor == serverMajor && localMinor < serverMinor)
                        {
                            upgradeHandler.sendEmptyMessage(1);
                        }else{
                            if (localMajor == serverMajor && localMinor == serverMinor && localPatch < serverPatch)
                            {
                                upgradeHandler.sendEmptyMessage(1);
                            }else{
                                upgradeHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (Exception e) {
                    DBLog.writeLoseMesage(TAG+"版本获取失败");
                    upgradeHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
      
    }
    
    private class UpgradeHandler extends Handler{
        
        @Override
        public void handleMessage(Message msg)
        {
            // The progress bar is hidden for every result, including -1 from a failed check, which
            // changes nothing else.
            checkingbar.setVisibility(View.GONE);
            switch (msg.what)
            {
            case 1:
                // Records the upgrade for later visits to this screen, opens UpgradeActivity and
                // shows the server version. Setting hasUpgradeVersion makes the next tap open
                // UpgradeActivity without another check.
                editor.putBoolean("newVersion", true).commit();
                Intent i = new Intent(AboutActivity.this,UpgradeActivity.class);
                AboutActivity.this.startActivity(i);
                tvUpgradeVersion.setText(ECloudMessengerFactory.getInstance().getUpgradeVer());
                tvUpgraderIcon.setVisibility(View.VISIBLE);
                tvUpdateName.setText(R.string.version_hint);
                hasUpgradeVersion = true;
                break;
            case 0:
                // Clears any earlier "newVersion" flag and shows the new_version message.
                editor.putBoolean("newVersion", false).commit();
                Toast.makeText(AboutActivity.this, R.string.new_version, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
