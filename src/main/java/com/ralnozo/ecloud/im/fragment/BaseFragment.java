/*
 * Base fragment for screens with a title bar. onCreate builds a per-fragment Volley request queue
 * and image loader and loads the login identity, which onSaveInstanceState saves for recreation.
 * initHeader must run after onCreate because it uses the context set there. It finds the header
 * views, wires the back, title and function buttons to overridable hooks, and registers two
 * broadcast receivers that onDestroy unregisters. Download and database-copy progress, read from
 * the application or from broadcasts, swaps the title for a wait message.
 */
package com.ralnozo.ecloud.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.utils.AnimationUtil;
import com.ralnozo.ecloud.utils.BitmapLruCache;

public class BaseFragment extends Fragment {
	public static final String TAG = "BaseFragment";
	protected Button back_button;//title栏的返回
	protected ImageButton function_button;//title栏的布置新任务或者联系人或会话的多人选择
	protected TextView top_title_tv;
	/**
	 * Stays null until initHeader finds it, so the progress receiver ignores broadcasts that
	 * arrive before the header is set up.
	 */
	private TextView downloadTip ;//正在从服务器获取
	private View view;
	protected String usercode;
	protected int companyid;
	protected int userid;
	protected Context context;
	protected ECloudApp app;//ECloudApplication
	protected RequestQueue mRequestQueue;//http请求队列
	/**
	 * Not assigned here: a subclass sets it, and initHeader registers whatever it holds for the
	 * database-copied action.
	 */
	protected BroadcastReceiver mDatabaseCopyed;//监听拷贝数据库是否完毕
	private boolean mResolvingError = false;
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	protected ImageLoader mImageLoader;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue,new BitmapLruCache());
		app = (ECloudApp) context.getApplicationContext();
		// On a fresh start the identity comes from the application's login info. On recreation the
		// bundle is the source and is copied back into login info.
		if(savedInstanceState==null){
			userid = app.getLoginInfo().getUserid();
			usercode = app.getLoginInfo().getUsercode();		
			companyid = app.getLoginInfo().getCompanyid();
		}else{
			userid = savedInstanceState.getInt("userid");
			usercode = savedInstanceState.getString("usercode");		
			companyid = savedInstanceState.getInt("companyid");
			//防止后台kill掉主进程
			app.getLoginInfo().setUserid(userid);
			app.getLoginInfo().setUsercode(usercode);		
			app.getLoginInfo().setCompanyid(companyid);
		}
	};
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("userid", userid);
        outState.putString("usercode", usercode);
        outState.putInt("companyid", companyid);
	}
	protected void execute(Request request) {
		// Tags the request with this fragment, so all of its requests share one tag.
		execute(request, this);
	}
	protected void execute(Request request, Object tag) {
		request.setTag(tag);
		// Volley policy: 10000 ms initial timeout, one retry, backoff multiplier 1.0. The retry
		// therefore waits 10000 + 10000 × 1.0 = 20000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		mRequestQueue.add(request);
	}
		
	//监听正在从服务器下载contact
	private BroadcastReceiver downloadStepBroadCast =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Also ignores broadcasts when the header views are missing, because ShowTip
			// dereferences them.
			if(intent==null||!intent.getAction().equals("com.wanda.ecloud.im.download.step")||downloadTip==null||top_title_tv==null) return;
			// A missing extra defaults to 0, which ShowTip treats as finished and uses to restore
			// the normal title bar.
			int step = intent.getIntExtra("step", 0);
			ShowTip(step);
		}
	};

	/**
	 * Call from onCreateView or later with the inflated layout. A layout without btn_back or
	 * function_button leaves those fields null, and the null checks below skip their listeners.
	 */
	protected void initHeader(View view){
		this.view=view;
		downloadTip=(TextView) view.findViewById(R.id.top_tip_tv);
		top_title_tv=(TextView) view.findViewById(R.id.top_title_tv);
		
		IntentFilter intentfilter= new IntentFilter("com.wanda.ecloud.im.download.step");//监听正在从服务器下载contact
		context.registerReceiver(downloadStepBroadCast, intentfilter);
		
		IntentFilter intentfiltercopy= new IntentFilter("com.wanda.ecloud.im.database.copyed");//监听拷贝数据库是否完毕
		context.registerReceiver(mDatabaseCopyed, intentfiltercopy);
		
		back_button=(Button) view.findViewById(R.id.btn_back);
		function_button=(ImageButton) view.findViewById(R.id.function_button);
		// The copy tip shows only while the app is in its login-and-wait state with a non-negative
		// copy step. ShowTip runs next and sets the same three views, so its result wins.
		if(ECloudApp.i().isLoginAndWait&&app.dbcopyStep>=0){
			ShowCopyTip(app.dbcopyStep);
		}
		//显示提示从服务器下载或存储contact，以及正在更新contact
		ShowTip(app.GetOrgDownloadStep());
		if(top_title_tv!=null){
			top_title_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleCall();
				}
			});
		}
		if(back_button!=null){
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
		if(function_button!=null){
			function_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call();
				}
			});
		}
	};
	protected void starteCloudActivity(Class<?> pClass){
		Intent _Intent = new Intent(context, pClass);
		startActivity(_Intent);
	}
	protected void setTopTitle(int resid){
		if(top_title_tv!=null){
			top_title_tv.setText(resid);
		}
	};
	protected void setTitleRightButtonSrc(int resid){
		if(this.function_button!=null){
			function_button.setImageResource(resid);
		}
	};
	protected void hiddenFunctionButton() {
		if(this.function_button!=null){
			function_button.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void hiddenBackButton(){
		if(back_button!=null){
			back_button.setVisibility(View.INVISIBLE);
		}
	};
	
	
	//清除文本左边的箭头
	protected void hiddenBackButtonDrawLeft(){
		if(back_button!=null){
			back_button.setCompoundDrawables(null, null, null, null);
		}
	}
	protected void setBackButtonText(int resid){
		if(back_button!=null){
			back_button.setText(resid);
		}
	};
	protected String getBackButtonText(){
		if(back_button!=null){
			return back_button.getText().toString();
		}
		return "";
	};
	/**
	 * Pops this fragment's back stack entry and then finishes the hosting activity, so back leaves
	 * the whole screen.
	 */
	protected void back(){//点击banner back
		getActivity().getSupportFragmentManager().popBackStack();
		getActivity().finish();
	};
	protected void call(){//点击banner call
		
	};
	protected void titleCall(){//点击banner 中间title，可以call
	}
	
    @Override
    public void onPause() {
		// Applies the slide animation queued by startActivity or startActivityForResult. The
		// transition is set during the pause that follows the launch, and clear() ensures each
		// queued animation is applied only once.
		if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
			Activity an = (Activity) context;
			an.overridePendingTransition(AnimationUtil.ANIM_IN,
					AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
        super.onPause();
    }

    public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Setting the layout after the start queues the animations for the onPause that the launch
		// causes.
		AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    	super.startActivityForResult(intent, requestCode);
    	AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// unregisterReceiver throws for a receiver that was never registered, for example when
    	// initHeader was not called. The empty catches absorb that.
    	try {
    		context.unregisterReceiver(downloadStepBroadCast);
		} catch (Exception e) {
		}
    	try {
    		context.unregisterReceiver(mDatabaseCopyed);
		} catch (Exception e) {
		}
    	// Removes the hosting activity from the application's activity list and stops the queue
    	// built in onCreate. Requests still pending at that point are not delivered.
    	ECloudApp.activityList.remove(getActivity());
    	mRequestQueue.stop();
    }
    //1~3: 下载组织结构/联系人/存储联系人, 4: 正在更新联系人
    protected void ShowTip(int step){
		
		// Steps 1 to 3 show "(n/3)" progress, for example step 2 shows the wait text, then "(2/3)"
		// and the contacts-downloading text. Step 4 shows the updating text. Steps 1 to 4 hide the
		// title and function button; 0 or any other value restores them.
		if(step == 0){
			downloadTip.setVisibility(View.GONE);
			top_title_tv.setVisibility(View.VISIBLE);
			function_button.setVisibility(View.VISIBLE);
		}else if(step == 1){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n(1/3)"+context.getResources().getString(R.string.downloading_structure));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else if(step == 2){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n(2/3)"+context.getResources().getString(R.string.downloading_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else if(step == 3){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n(3/3)"+context.getResources().getString(R.string.storing_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else if(step == 4){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n"+context.getResources().getString(R.string.updating_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else{
			downloadTip.setVisibility(View.GONE);
			top_title_tv.setVisibility(View.VISIBLE);
			function_button.setVisibility(View.VISIBLE);
		}
	}
    //1~3: 数据库拷贝完毕, 0: 正在拷贝
    protected void ShowCopyTip(int step){
    	// Negative steps leave the header untouched. Steps 1 to 3 mean the copy is done and
    	// restore the title. Step 0 shows the wait message with the contacts-downloading text.
    	if(step<0){
    		
    	}else if(step ==1||step ==3||step ==2){
			downloadTip.setVisibility(View.GONE);
			top_title_tv.setVisibility(View.VISIBLE);
			function_button.setVisibility(View.VISIBLE);
		}else if(step ==0){
				downloadTip.setVisibility(View.VISIBLE);
				downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n"+context.getResources().getString(R.string.downloading_contacts));
				top_title_tv.setVisibility(View.INVISIBLE);
				function_button.setVisibility(View.INVISIBLE);
		}
    }
}
