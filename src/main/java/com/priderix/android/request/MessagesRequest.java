/*
 * Builds the message-module requests: dated and paged message lists, polling by last message time,
 * one-to-one conversations, sending, marking messages read and fetching to-do lists. Each method
 * composes a URL or a small JSON body, wraps it in NewcgStringRequest with the caller's listeners
 * and adds it to the inherited queue. Fixed tags group requests so that cancelRequestAllMessage
 * can drop several kinds in one call. Requests tagged by the caller, the diff request and the
 * untagged to-do and mark-all-read requests fall outside that call.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;
import com.priderix.android.utility.Log;

public class MessagesRequest extends HuaxiaBaseRequest {

	/** 消息模块:轮询 */
	private static final String PUSH_TAG_REQUEST = "GetMessages_push";
	/** 消息模块:分页 */
	private static final String BY_PAGE_TAG_REQUEST = "GetMessages_ByPage";
	/** 消息模块：已读 */
	private static final String Read_TAG_REQUEST = "Messages_Read";

    /** 消息模块：差异比较 */
    public static final String Diff_TAG_REQUEST = "Messages_diff";

	/** 待办刷新 */
	public static final String ToDoRefresh_TAG_REQUEST = "Messages_TodoRefresh";

	/**
	 * Static, so it is shared by all instances. Each URL-building method overwrites it and reads
	 * it back at once, so it only reflects the most recent call.
	 */
	private static String MESSAGE_URL;

	/**
	 * 通过時間日期分頁加載工作消息 getMessageByDate
	 * 
	 * @param TAG
	 * @param date
	 * @param newcgListener
	 */
	public void getMessageByDate(String TAG, String date,
			NewcgListener newcgListener) {
		String dateStr = "";
		// A null, empty or whitespace-only date leaves the query off, so plain GlobalPamas.MSG_URL
		// is requested. Otherwise the date is appended as given, without URL encoding.
		if (date != null && !date.trim().equals("")) {
			dateStr = "?date=" + date;
		}
		MESSAGE_URL = GlobalPamas.MSG_URL + dateStr;

		Log.log(TAG, "获取消息url==" + MESSAGE_URL);

		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MESSAGE_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG);
		queue.add(newcgStringRequest);
	}

	/**
	 * 提交待办ID进行比较 postMessageDiffDate
	 * 
	 * @param ids
	 * @param newcgListener
	 */
	public void postMessageDiffDate(String ids, NewcgListener newcgListener) {
		JsonObject body = new JsonObject();
		// ids is sent as one string value under data, not as a JSON array.
		body.addProperty("data", ids);
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, GlobalPamas.MSG_DIFF_URL, body.toString(),
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(Diff_TAG_REQUEST);
		queue.add(newcgStringRequest);
	}

	/**
	 * 通過時間和頁數獲取分頁消息 getMessageByPage
	 * 
	 * @param date
	 * @param page
	 * @param newcgListener
	 */
	public void getMessageByPage(String date, String page,
			NewcgListener newcgListener) {
		String selectStr = "";
		if (date != null && !date.trim().equals("")) {
			selectStr = "?date=" + date;
		}
		String pageStr = "";
		if (page != null && !page.trim().equals("")) {
			// The page separator depends on whether a date was added. Date d with page 3 gives
			// /message/paged?date=d&page=3, an empty date with page 3 gives /message/paged?page=3,
			// and both empty give /message/paged.
			pageStr = (selectStr.equals("") ? "?page=" : "&page=") + page;
		}
		MESSAGE_URL = GlobalPamas.BASE_URL + "/message/paged" + selectStr
				+ pageStr;
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MESSAGE_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(BY_PAGE_TAG_REQUEST);
		queue.add(newcgStringRequest);
	}

	/**
	 * 更新已读信息,根據消息快ID putReadMessages
	 * 
	 * @param id
	 * @param newcgListener
	 */
	public void putReadMessages(int id, NewcgListener newcgListener) {
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.PUT, GlobalPamas.MSG_READ_URL + id, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(Read_TAG_REQUEST);
		queue.add(newcgStringRequest);
	}

	/**
	 * 發送消息 sendMessage
	 * 
	 * @param sendid
	 * @param reciveid
	 * @param content
	 */
	public void sendMessage(int sendid, int reciveid, String content,
			NewcgListener newcgListener) {
		// Both sendMessage overloads post to /message/slmobile; this one names the recipient by
		// numeric id under reciveid.
		MESSAGE_URL = GlobalPamas.BASE_URL + "/message/slmobile";

		JsonObject body = new JsonObject();
		body.addProperty("sendid", sendid);
		body.addProperty("reciveid", reciveid);
		body.addProperty("content", content);

		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, MESSAGE_URL, body.toString(),
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		// Sends reuse the paging tag, so cancelling BY_PAGE_TAG_REQUEST also drops pending sends.
		newcgStringRequest.setTag(BY_PAGE_TAG_REQUEST);
		queue.add(newcgStringRequest);
	}

	/**
	 * 發送消息,通過partner sendMessage
	 * 
	 * @param sendid
	 * @param partner
	 * @param content
	 */
	public void sendMessage(int sendid, String partner, String content,
			NewcgListener newcgListener) {
		MESSAGE_URL = GlobalPamas.BASE_URL + "/message/slmobile";

		JsonObject body = new JsonObject();
		body.addProperty("sendid", sendid);
		body.addProperty("content", content);
		// This overload names the recipient by a partner string instead of reciveid; the body
		// carries sendid, content and partner.
		body.addProperty("partner", partner);

		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, MESSAGE_URL, body.toString(),
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(BY_PAGE_TAG_REQUEST);
		queue.add(newcgStringRequest);
	}

	/**
	 * 根據最後一次消息時間進行輪詢 getMessageByPush
	 * 
	 * @param lasttime
	 * @param newcgListener
	 */
	public void getMessageByPush(String lasttime, NewcgListener newcgListener) {
		String lastStr = "";
		if (lasttime != null && !lasttime.trim().equals("")) {
			// Without a usable lasttime, the poll asks /rollpollingmessage with no query string.
			lastStr = "?lasttime=" + lasttime;
		}
		MESSAGE_URL = GlobalPamas.BASE_URL + "/rollpollingmessage" + lastStr;
		Log.log("url", MESSAGE_URL);
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MESSAGE_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(PUSH_TAG_REQUEST);
		queue.add(newcgStringRequest);
	}

	/**
	 * 獲取自己與指定人的消息,通過id getMessagesBySelf
	 * 
	 * @param TAG
	 * @param person
	 * @param sendperson
	 * @param newcgListener
	 */
	public void getMessagesBySelf(String TAG, int person, int sendperson,
			NewcgListener newcgListener) {
		// Both ids are ints, so the query needs no escaping. The caller-supplied TAG places this
		// request outside the fixed message tags.
		MESSAGE_URL = GlobalPamas.BASE_URL + "/messagebysl?person="
				+ person + "&sendperson=" + sendperson;

		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MESSAGE_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG);
		queue.add(newcgStringRequest);
	}

	/**
	 * 獲取自己與指定人的消息,通過partner getMessagesBySelf
	 * 
	 * @param TAG
	 * @param person
	 * @param partner
	 * @param newcgListener
	 */
	public void getMessagesBySelf(String TAG, int person, String partner,
			NewcgListener newcgListener) {
		// partner is appended after person as given, without URL encoding.
		MESSAGE_URL = GlobalPamas.BASE_URL + "/messagebysl?person="
				+ person + "&partner=" + partner;

		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MESSAGE_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG);
		queue.add(newcgStringRequest);
	}

	/**
	 * 消息页: 一键全部已读
	 * 
	 * @param module_id
	 * @param listener
	 */
	public void putMessageAllRead(String module_id, NewcgListener listener) {
		JsonObject body = new JsonObject();
		body.addProperty("module_id", module_id);

		// No tag is set, so no tag-based cancel, including cancelRequestAllMessage, reaches this
		// request.
		NewcgStringRequest stringRequest = new NewcgStringRequest(
				Request.Method.PUT, GlobalPamas.MSG_ALLREAD_URL,
				body.toString(), listener.SuccessListener(), listener
						.ErrorListener());
		queue.add(stringRequest);
	}

	/**
	 * 首页: 获取全部待办
	 *
	 * @param listener
	 */
	public void getAllToDo(NewcgListener listener) {
		// Untagged, like getSyncToDo below; among the to-do fetches, only getToDoRefresh carries a
		// tag.
		NewcgStringRequest stringRequest = new NewcgStringRequest(
				Request.Method.GET, GlobalPamas.MSG_ALLTODO_URL, null, listener.SuccessListener(), listener
						.ErrorListener());
		queue.add(stringRequest);
	}

	/**
	 * 首页: 待办与Todo同步
	 *
	 * @param listener
	 */
	public void getSyncToDo(NewcgListener listener) {
		NewcgStringRequest stringRequest = new NewcgStringRequest(
				Request.Method.GET, GlobalPamas.MSG_SYNCTODO_URL, null, listener.SuccessListener(), listener
				.ErrorListener());
		queue.add(stringRequest);
	}

	/**
	 * 刷新待办
	 *
	 * @param listener
	 */
	public void getToDoRefresh(NewcgListener listener) {
		NewcgStringRequest stringRequest = new NewcgStringRequest(
				Request.Method.GET, GlobalPamas.MSG_TODO_REFRESH_URL, null, listener.SuccessListener(), listener
				.ErrorListener());
		// This public tag is also listed in cancelRequestAllMessage, so a pending refresh is
		// dropped along with the other message requests.
		stringRequest.setTag(ToDoRefresh_TAG_REQUEST);
		queue.add(stringRequest);
	}

	/**
	 * 取消所有 【消息模块】消息数据请求
	 */
	public static void cancelRequestAllMessage() {
		// Besides the four constants, the literal tag MessagesLogic is passed, so any request
		// tagged with that string is cancelled here too.
		MessagesRequest.cancelRequest("MessagesLogic");
		MessagesRequest.cancelRequest(PUSH_TAG_REQUEST);
		MessagesRequest.cancelRequest(BY_PAGE_TAG_REQUEST);
		MessagesRequest.cancelRequest(Read_TAG_REQUEST);
		MessagesRequest.cancelRequest(ToDoRefresh_TAG_REQUEST);
	}
}
