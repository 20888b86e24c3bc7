/*
 * Calls the WeChat server API. One GET fetches an access token with the client_credential grant,
 * and one POST sends a subscription template message authorized by such a token, which the caller
 * must obtain first and pass in.
 */
package com.priderix.android.request;

import com.android.volley.Request.Method;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class WXRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST = "WXRequest";
	private static final String TAG_PostREQUEST = "WXRequestpost";
	public void getAccessToken(NewcgListener listener){
		String url =  "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}

	public void postSubscribe(String accessToken,String body ,NewcgListener listener){
		// The token is concatenated without URL encoding, and the body is sent as given.
		String url = 	"https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken;
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, url, body,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_PostREQUEST);
		queue.add(request);
	}
}
