/*
 * Shows the app's version name and offers a manual update check. Opening the screen pushes the log
 * file through OALogUtil. The check button is guarded against double taps. It shows a wait dialog
 * while CheckVersionLogic runs, and either callback dismisses that dialog. A successful result
 * goes to MOAVersion, and an error goes to dealErrorMsg with a check-failed message.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderix.android.Logic.CheckVersionLogic;
import com.priderix.android.R;
import com.priderix.android.control.MOAVersion;
import com.priderix.android.model.response.CheckVersionResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.OALogUtil;
import com.priderix.android.utility.Utils;

public class MyAboutActivity extends BaseSwipeActivity {
    public final String TAG = "MyAboutActivity";

    private TextView version;
    private LinearLayout l_back;
    private Button check_Version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // A BaseSwipeActivity flag, set to false for this screen.
        isNeedLogin = false;

        TextView title = (TextView) findViewById(R.id.head_tv_title);
        title.setText(getString(R.string.about_title));
        init();

        OALogUtil.pushLogFile();
    }


    private void init() {
        l_back = (LinearLayout) findViewById(R.id.head_bt_back);
        check_Version = (Button) findViewById(R.id.check_Version);
        version = (TextView) findViewById(R.id.about_version);
        // The label is the localized prefix followed directly by the version name from
        // Utils.getVersionName.
        version.setText(getString(R.string.myabout_version) + Utils.getVersionName());
        l_back.setVisibility(View.VISIBLE);

        l_back.setOnClickListener(clickListener);
        check_Version.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.head_bt_back) {
                MyAboutActivity.this.finish();
            }
            if (v.getId() == R.id.check_Version) {
                // isDoubleClick is keyed on the button id, so a quick repeated tap does not start
                // a second check while the first one is running.
                if (!MyAboutActivity.this.isDoubleClick(R.id.check_Version)) {
                    checkVersion();
                }
            }

        }
    };

    public void checkVersion() {
        // The wait dialog shows before the request starts, and both callbacks dismiss it before
        // any follow-up UI appears.
        showWaitDialog("");

        CheckVersionLogic ckLogic = new CheckVersionLogic() {
            @Override
            public void updateUIBySucess(CheckVersionResult result) {
                dismissDialog();
                // 判断版本信息
                judgeVersion(result);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(
                        MyAboutActivity.this
                                .getString(R.string.about_dia_check_error),
                        result, true);
            }
        };
        ckLogic.check();
    }

    /**
     * Hands the server result and this activity to MOAVersion, whose check() makes the decision.
     */
    private void judgeVersion(CheckVersionResult result) {
        MOAVersion moaV = new MOAVersion(MyAboutActivity.this, result);
        moaV.check();
    }

}
