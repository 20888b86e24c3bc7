/*
 * Shows a fixed screen under a header titled with the download_url string and without the function
 * button; actionStart opens it from any Context.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

public class ShareDownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_download);
        initHeader();
        hiddenFunctionButton();
        setTopTitle(R.string.download_url);

    }

    @Override
    protected String getTAG() {
        return "ShareDownloadActivity";
    }

    public static void actionStart(Context mContext) {
        Intent intent = new Intent(mContext, ShareDownloadActivity.class);
        mContext.startActivity(intent);
    }

}
