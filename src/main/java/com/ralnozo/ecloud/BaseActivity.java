/*
 * Each screen adds itself to the front of ECloudApp.activityList on create and removes itself on
 * destroy, while ECloudApp.activitys holds getTAG() names between onResume and onStop. onResume
 * sends CommunicationService the BACKGROUND action every time. onStop sends the FOREGROUND action
 * once no names remain, unless the app reports a logout. Subclasses call initHeader after setting
 * their layout, then override back, call and titleCall to react to taps on the title bar.
 */
package com.ralnozo.ecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.ralnozo.ecloud.net.MyVolley;
import com.ralnozo.ecloud.service.CommunicationService;

/**
 * IM 界面的基类：标题栏（返回、标题、功能按钮）、登录用户信息、Volley 请求，
 * 并把界面登记到 ECloudApp.activityList / activitys，最后一个 IM 界面停止时通知服务转入后台
 */
public abstract class BaseActivity extends Activity {
	protected ECloudApp app;
	protected int userid;
	protected String usercode;
	protected Button back_button;//title栏的返回
	protected ImageButton function_button;//title栏的功能按钮
	protected Button funTextButton;//title栏的文字功能按钮
	protected TextView top_title_tv;

	/**
	 * The name this screen registers under in ECloudApp.activitys. onResume adds it and onStop
	 * removes it.
	 */
	protected abstract String getTAG();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView in a subclass, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = ECloudApp.i();
		// 被系统回收后重建时从 bundle 取回登录用户
		if (savedInstanceState == null) {
			userid = app.getLoginInfo().getUserid();
			usercode = app.getLoginInfo().getUsercode();
		} else {
			userid = savedInstanceState.getInt("userid");
			usercode = savedInstanceState.getString("usercode");
			// Also writes the restored values into the app-wide login info, so other code reading
			// it sees the same user.
			app.getLoginInfo().setUserid(userid);
			app.getLoginInfo().setUsercode(usercode);
		}
		// Newest screens come first in activityList.
		ECloudApp.activityList.addFirst(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("userid", userid);
		outState.putString("usercode", usercode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added on every resume and removed on every stop, so the count depends on those two calls
		// alternating.
		ECloudApp.activitys.add(getTAG());
		Intent i = new Intent(this, CommunicationService.class);
		i.setAction("com.wanda.ecloud.communication.BACKGROUND");
		startService(i);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ECloudApp.activitys.remove(getTAG());
		// Only sent when no registered screen is left and the app does not report a logout.
		if (!app.isLogout() && ECloudApp.activitys.size() == 0) {
			Intent i = new Intent(this, CommunicationService.class);
			i.setAction("com.wanda.ecloud.communication.FOREGROUND");
			startService(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ECloudApp.activityList.remove(this);
	}

	protected void initHeader() {
		back_button = (Button) findViewById(R.id.btn_back);
		function_button = (ImageButton) findViewById(R.id.function_button);
		funTextButton = (Button) findViewById(R.id.fun_text_button);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		// Each title view is optional. If the layout lacks one, its field stays null and no
		// listener is wired.
		if (back_button != null) {
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
		// The icon button and the text button share one listener, so both end up in call().
		View.OnClickListener callListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		};
		if (function_button != null) {
			function_button.setOnClickListener(callListener);
		}
		if (funTextButton != null) {
			funTextButton.setOnClickListener(callListener);
		}
		if (top_title_tv != null) {
			top_title_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleCall();
				}
			});
		}
	}

	protected void setTopTitle(int resid) {
		// Does nothing until initHeader has found a title view.
		if (top_title_tv != null) {
			top_title_tv.setText(resid);
		}
	}

	protected void setTopTitle(String title) {
		if (top_title_tv != null) {
			top_title_tv.setText(title);
		}
	}

	protected void setTitleRightButtonSrc(int resid) {
		if (function_button != null) {
			function_button.setImageResource(resid);
		}
	}

	protected void hiddenFunctionButton() {
		if (function_button != null) {
			// INVISIBLE hides the button but keeps its space in the layout.
			function_button.setVisibility(View.INVISIBLE);
		}
	}

	protected void setBackButtonText(String text) {
		if (back_button != null) {
			back_button.setText(text);
		}
	}

	//点击 title 栏返回
	protected void back() {
		// By default the back button just finishes the screen; override to do something else
		// first.
		finish();
	}

	//点击 title 栏功能按钮
	protected void call() {
	}

	//点击 title 栏中间标题
	protected void titleCall() {
	}

	protected void starteCloudActivity(Class<?> pClass) {
		startActivity(new Intent(this, pClass));
	}

	protected void displayToastShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void displayToastLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 以本界面为 tag 加入 IM 共用的请求队列
	 */
	protected void execute(Request<?> request) {
		// Tagging requests with the activity lets them be matched to this screen later, for
		// example by Volley's cancelAll with this tag.
		request.setTag(this);
		// 10 s timeout and one retry. A backoff multiplier of 1.0 makes Volley double the timeout
		// for the retry, so the attempts wait 10 s and then 20 s.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		MyVolley.inst.execute(request);
	}
}
