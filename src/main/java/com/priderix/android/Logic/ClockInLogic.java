/*
 * Thin wrapper over ClockInRequest for the attendance screens: abnormal-behaviour notices, a
 * maxim, attendance data, clock-in submission and the device IP. Every call except getIP sends its
 * raw success body to the same updateUIBySucess hook. A subclass that starts several calls at once
 * therefore cannot tell from the hook alone which request answered. getIP reports success through
 * getIPSucess but shares updateUIByError for failures. All hooks are empty here.
 */
package com.priderix.android.Logic;

import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.ClockInRequest;
import com.priderix.android.request.HomeRequest;
import com.priderix.android.requestclient.NewcgListener;

/**
 * @Description:打卡
 */
public class ClockInLogic {
	private String TAG = "ClockInLogic";

	public ClockInLogic() {
	}

	// 用工异常行为通知
	public void getAbnormal() {
		ClockInRequest request = new ClockInRequest();
		request.getAbnormal(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	// 名言
	public void getMaxim() {
		ClockInRequest request = new ClockInRequest();
		request.getMaxim(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	// 提交打卡信息
	public void postSubmit(String body) {
		ClockInRequest request = new ClockInRequest();
		request.postSubmit(body, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	// 获取考勤数据
	public void getAttdata( String type, String  calendar) {
		ClockInRequest request = new ClockInRequest();
		request.getAttdata( type, calendar,  new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	// 获取ip
	public void getIP() {
		ClockInRequest request = new ClockInRequest();
		request.getIP(new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				getIPSucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	// 取消掉所有的请求
	public void cancelRequest() {
		HomeRequest request = new HomeRequest();
		request.cancelRequest();
	}

	public void getIPSucess(String result) {
	};

	public void updateUIBySucess(String result) {
	};

	public void updateUIByError(RequestBaseResult result) {
	};
}
