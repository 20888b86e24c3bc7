/*
 * Shows a web page in a WebView. onCreate builds the header, then initView wires up the progress
 * bar and WebView, and initData reads a title and a URL from the launching intent and loads that
 * URL. The progress bar stays visible until the page's finish callback hides it.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

public class ReadAllContextActivity extends BaseActivity {
	private static final String TAG = "NewsViewActivity";

	private WebView wvNews;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_all_context);
		initHeader();
		initView();
		initData();
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.news_loading_bar);
		wvNews = (WebView) findViewById(R.id.wvNews);
		wvNews.getSettings().setJavaScriptEnabled(true);
		hiddenFunctionButton();
	}

	private void initData(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setTopTitle(title);
		String url = intent.getStringExtra("url");
		// The client is set before loadUrl so that the finish callback is in place for this load.
		// Nothing shows the bar again after it is hidden.
		wvNews.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		wvNews.loadUrl(url);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
