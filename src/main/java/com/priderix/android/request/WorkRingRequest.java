/*
 * Wraps the work-circle endpoints: publishing, listing, liking, commenting, tipping, viewing
 * details, deleting, and polling for reminders. Each method builds a URL from WORKRING_URL plus a
 * path, optionally adds a JSON body, and queues a NewcgStringRequest under the single
 * WORK_RING_REQUEST tag, so all of them can be cancelled together. One instance is created at
 * class load and returned by newInstance.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRingRequest extends HuaxiaBaseRequest {

	private WorkRingRequest() {
	}

	public static synchronized WorkRingRequest newInstance() {
		return instance;
	}

	public static WorkRingRequest instance = new WorkRingRequest();
	private static final String WORK_RING_REQUEST = "WorkRingRequest";

	// 发布工作圈
	public void createWorkRing(int type, String content,
			ArrayList<String> image, String url, NewcgListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("content", content);
			if (type == 1) {
				jsonObject.put("image", listToJson(image));
			} else {
				jsonObject.put("url", url);
			}
			NewcgStringRequest request = new NewcgStringRequest(
					Request.Method.POST, GlobalPamas.WORKRING_URL
							+ "article/add", jsonObject.toString(), listener
							.SuccessListener(), listener.ErrorListener());
			request.setTag(WORK_RING_REQUEST);
			queue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ArrayList转为JSONArray
	private JSONArray listToJson(ArrayList<String> imgUrlArr) {
		JSONArray jsonArray = new JSONArray();
		if (imgUrlArr != null && !imgUrlArr.isEmpty()) {
			for (String imgUrl : imgUrlArr) {
				jsonArray.put(imgUrl);
			}
		}
		return jsonArray;
	}

	// 工作圈列表
	public void getWorkRingList(String time, int article_id,
			NewcgListener listener) {
		// Builds the query from two optional filters. Empty time with id 0 gives no query; id 5
		// alone gives "?article_id=5"; time t alone gives "?time=t"; both give
		// "?time=t&article_id=5". A null time throws on isEmpty.
		String url = "";
		url += time.isEmpty() ? article_id == 0 ? "" : "?article_id="
				+ article_id : "?time="
				+ time
				+ (article_id == 0 ? "" : "&article_id=" + article_id);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				GlobalPamas.WORKRING_URL + "article/list" + url, null, listener
						.SuccessListener(), listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}


	// 点赞
	public void point(int articleID, int point, NewcgListener listener) {
		JsonObject object = new JsonObject();
		object.addProperty("article_id", articleID);
		object.addProperty("point", point);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				GlobalPamas.WORKRING_URL + "article/point", object.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}

	// 评论
	public void commentWorkRing(int articleID, int parent_person_id,
			String content, NewcgListener listener) {
		JsonObject object = new JsonObject();
		object.addProperty("article_id", articleID);
		object.addProperty("content", content);
		// Zero means a top-level comment, so the field is left out; any other value names the
		// person being replied to.
		if (parent_person_id != 0) {
			object.addProperty("parent_person_id", parent_person_id);
		}
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				GlobalPamas.WORKRING_URL + "article/comment", object.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}

	// 工作圈打赏
	public void moneyWorkRing(String body, NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				GlobalPamas.SEND_HB_REWARD_URL, body,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}

	// 工作圈详情
	public void workRingDetail(int articleID, NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				GlobalPamas.WORKRING_URL + "article/detail?article_id="
						+ articleID, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);

	}

	// 删除工作圈
	public void deleteWorkRing(int article_id, NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				GlobalPamas.WORKRING_URL + "article/del?article_id="
						+ article_id, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}

	// 删除评论

	public void deleteComment(int comment_id, NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				GlobalPamas.WORKRING_URL + "article/comment/del?comment_id="
						+ comment_id, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}
	
	// 工作圈消息提醒
	public void getDot(String lastarticle_time, String lastmessage_time,
			NewcgListener listener){
		String url = GlobalPamas.WORKRING_URL + "article/remind";
		// Follows the same pattern as getWorkRingList. article_time comes first when set, and
		// msg_time is joined with "&"; otherwise msg_time alone starts the query with "?". Both
		// empty gives the bare remind URL. Time values are not URL encoded.
		url += lastarticle_time.isEmpty() ? lastmessage_time.isEmpty() ? ""
				: "?msg_time=" + lastmessage_time : "?article_time="
				+ lastarticle_time
				+ (lastmessage_time.isEmpty() ? ""
						: "&msg_time=" + lastmessage_time);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				url, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}

	// 工作圈消息列表
	public void getRemindList(String lastarticle_time, NewcgListener listener){
		String url = GlobalPamas.WORKRING_URL + "article/message";
		// An empty time fetches the list with no query.
		url += lastarticle_time.isEmpty() ? ""
				: "?time=" + lastarticle_time;
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, url, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(WORK_RING_REQUEST);
		queue.add(request);
	}

}
