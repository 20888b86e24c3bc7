/*
 * Shows the user's attendance screen and lets them clock in. The screen has a time-based greeting
 * and weekday, a quote, a badge for abnormal records, a grid of seven days and a list of the
 * selected day's clock-in records. onCreate starts a Baidu location client and asks for
 * permissions, then fires four independent ClockInLogic requests whose callbacks fill the shared
 * fields cList, clockInData and isday that both adapters read. Clocking in goes: button click,
 * mock-location check, camera permission event, sign(), optional face check, then postSubmit.
 * postSubmit fetches the IP and posts it with localResult and the IMEI.
 */
package com.priderix.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priderix.android.Logic.ClockInLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.CustomAlertDialog;
import com.ralnozo.ecloud.ECloudApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends BaseSwipeActivity {

	public static final String TAG = "AttendanceActivity";
	private TextView tv_greetings, tv_date, tv_week, tv_maxim, attendance_null;
	private RelativeLayout attendance_head, attendance_abnormal;
	private GridView gv_day;
	private ListView lv_day;
	/**
	 * One entry per day parsed from the server's "data" array; the grid's count and icons come
	 * from it, and index 3 is treated as today.
	 */
	private List<ClockInData> cList;
	private GVDayAdapter gvDayAdapter;
	private LVDayAdapter lvDayAdapter;
	/**
	 * Not a copy: it is the very list held by the selected day in cList, so appending to
	 * cList.get(3).list also shows up here when today is selected.
	 */
	private List<DateList> clockInData;
	private Button attendance_sign;
	private ImageView attendance_err, iv_abnormal, btn_right;
	/**
	 * Request codes for onActivityResult; only pass_FaceGuide_Code is passed to
	 * startActivityForResult in this class.
	 */
	public final int pass_FaceRecord_Code = 1001, pass_FaceGuide_Code = 1002;
	/**
	 * isOpenFace comes from the quote response ("1" turns on the face step), localResult is the
	 * JSON built by the location listener, and pmodel is the device IMEI.
	 */
	public String isOpenFace, localResult, pmodel;
	/**
	 * Starts at 3 because the grid labels each cell with offset position - 3, which makes position
	 * 3 the current day.
	 */
	private int isday = 3;// 获取当天的下标

	/**
	 * 定位
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		isNeedLogin = false;
		init();
		initData();
	}

	private void init() {
		setHeadTitle("我的考勤");
		setHeadBackBtn();
		btn_right = (ImageView) findViewById(R.id.head_bt_right);
		btn_right.setImageResource(R.drawable.calendar);
	    btn_right.setVisibility(View.VISIBLE);
		attendance_err = (ImageView) findViewById(R.id.attendance_err);
		iv_abnormal = (ImageView) findViewById(R.id.iv_abnormal);
		attendance_head = (RelativeLayout) findViewById(R.id.attendance_head);
		attendance_abnormal = (RelativeLayout) findViewById(R.id.attendance_abnormal);
		tv_greetings = (TextView) findViewById(R.id.tv_greetings);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_maxim = (TextView) findViewById(R.id.tv_maxim);
		attendance_null = (TextView) findViewById(R.id.attendance_null);
		attendance_sign = (Button) findViewById(R.id.attendance_sign);
		// The button stays half-transparent and disabled until the location listener receives its
		// first non-null address, so localResult is set before any submit.
		attendance_sign.setAlpha(0.5f);
		attendance_sign.setEnabled(false);
		gv_day = (GridView) findViewById(R.id.gv_day);
		lv_day = (ListView) findViewById(R.id.lv_day);
		// The listener is registered and the options applied before start(), so the first fix
		// already uses high accuracy and address lookup.
		mLocationClient = new LocationClient(app); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
		mLocationClient.start();
		getLocation();
		getIMEI();
	}

	private void getLocation() {
		// Request code 10013 has no case in onEventGranted, so granting this permission triggers
		// nothing further here.
		checkPermission(AttendanceActivity.this,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				10013);
	}

	public void getIMEI() {
		checkPermission(AttendanceActivity.this,
				Manifest.permission.READ_PHONE_STATE,
				10017);
	}

	/**
	 * Receives permission results from the event bus. 10014 is the camera request made by the
	 * clock-in button and leads into sign(). 10017 is the phone-state request from getIMEI.
	 */
	@Subscribe
	public void onEventGranted(PermissionEventGrantedEvent event) {
		switch (event.requestCode) {
		case 10014:
			sign();
			break;
		case 10017:
			pmodel = ECloudApp.i().getIMEI();
			break;
		default:
			break;
		}
	}

	private void initData() {
		cList = new ArrayList<ClockInData>();
		clockInData = new ArrayList<DateList>();
		tv_date.setText(Utils.getSignDateSimple("yyyy/MM/dd"));
		attendance_sign.setText("定位中");
		gvDayAdapter = new GVDayAdapter();
		lvDayAdapter = new LVDayAdapter();
		gv_day.setAdapter(gvDayAdapter);
		lv_day.setAdapter(lvDayAdapter);
		gv_day.setOnItemClickListener(listener);
		// The three requests below run independently, and their callbacks may arrive in any order.
		// If the user clocks in before getMaxim answers, isOpenFace is still null and sign() skips
		// the face step.
		setWeek();
		getMaxim();
		getAbnormal();
		getAttdata();
	}

	private void setWeek() {
		int weekday = 0;
		Calendar c = Calendar.getInstance(Locale.CHINESE);
		int h = c.get(Calendar.HOUR_OF_DAY);
		// Bands: hours 6–8 give the early-morning text, 9–11 the morning text and 12–17 the
		// afternoon text. For example, h=10 first sets 早晨好 and is then overwritten with 上午好. Every
		// other hour gets the evening text and the night banner.
		if (h >= 6 && h < 18) {
			tv_greetings.setText("早晨好");
			if (h >= 9 && h < 12) {
				tv_greetings.setText("上午好");
			}
			if (h >= 12) {
				tv_greetings.setText("下午好");
			}
			attendance_head.setBackgroundResource(R.drawable.day_banner);
		} else {
			tv_greetings.setText("晚上好");
			attendance_head.setBackgroundResource(R.drawable.night_banner);
		}
		// Calendar numbers the days 1 for Sunday through 7 for Saturday, which the cases below
		// follow.
		weekday = c.get(Calendar.DAY_OF_WEEK);
		String dateWeek = "";
		switch (weekday) {
		case 1:
			dateWeek = "星期日";
			break;
		case 2:
			dateWeek = "星期一";
			break;
		case 3:
			dateWeek = "星期二";
			break;
		case 4:
			dateWeek = "星期三";
			break;
		case 5:
			dateWeek = "星期四";
			break;
		case 6:
			dateWeek = "星期五";
			break;
		case 7:
			dateWeek = "星期六";
			break;
		}
		tv_week.setText(dateWeek);
	}

	private void getAttdata() {
		ClockInLogic logic = new ClockInLogic() {

			@Override
			public void updateUIBySucess(String result) {
				try {
					// Any failure in this block falls to the catch, which shows the error icon and
					// a dialog. That includes a missing "data" key, bad JSON, or fewer than isday
					// + 1 days.
					String data = new JSONObject(result).getString("data");
					cList = new Gson().fromJson(data,
							new TypeToken<List<ClockInData>>() {
							}.getType());
					clockInData = cList.get(isday).list;
					if (clockInData.size() > 0) {
						attendance_null.setVisibility(View.GONE);
					} else {
						attendance_null.setVisibility(View.VISIBLE);
					}
					// Both adapters read cList and clockInData directly, so reassigning those
					// fields and notifying is enough to redraw them.
					gvDayAdapter.notifyDataSetChanged();
					lvDayAdapter.notifyDataSetChanged();
					attendance_err.setVisibility(View.GONE);
				} catch (Exception e) {
					attendance_err.setVisibility(View.VISIBLE);
					e.printStackTrace();
					showConfirmDialog("数据异常");
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				attendance_err.setVisibility(View.VISIBLE);
				dealErrorMsg("", result, false);
			}
		};
		logic.getAttdata("7", Utils.getSignDateSimple("yyyy-MM-dd"));
	}

	private void getMaxim() {
		ClockInLogic logic = new ClockInLogic() {
			@SuppressLint("SetTextI18n")
			@Override
			public void updateUIBySucess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					String person_name = object.getString("person_name");
					// isOpenFace is kept for sign(). If parsing fails it keeps its previous value.
					isOpenFace = object.getString("isOpenFace");
					tv_maxim.setText(content + "——" + person_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		logic.getMaxim();
	}

	private void getAbnormal() {
		ClockInLogic logic = new ClockInLogic() {

			@Override
			public void updateUIBySucess(String result) {
				try {
					// A positive count shows the abnormal banner with a white icon; zero or a
					// negative count hides it and tints the icon with another colour.
					int totail = new JSONObject(result).getInt("totail");
					if (totail > 0) {
						attendance_abnormal.setVisibility(View.VISIBLE);
						iv_abnormal.setImageResource(R.drawable.doubt_w);
						iv_abnormal.setColorFilter(getResources().getColor(R.color.white));
					} else {
						iv_abnormal.setImageResource(R.drawable.doubt);
						iv_abnormal.setColorFilter(getResources().getColor(R.color.dots_quick));
						attendance_abnormal.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		logic.getAbnormal();
	}

	@Override
	protected void onClick(int vId) {
		boolean isOpen = false;
		// One intent is built up front and filled differently by each branch; the clock-in branch
		// never starts it.
		Intent intent = new Intent(AttendanceActivity.this, HtmlViewActivity.class);
		switch (vId) {
		case R.id.rl_abnormal:
		case R.id.head_bt_right:
			intent.putExtra("gotoURL", GlobalPamas.ATTENDANCE_URL);
			intent.putExtra("moduleName",  "我的考勤");
			startActivity(intent);
			break;
		case R.id.iv_abnormal:
			intent.putExtra("gotoURL", GlobalPamas.ATTENDANCE_ASKS_URL);
			intent.putExtra("moduleName", "我的考勤");
			startActivity(intent);
			break;
		case R.id.attendance_sign:
			// A non-zero ALLOW_MOCK_LOCATION setting blocks clocking in with a dialog, before any
			// permission request is made.
			if (Settings.Secure.getInt(
					getApplicationContext().getContentResolver(),
					Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
				isOpen = true;
			}
			if(isOpen){
				showConfirmDialog("请到设置中关闭模拟定位");
				return;
			}
			// Clocking in continues only once the camera grant arrives as event 10014 in
			// onEventGranted.
			checkPermission(AttendanceActivity.this, Manifest.permission.CAMERA,
					10014);
			break;
		}
	}
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Switches the selected day to the tapped cell and points clockInData at that day's
			// records. Refreshing both adapters also redraws the grid's selected and unselected
			// icons.
			isday=position;
			clockInData=cList.get(isday).list;
			if(clockInData.size()>0){
				attendance_null.setVisibility(View.GONE);
			}else{
				attendance_null.setVisibility(View.VISIBLE);
			}
			gvDayAdapter.notifyDataSetChanged();
			lvDayAdapter.notifyDataSetChanged();
		}
	};
	private void sign(){
		// The wait dialog opened here is closed by whichever later step ends the flow: the dialog
		// buttons, onActivityResult, or the postSubmit callbacks.
		showWaitDialog("");
		Long time = getSaveLongData("FaceGuide_time", 0L);
		// The face step runs only when isOpenFace is "1" and isTimeExceedM returns false for the
		// saved FaceGuide_time (default 0) with argument 5; otherwise the record is submitted
		// directly.
		if ("1".equals(isOpenFace) && !Utils.isTimeExceedM(time, 5)) {
			// With a stored is_face flag of 1 the face detector opens for a result. Otherwise a
			// dialog offers 取消 and 设置, and the neutral button leads to the security center through
			// toFace.
			if (getSaveIntData("is_face",0) == 1) {
				Intent it = new Intent(AttendanceActivity.this, DetecterFaceActivity.class);
				it.putExtra("isPushFace", true);
				startActivityForResult(it, pass_FaceGuide_Code);
			} else {
				showAlertDialog(false, "", "请进入安全中心录入面部\n信息进行打卡", new String[]{"取消", "设置"},
						new CustomAlertDialog.DialogButtonClickListener() {

							@Override
							public void positiveButtonClick() {
								dismissDialog();
							}

							@Override
							public void neutralButtonClick() {
								toFace();
							}

							@Override
							public void negativeButtonClick() {
							}
						});
			}
		} else {
			postSubmit();
		}
	}

	private void toFace() {
		Intent it=new Intent(AttendanceActivity.this,SecurityCenterActivity.class);
		startActivity(it);
		dismissDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK only closes the wait dialog. A successful face check
		// stores the current time under FaceGuide_time, which sign() reads next time, and then
		// submits.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case pass_FaceRecord_Code:
					dismissDialog();
					break;
				case pass_FaceGuide_Code:
					saveData("FaceGuide_time", Utils.getTimeLong().longValue());
					postSubmit();
					break;
			}
		} else {
			dismissDialog();
		}
	}

	/**
	 * 提交打卡
	 */
	private void postSubmit() {
		// Two-step submit: logic.getIP() answers in getIPSucess, which builds the body and calls
		// super.postSubmit, and the submit result then arrives in updateUIBySucess or
		// updateUIByError.
		ClockInLogic logic = new ClockInLogic() {
			@Override
			public void getIPSucess(String result) {
				super.getIPSucess(result);
				// The text after the first "=" must be JSON with a "cip" key. For a response like
				// a={"cip":"x"}, s[1] is {"cip":"x"}. Any parse failure, or a failure building the
				// body from localResult, closes the dialog and reports the failure.
				String[] s = result.split("=");
				String ip = null;
				try {
					ip = new JSONObject(s[1].toString()).getString("cip");
					pmodel = ECloudApp.i().getIMEI();
					JSONObject body = new JSONObject(localResult);
					body.put("ip", ip);
					body.put("pmodel", pmodel);
					super.postSubmit(body.toString());
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					showConfirmDialog("打卡失败，网关校验未通过");
				}

			}

			@Override
			public void updateUIBySucess(String result) {
				dismissDialog();
				MobclickAgent.onEvent(getApplicationContext(),
						"check_in_or_out_success");
				showScanToast("您已打卡成功！");
				attendance_null.setVisibility(View.GONE);
				try {
					// The size check guarantees index 3 (today) exists. The new record comes from
					// "mobiledate" with type 1, and it appears in the list at once only when today
					// is the selected day.
					if (cList.size() > 3) {
						JSONObject jsonObject = new JSONObject(result).getJSONObject("mobiledate");
						String calendartime = jsonObject.getString("calendartime");
						String position = jsonObject.getString("position");
						DateList dateList = new DateList();
						dateList.type = 1;
						dateList.title = "打卡";
						dateList.content = position;
						dateList.time = calendartime;
						cList.get(3).list.add(dateList);
						lvDayAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("", result, false);
			}
		};
		logic.getIP();
	}

	private void showScanToast(String content) {
		View layout = getLayoutInflater().inflate(R.layout.toast_clockin, null);
		TextView text = (TextView) layout.findViewById(R.id.toast_clockin_tv);
		text.setText(content);
		Toast toast = new Toast(getApplicationContext());
		// FILL gravity stretches the custom toast layout over the whole screen.
		toast.setGravity(Gravity.FILL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Grid of days backed by cList. Each cell is inflated fresh and convertView is ignored. For
	 * example, position 0 is labelled with the weekday three days before today.
	 */
	class GVDayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cList.size();
		}

		@Override
		public Object getItem(int position) {
			return cList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LinearLayout.inflate(getApplicationContext(), R.layout.item_clockin_gv, null);
			ImageView iv = (ImageView) view.findViewById(R.id.clockin_icon);
			TextView tv = (TextView) view.findViewById(R.id.clockin_day);
			tv.setText(getWeek(position - 3));
			// Today's cell always uses its own icon whatever its type; other cells pick an icon by
			// type 1–8, with the _n variant when not selected. Any other type leaves the layout's
			// default image.
			if (position == 3) {
				if (position == isday) {
					iv.setImageResource(R.drawable.ci_nowadays);
				} else {
					iv.setImageResource(R.drawable.ci_nowadays_n);
				}
			} else {
				switch (cList.get(position).type) {
					case 1:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_normal);
						} else {
							iv.setImageResource(R.drawable.ci_normal_n);
						}
						break;
					case 2:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_travel);
						} else {
							iv.setImageResource(R.drawable.ci_travel_n);
						}
						break;
					case 3:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_leave);
						} else {
							iv.setImageResource(R.drawable.ci_leave_n);
						}
						break;
					case 4:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_work);
						} else {
							iv.setImageResource(R.drawable.ci_work_n);
						}
						break;
					case 5:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_undata);
						} else {
							iv.setImageResource(R.drawable.ci_undata_n);
						}
						break;
					case 6:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_null);
						} else {
							iv.setImageResource(R.drawable.ci_null_n);
						}
						break;
					case 7:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_abnormal);
						} else {
							iv.setImageResource(R.drawable.ci_abnormal_n);
						}
						break;
					case 8:
						if (position == isday) {
							iv.setImageResource(R.drawable.ci_overtime);
						} else {
							iv.setImageResource(R.drawable.ci_overtime_n);
						}
						break;
				}
			}
			return view;
		}
	}

	/**
	 * List of the selected day's records, read from clockInData, and each row is inflated fresh.
	 * Type 6 has no case here, unlike the grid, so such rows keep the layout's default icon.
	 */
	class LVDayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return clockInData.size();
		}

		@Override
		public Object getItem(int position) {
			return clockInData.size() > 0 ? clockInData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LinearLayout.inflate(getApplicationContext(), R.layout.item_clockin_lv, null);
			ImageView iv = (ImageView) view.findViewById(R.id.clockin_icon);
			TextView title = (TextView) view.findViewById(R.id.clockin_title);
			TextView content = (TextView) view.findViewById(R.id.clockin_content);
			TextView time = (TextView) view.findViewById(R.id.clockin_time);
			switch (clockInData.get(position).type) {
				case 1:
					iv.setImageResource(R.drawable.cid_normal);
					break;
				case 2:
					iv.setImageResource(R.drawable.cid_travel);
					break;
				case 3:
					iv.setImageResource(R.drawable.cid_leave);
					break;
				case 4:
					iv.setImageResource(R.drawable.cid_work);
					break;
				case 5:
					iv.setImageResource(R.drawable.cid_undata);
					break;
				case 7:
					iv.setImageResource(R.drawable.cid_abnormal);
					break;
				case 8:
					iv.setImageResource(R.drawable.cid_overtime);
					break;
			}
			title.setText(clockInData.get(position).title);
			content.setText(clockInData.get(position).content);
			time.setText(clockInData.get(position).time);
			return view;
		}
	}

	/**
	 * Shape that Gson fills from each element of the "data" array; the field names must match the
	 * JSON keys.
	 */
	class ClockInData {
		public int type;
		public List<DateList> list;
	}

	class DateList {
		public int type;
		public String title;
		public String content;
		public String time;
	}

	/**
	 * Adds a day offset to the current date and names the resulting weekday. The add carries
	 * across week boundaries: on a Wednesday, -3 gives Sunday, 周日.
	 */
	private String getWeek(int day) {
		String dateWeek = "";
		Calendar c = Calendar.getInstance(Locale.CHINESE);
		c.add(Calendar.DAY_OF_WEEK, day);
		switch (c.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				dateWeek = "周日";
				break;
			case 2:
				dateWeek = "周一";
				break;
			case 3:
				dateWeek = "周二";
				break;
			case 4:
				dateWeek = "周三";
				break;
			case 5:
				dateWeek = "周四";
				break;
			case 6:
				dateWeek = "周五";
				break;
			case 7:
				dateWeek = "周六";
				break;
			default:
				break;
		}
		c.clear();
		return dateWeek;
	}

	public class MyLocationListener implements BDLocationListener {
		/**
		 * Last address seen. Because the client reports every 5 seconds, callbacks with a null or
		 * unchanged address return early and leave localResult as it was.
		 */
		String addr = "";

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.getAddrStr() == null
					|| addr.equals(location.getAddrStr())) {
				return;
			}
			addr = location.getAddrStr();
			attendance_sign.setText("点我签到");
			attendance_sign.setAlpha(1.0f);
			attendance_sign.setEnabled(true);
			JSONObject jobject = new JSONObject();
			try {
				Log.log(TAG, "location：" + location.getAddrStr());
				jobject.put("location", location.getAddrStr());
				jobject.put("lng", location.getLongitude());
				jobject.put("lat", location.getLatitude());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// localResult holds location, lng and lat. postSubmit later adds ip and pmodel to it.
			localResult = jobject.toString();
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		// Coordinates are requested in the bd09ll system, so the lat and lng sent with a clock-in
		// are in that system.
		option.setCoorType("bd09ll");
		int span = 5000;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(true);// 设置使用gps
		option.setLocationNotify(true);// 设置当gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 设置在stop的时候是否杀死定位进程

		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);// 设置过滤gps仿真结果

		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic location requests started in init.
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onDestroy();
	}
}
