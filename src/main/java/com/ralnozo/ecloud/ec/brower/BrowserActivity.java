/*
 * Sets up the title bar from intent extras and wires a WebChromeClient for the progress bar, the
 * page title and location prompts, then hands the GestureWebView and URL to Mwebview. Back
 * navigation walks the web history before closing, while call closes at once. Opening a light app
 * clears its new-item marker in LightAppDao.
 */
package com.ralnozo.ecloud.ec.brower;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.GestureWebView;
import com.ralnozo.ecloud.store.LightAppDao;

/**
 * IM 模块的网页界面（轻应用、链接、公告等）。Intent 参数：
 * "url" 要打开的网址；"titlename" 标题，为空时用网页自己的标题；
 * "1" 为 "0" 时不显示标题栏（Mwebview 打开的 VIEWSHOW_NOHEAD 新窗口）；
 * "closeflag" 非 0 时标题栏显示“关闭”，不必逐页返回；
 * "baidumap" 为字符串时允许网页定位（地图页）；
 * "senderid"（轻应用推送）或 ""（工作台）为轻应用 id，打开后清掉该应用的“新”标记。
 * 网页设置、Cookie 与链接处理由 Mwebview 负责。
 */
public class BrowserActivity extends BaseActivity {
	public static final String TAG = "BrowserActivity";

	private GestureWebView webView;
	private ProgressBar progressBar;
	private String titleName;

	/**
	 * from: the calling screen's name; the page does not need it.
	 */
	public static void launch(Context context, String url, String from, String title) {
		// Only url and titlename are set, so pages opened this way show the title bar, no close
		// button and no location, and clear no marker.
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("titlename", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_browser);
		initHeader();
		hiddenFunctionButton();
		Intent intent = getIntent();
		titleName = intent.getStringExtra("titlename");
		// A null title becomes blank until onReceivedTitle fills it.
		setTopTitle(titleName == null ? "" : titleName);
		if ("0".equals(intent.getStringExtra("1"))) {
			findViewById(R.id.browser_title_layout).setVisibility(View.GONE);
		}
		// funTextButton comes from BaseActivity and is checked for null before use.
		if (funTextButton != null) {
			if (intent.getIntExtra("closeflag", 0) != 0) {
				funTextButton.setText(R.string.browser_close);
				funTextButton.setVisibility(View.VISIBLE);
			} else {
				funTextButton.setVisibility(View.GONE);
			}
		}

		progressBar = (ProgressBar) findViewById(R.id.browser_progress);
		webView = (GestureWebView) findViewById(R.id.browser_webview);
		// GestureWebView 每次上滑都回调，没有监听会空指针；本界面不需要处理上滑
		webView.setOnGestureListener(new GestureWebView.GestureChangeListener() {
			@Override
			public void onGestureChange() {
			}
		});
		// Mwebview 给新窗口传网址字符串，MyFragment 传 false（取不到字符串）
		final boolean allowLocation = intent.getStringExtra("baidumap") != null;
		webView.getSettings().setGeolocationEnabled(allowLocation);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A missing or empty titlename lets the page's own title show.
				if (TextUtils.isEmpty(titleName)) {
					setTopTitle(title);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants location only when allowed; retain false means the page is asked again
				// each time.
				callback.invoke(origin, allowLocation, false);
			}
		});
		new Mwebview(this, webView, intent.getStringExtra("url"));

		// "senderid" takes precedence whenever present, even if empty, before the "" key is
		// consulted.
		String appid = intent.hasExtra("senderid") ? intent.getStringExtra("senderid") : intent.getStringExtra("");
		if (!TextUtils.isEmpty(appid)) {
			LightAppDao.getInstance().updateLightUnreadtip(appid, "0");
		}
	}

	/**
	 * 标题栏返回与返回键：网页能后退时后退，否则关闭
	 */
	@Override
	protected void back() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default back handling does not also finish
			// the screen.
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 标题栏“关闭”
	 */
	@Override
	protected void call() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources once the activity is torn down.
		webView.destroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
