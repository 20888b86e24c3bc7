/*
 * Creates a meeting by posting {"creator":...,"attend":...} and looks up a meeting id by GET. Both
 * requests use the shared "ZoomMeeting" tag and the listener's callbacks.
 */
package com.priderix.android.request;

import com.android.volley.Request.Method;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class ZoomMeetingRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST = "ZoomMeeting";
	public void createMeeting(String creator, String attend, NewcgListener listener) {
		JsonObject body = new JsonObject();
		body.addProperty("creator", creator);
		body.addProperty("attend", attend);
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.CREATEMEETING_URL,
				body.toString(), listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}

	public void getMeetingID(String zoom, NewcgListener listener) {
		// The zoom value is appended as the url query parameter without encoding, so the caller
		// must pass a value that is already safe inside a query string.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.GET_MEETING_URL + "?url=" + zoom,
				null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}

}
