package com.priderix.android.wxapi;

import com.ralnozo.ecloud.wxapi.BaseWXEntryActivity;

/**
 * The screen WeChat opens by its fixed name, {application id}.wxapi.WXEntryActivity, with its
 * answers; the IM module's BaseWXEntryActivity does the work.
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
