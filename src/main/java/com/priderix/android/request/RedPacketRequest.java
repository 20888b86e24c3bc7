/*
 * Wraps the red-packet and wallet endpoints as queued HTTP requests. Each public method builds a
 * NewcgStringRequest from a URL and an optional body, attaches the listener's success and error
 * callbacks, tags it, and adds it to the inherited queue. One shared instance is created when the
 * class loads and is handed out by newInstance. Results arrive only through the listener.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketRequest extends HuaxiaBaseRequest {

	private RedPacketRequest() {
	}

	/**
	 * Returns the instance created at class load, so every caller shares the same object and the
	 * same inherited queue.
	 */
	public static synchronized RedPacketRequest newInstance() {
		return instance;
	}

	public static RedPacketRequest instance = new RedPacketRequest();

	/**
	 * Shared tag for recharge, balance, password-check and record requests, so they can be
	 * cancelled together by tag; the other constants give send, receive, detail, status and reward
	 * requests their own tags.
	 */
	private static final String RedPacket_Request = "RedPacketRequest";
	private static final String RedPacket_GROUP_Request = "RedPacketRequest_send";
	private static final String RedPacket_RECEIVE_Request = "RedPacketRequest_receive";
	private static final String RedPacket_DETAIL_Request = "RedPacketRequest_detail";
	private static final String RedPacket_STATUS_Request = "RedPacketRequest_status";
	private static final String RedPacket_Reward_Request = "RedPacketRequest_Reward";

	// 充值
	public void recharge(String money, NewcgListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("money", money);
			NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,GlobalPamas.BASE_URL_MY
							+ "user/recharge", jsonObject.toString(), listener.SuccessListener(), listener.ErrorListener());
			request.setTag(RedPacket_Request);
			queue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 获取余额
	public void getBalance(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,GlobalPamas.BASE_URL_MY
				+ "user/money", null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(RedPacket_Request);
		queue.add(request);
	}
	// 校验密码
	public void checkoutPWD(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,GlobalPamas.BASE_URL_MY
				+ "user/check/pass", null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(RedPacket_Request);
		queue.add(request);
	}
	//奖励发文章红包
	public void sendArticle(String sendHBBody, NewcgListener listener){
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				GlobalPamas.SEND_HB_REWARD_URL, sendHBBody,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(RedPacket_Reward_Request);
		queue.add(request);
	}
	// 发送群红包
	public void sendHBGroup(String sendHBBody, NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				GlobalPamas.SEND_HB_GROUP_URL, sendHBBody,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(RedPacket_GROUP_Request);
		queue.add(request);
	}

	// 领取红包
	public void receiveHB(String receiveHBBody, NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				GlobalPamas.RECEIVE_HB_URL, receiveHBBody,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(RedPacket_RECEIVE_Request);
		queue.add(request);
	}

	// 获取领取状态
	public void statusHB(String statusHBBody,  NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				GlobalPamas.STATUS_HB_URL, statusHBBody,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(RedPacket_STATUS_Request);
		queue.add(request);
	}

	// 获取红包详情
	public void getDetails(int redpack_id,  NewcgListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("packet_id", redpack_id);
			NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
					GlobalPamas.DETAIL_HB_URL, jsonObject.toString(),
					listener.SuccessListener(), listener.ErrorListener());
			request.setTag(RedPacket_DETAIL_Request);
			queue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	// 获取记录
	public void record(boolean isgetdata, String year, int page,  NewcgListener listener) {
		String url;
		url = GlobalPamas.BASE_URL_MY + "user/";
		if (isgetdata) {
			url += "receive";
		} else {
			url += "send";
		}
		url += "/packet?year=";
		url += year;
		url += "&page=";
		url += page;
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				url, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(RedPacket_Request);
		queue.add(request);
	}
}
