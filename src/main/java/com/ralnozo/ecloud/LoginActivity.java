/*
 * Drives the login screen: it wires the username and password fields and a remember-password
 * toggle, and hands sign-in to a LoginController that reads and writes those fields through the
 * LoginScreen methods. It also requests a news list, and the response rebuilds an auto-scrolling
 * pager with one indicator dot per item. An upgrade path compares the version passed in the
 * launching intent with the local one on a timer thread, fetches release notes and shows a confirm
 * dialog. Accepting opens a progress dialog and starts a background download; the package is kept
 * only if its signing certificates match this app's, then goes to the system installer.
 */
package com.ralnozo.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnozo.ecloud.api.BaseRequest;
import com.ralnozo.ecloud.api.LoginAdvRequest;
import com.ralnozo.ecloud.component.AutoScrollViewPager;
import com.ralnozo.ecloud.controller.LoginController;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.im.activity.adapter.RalnoZoNewsAdapter;
import com.ralnozo.ecloud.model.NewsListResultModelNews;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.ui.LoginScreen;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ListUtils;
import com.ralnozo.ecloud.utils.RotateTextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements LoginScreen,View.OnClickListener {
	
	private TextView textView_getpwd;
	private EditText username_edit,password_edit;
	private Button  signin_button;
	private ImageView savepwd;
	/**
	 * Flipped by the remember row and by setSavePassword; the savepwd icon's visibility is kept in
	 * step with it.
	 */
	private boolean isSavePassWord=false;
	private LoginController controller;
	private boolean ignoreUpgrade=false;
	private LinearLayout ll_remember_pwd;
	private RelativeLayout relativeLayout_newsLayout;
	private RotateTextView textView_newsName;
	/**
	 * upgradeVer and upgradeUrl come from the launching intent; upgradeInfo is filled on the timer
	 * thread before the confirm dialog is shown.
	 */
	private String upgradeVer,upgradeUrl,upgradeInfo;
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private final static int UPDATE_VER_CONFIRM=3;
	private final static int DOWNLOAD_FILE=4;
	
	/**
	 * Set when the DOWNLOAD_FILE dialog is built, then read by the download task's progress and
	 * completion callbacks.
	 */
	private ProgressDialog progressDialog;
	
	private AutoScrollViewPager viewPager_news;//新版资讯轮播
	private RalnoZoNewsAdapter newsAdapter;
	private ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean> newsItems;// 新版资讯内容数据
	/**
	 * Kept the same length as newsItems by initNewsPager, because changeUI indexes both lists with
	 * one counter.
	 */
	private ArrayList<View> dotViewList;//装雷达的点 
	private LinearLayout dotLayout;//装雷达的linearlayout 
	private View v_dot1;
	private GestureDetector tapGestureDetector;

	/**
	 * Only message 0 is handled, and it rebuilds the pager from the current newsItems.
	 */
	private Handler mHander = new Handler() {  
	    public void handleMessage(Message msg) {   
	         super.handleMessage(msg);  
	         switch (msg.what) {
	         case 0:
	        	DBLog.ln("LoginActivity0");
	            initNewsPager(newsItems);  
	            break;  
	        default:
	        	break;
	        }
	    } 
    }; 
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_top);
		// initView runs first so the field references used by the LoginScreen methods are set
		// before the controller is created.
		initView();
		Intent intent=getIntent();
		// upgrade() parses upgradeVer by fixed character positions, so it must have the same
		// layout as the local version string.
		upgradeVer=intent.getStringExtra("upgradever");
		upgradeUrl=intent.getStringExtra("upgradeurl");
		controller=new LoginController(this, this);
		controller.initialize();
		// The app-wide reference is cleared in onDestroy only while it still points at this
		// instance.
		ECloudApp.i().SetIsLoginActivity(true);
		ECloudApp.i().loginActivity = this;
		
		// 获取新闻内容
		LoginAdvRequest oarequest = LoginAdvRequest
				.newInstance(
						new Response.Listener<ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean>>() {

							public void onResponse(
									ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean> apps) {
								// 加载新闻图标
								newsItems = apps;
								// Replaces the empty list made in initView, so the page listener
								// and changeUI work on the fetched items.
								initNewsPager(newsItems);
							}
						},
						new Response.ErrorListener() {
							// Errors are ignored, so the news area keeps the visibility the layout
							// gives it; only initNewsPager makes it visible.
							public void onErrorResponse(VolleyError error) {
							}
						});
		execute(oarequest);
	}
	
	private void initNewsData() {
	}
	
	private void initView(){
		signin_button=(Button) findViewById(R.id.login_button);
		textView_getpwd=(TextView) findViewById(R.id.textView_getpwd);
		textView_getpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
				intent.putExtra("titlename", getString(R.string.getpwd));
				intent.putExtra("url", BaseRequest.forgetPwdUrl);
				startActivity(intent);
			}
		});
		signin_button.setOnClickListener(this);
		//新版资讯控件及数据初始化
		viewPager_news=(AutoScrollViewPager) findViewById(R.id.viewPager_wanDaNews);
		dotLayout=(LinearLayout) findViewById(R.id.dotLayout);
		v_dot1=findViewById(R.id.v_dot1);
		relativeLayout_newsLayout=(RelativeLayout) findViewById(R.id.relativeLayout_newsLayout);
		textView_newsName=(RotateTextView) findViewById(R.id.textView_newsName);
		dotViewList=new ArrayList<View>();
		newsItems=new ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean>();
		username_edit=(EditText) findViewById(R.id.login_username_edit);
		password_edit=(EditText) findViewById(R.id.login_password_edit);
		// Caps the password at 15 characters.
		password_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		ll_remember_pwd=(LinearLayout) findViewById(R.id.login_save_linear);
		savepwd=(ImageView) findViewById(R.id.iv_remember_pwd);
		// isSavePassWord is still false here, so the tick starts hidden until the controller calls
		// setSavePassword.
		if (isSavePassWord) {
			savepwd.setVisibility(View.VISIBLE);
		}else {
			savepwd.setVisibility(View.GONE);
		}
		
		ll_remember_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isSavePassWord) {// 如果当前是选中状态到点击后变为不选中
					savepwd.setVisibility(View.GONE);
					isSavePassWord = false;
				} else {// 如果当前是不选中状态到点击后变成选中
					savepwd.setVisibility(View.VISIBLE);
					isSavePassWord = true;
				}
			}
		});
	}

	/**
	 * 初始化资讯轮播
	 */
	private void initNewsPager(ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean> newsItems) {
		relativeLayout_newsLayout.setVisibility(View.VISIBLE);
		// A fresh list plus removeAllViews keeps repeated calls from piling up old dots.
		dotViewList=new ArrayList<View>();
		dotLayout.removeAllViews();
		//准备好装点点的集合;
		for(int i = 0; i < newsItems.size(); i++) {
			ImageView dotView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int)getResources().getDimension(R.dimen.circle_indicator_size
							), (int)getResources().getDimension(R.dimen.circle_indicator_size
									));
			params.leftMargin = 20;
			if(i == 0) {
				dotView.setBackgroundResource(R.drawable.dot_focus_news);
			} else {
				dotView.setBackgroundResource(R.drawable.schedule_dot_down);
		    }
			dotLayout.addView(dotView, params);
			dotViewList.add(dotView);
	    }
		// Dots and infinite looping are used only with two or more items; with one item the dots
		// are hidden and the pager does not wrap.
		if (newsItems.size() > 1) {
			dotLayout.setVisibility(View.VISIBLE);
		} else {
			dotLayout.setVisibility(View.GONE);
		}
		newsAdapter = new RalnoZoNewsAdapter(this, 0, newsItems);
		if (newsItems.size() > 1) {
			newsAdapter.setInfiniteLoop(true);
        } else {
        	newsAdapter.setInfiniteLoop(false);
        }
		viewPager_news.setAdapter(newsAdapter);
		viewPager_news.setOnPageChangeListener(new MyOnPageChangeListener());
		// Auto-scroll advances every 2000 ms.
		viewPager_news.setInterval(2000);
		viewPager_news.setBorderAnimation(true);
		viewPager_news.setAutoScrollDurationFactor(5.0);
		viewPager_news.startAutoScroll();
		viewPager_news.setCurrentItem(0);
		tapGestureDetector = new GestureDetector(LoginActivity.this, new TapGestureListener());
		// Touches go to the gesture detector, but returning false leaves swipes to the pager
		// itself.
		viewPager_news.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}
	/**
	 * 当前被选中的小红点更改
	 * 
	 * @param num
	 */
	private void changeUI(int num) {
		// Expects num in 0 to size minus 1; the matching dot gets the focus drawable and every
		// other dot the plain one.
		for (int i = 0; i < newsItems.size(); i++) {
			if (i == num) {
				dotViewList.get(i)
						.setBackgroundResource(R.drawable.dot_focus_news);
			} else {
				dotViewList.get(i).setBackgroundResource(
						R.drawable.schedule_dot_down);
			}
		}
	}
	
	private void chechUpgrade() {
		// Runs after 100 ms on the Timer's thread, so the version check and the network read in
		// getUpgradeInfo stay off the UI thread; only showDialog is posted back to it.
		Timer localTimer = new Timer();
		localTimer.schedule(new TimerTask() {
			public void run() {
				if (upgrade()) {
					upgradeInfo=getUpgradeInfo();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(UPDATE_VER_CONFIRM);
						}
					});
				}
			}
		}, 100);
	}
	
	private boolean upgrade(){
		boolean result=false;
		String localVersion=getResources().getString(R.string.version);
		
		// Versions are read by position: character 0, characters 2 to 3 and characters 5 to 6, so
		// "1.02.03" gives 1, 2 and 3.
		int localVersion1=Integer.valueOf(localVersion.substring(0, 1));
		int localVersion2=Integer.valueOf(localVersion.substring(2, 4));
		int localVersion3=Integer.valueOf(localVersion.substring(5, 7));
		
		String serverVersion=upgradeVer;
		int serverVersion1=Integer.valueOf(serverVersion.substring(0, 1));
		int serverVersion2=Integer.valueOf(serverVersion.substring(2, 4));
		int serverVersion3=Integer.valueOf(serverVersion.substring(5, 7));
		
		// Every branch stores "newVersion" in preferences named by the packagename string
		// resource.
		SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.packagename), 0);
		SharedPreferences.Editor editor = sp.edit();
		// Compares the first part, then the second, then the third. A higher server first or
		// second part returns true, which makes chechUpgrade fetch the notes and show the dialog.
		if (localVersion1<serverVersion1) {
			editor.putBoolean("newVersion", true).commit();
			result=true;
		}else if (localVersion1==serverVersion1) {
			if (localVersion2<serverVersion2) {
				editor.putBoolean("newVersion", true).commit();
				result=true;
			}else if(localVersion2==serverVersion2){
				// When only the third part is higher, the app is flagged with setHasUpgrade and
				// "newVersion" is set, but false is returned, so no dialog appears.
				if (localVersion3<serverVersion3) {
					editor.putBoolean("newVersion", true).commit();
					ECloudApp.i().setHasUpgrade(true);
					result=false;
				}else {
					editor.putBoolean("newVersion", false).commit();
					result=false;
				}
			}else {
				// A local second part above the server's records no new version and leaves result
				// false.
				editor.putBoolean("newVersion", false).commit();
			}
		}else {
			editor.putBoolean("newVersion", false).commit();
		}
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog dialog2 = null;
		switch (id) {
		case UPDATE_VER_CONFIRM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Cannot be dismissed by Back, so the user must pick upgrade or cancel.
			builder.setCancelable(false);

			builder.setTitle(getResources().getString(R.string.feixin) + upgradeVer)

			.setMessage(
					getResources().getString(R.string.upgrade_hint)
							+ upgradeInfo)
			.setPositiveButton(
					getResources().getString(R.string.upgrade),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The progress dialog is shown before the task starts so
							// progressDialog is set before the first progress update arrives.
							showDialog(DOWNLOAD_FILE);
							DownloadFileAsycTask downloadFile = new DownloadFileAsycTask();
							downloadFile.execute();
							dialog.dismiss();
						}
					})
			.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Declining the upgrade closes the login screen.
							finish();
						}
					});
			dialog = builder.create();
			break;
		case DOWNLOAD_FILE:
			dialog2 = new ProgressDialog(LoginActivity.this);
			dialog = dialog2;
			dialog2.setTitle("Ver:" + upgradeVer);
			dialog2.setMessage(getResources().getString(
					R.string.downing_new_version));
			dialog2.setIndeterminate(false);
			dialog2.setCancelable(false);
			dialog2.setMax(100);
			dialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Shared with DownloadFileAsycTask, which updates and dismisses it.
			progressDialog = dialog2;
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public String getUsername() {
		return username_edit.getText().toString();
	}

	@Override
	public String getPassword() {
		return password_edit.getText().toString();
	}
    
	@Override
	public void setUserNameEditFocus(){
		username_edit.requestFocus();
	}
	
	@Override
	public void setPasswordEditFocus(){
		password_edit.requestFocus();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
		ECloudApp.i().SetIsLoginActivity(false);
		if (ECloudApp.i().loginActivity == this) {
			ECloudApp.i().loginActivity = null;
		}
	}

	@Override
	public void setUsername(String username) {
		username_edit.setText(username);
		username_edit.setSelection(username.length());
	}

	@Override
	public boolean isSavePassword() {
		return isSavePassWord;
	}

	@Override
	public void setSavePassword(boolean isSave) {
		if (isSave) {
			savepwd.setVisibility(View.VISIBLE);
		} else {
			savepwd.setVisibility(View.GONE);
		}
		isSavePassWord = isSave;
	}

	@Override
	public void setPassword(String password) {
		password_edit.setText(password);
	}

	
	@Override
	public void onClick(View v) {
		//隐藏软键盘
		InputMethodManager immgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
		// Hides the keyboard through the focused view's window token before the controller starts
		// signing in.
		immgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		    0);
		controller.signup();
	}

	/**
	 * viewpager的事件监听类
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0,float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {// 页面选择响应函数
			Log.i("", "position=======>>" + position);
			changeUI(position % ListUtils.getSize(newsItems));
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {// 滑动状态改变

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks CommunicationService to stop, closes the screen and consumes the event, so the
		// default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent i = new Intent(this, CommunicationService.class);
				i.setAction("com.wanda.ecloud.communication.STOP");
				startService(i);
				this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the notes as each line preceded by "\r\n", prefixed with the update_content string.
	 * A status other than 200 or any exception yields the empty string, and the dialog then shows
	 * only the hint.
	 */
	private String getUpgradeInfo(){
		String result="";
		HttpURLConnection conn = null;
		try{
			URL url = new URL("http://files.example/android.txt");
            conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			// Allows 3 s to connect and 2 s between reads before throwing, and the catch below
			// turns that into an empty result.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(2000);
			
			/* 设置允许输入，不允许输出，不使用缓存 */
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.connect();
			String line;
			/* 服务器的相应状态-404:服务器无法找到请求页面，200请求页面正确返回。 */
			if(conn.getResponseCode() == 200){
				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				
				while ((line = br.readLine()) != null) {
					result += "\r\n" + line;
				}
				br.close();
				in.close();
				result=getResources().getString(R.string.update_content)+result;
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when the archive and the installed app both report a non-empty certificate
	 * set and the two sets are equal. Any missing information gives false.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Returns 0 when the package is saved and its signature matches, and 1 for any failure;
	 * onPostExecute branches on this value.
	 */
	private final class DownloadFileAsycTask extends AsyncTask<Void, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Void... args) {
			InputStream is = null;
			OutputStream os = null;
			try {
				URL url = new URL(upgradeUrl);
				URLConnection connction = url.openConnection();
				connction.connect();
				// 获取文件大小
				int lenghtOfFile = connction.getContentLength();
				// 输入流
				is = new BufferedInputStream(connction.getInputStream());
				File fileDir = new File(FileHelper.ecloud_root);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// A fixed name under ecloud_root, so each download overwrites the previous file.
				os = new FileOutputStream(new File(FileHelper.ecloud_root+"ecloud.apk"));
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = is.read(data)) != -1) {
					total += count;
					publishProgress((int) (total * 100 / lenghtOfFile));
					os.write(data, 0, count);
				}
				os.flush();
				os.close();
				is.close();
				File apkFile = new File(FileHelper.ecloud_root+"ecloud.apk");
				// Checked only after the streams are closed, so the package manager reads the
				// complete file; a mismatch deletes it and reports failure.
				if (!hasSameSignature(apkFile)) {
					apkFile.delete();
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			} finally {
				// The close calls here run on every path, including after the explicit closes
				// above, and their IOExceptions are dropped.
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... args) {
			// Runs on the UI thread, so it can touch the dialog directly.
			progressDialog.setProgress(args[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {

			progressDialog.dismiss();
			// Dismissing and then removing the dialog makes the next showDialog build a fresh one
			// with progress back at zero.
			removeDialog(DOWNLOAD_FILE);
			if (result == 1) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
			} else {
				File apkFile = new File(FileHelper.ecloud_root+"ecloud.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// 7.0 起须经 FileProvider 共享文件
				Uri apkUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(LoginActivity.this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile);
				// Lets the installer read the content URI it is given.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				startActivity(intent);

				// The login screen closes once the installer has been launched.
				LoginActivity.this.finish();
			}

		}
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
    } 

	@Override
	protected String getTAG() {
		return "";
	}
    
    
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override 
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		} 
		
	}
}
