/*
 * Asks the file-preview service for a preview address for a token and hands back the raw response
 * body as a string. The URL is built absolute from PRE_API, so it goes through the constructor
 * with append false.
 */
package com.ralnozo.ecloud.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralnozo.ecloud.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class OnlineImagePreviewRequest extends BaseRequest<String> {
    public static OnlineImagePreviewRequest newInstance(String token, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        int method = Request.Method.GET;

        StringBuilder url = new StringBuilder();
        url.append(PRE_API).append("/FilePreview/getPreviewUrl?token=").append(token);
        return new OnlineImagePreviewRequest(url.toString(), method, params, listener, errorListener);
    }

    /**
     * The constructor is private, so newInstance is the only way to create one.
     */
    private OnlineImagePreviewRequest(String url, int method, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, false, method, params, listener, errorListener);
    }

    @Override
    protected String handleResponse(NetworkResponse response) throws Exception {

        // There is no JSON parsing here: the whole body is returned, decoded with the platform
        // default charset rather than an explicit UTF-8.
        String onlinePreviewImageUrl = new String(response.data);
        LogUtil.d(TAG, "onlinePreviewImageUrl -->>" + onlinePreviewImageUrl);
        return onlinePreviewImageUrl;
    }
}
