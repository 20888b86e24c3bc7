/*
 * Loads ad entries with a GET to getAdsInfo with type=1 and maps each item of the reply's data
 * array into a RalnoZoNewsItemResultBean. BaseRequest prefixes the relative path with API, and the
 * parsed list goes to the listener.
 */
package com.ralnozo.ecloud.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralnozo.ecloud.model.NewsListResultModelNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdvRequest extends BaseRequest<ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean>> {

    public static HomeAdvRequest newInstance(Response.Listener<ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean>> listener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        int method = Request.Method.GET;

        StringBuilder url = new StringBuilder();
        // The query differs from LoginAdvRequest only in type, which is 1 here and 0 there.
        url.append("/getAdsInfo?").append("type=").append("1");
        return new HomeAdvRequest(url.toString(), method, params, listener, errorListener);
    }

    HomeAdvRequest(String url, int method, Map<String, String> params, Response.Listener<ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean>> listener, Response.ErrorListener errorListener) {
        super(url, method, params, listener, errorListener);
    }

    @Override
    protected ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean> handleResponse(NetworkResponse response) throws Exception {
        ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean> appModels = new ArrayList<>();
        String jsonString = new String(response.data, "UTF-8");
        JSONObject jsonObject1 = new JSONObject(jsonString);
        // The reply must be a JSON object with a data array; if that key is missing, getJSONArray
        // throws and the request ends in an error.
        JSONArray jsonArray = jsonObject1.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            NewsListResultModelNews.RalnoZoNewsItemResultBean adv = new NewsListResultModelNews.RalnoZoNewsItemResultBean();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Each item must carry all four keys as strings; one missing key fails the whole list
            // rather than skipping that item.
            adv.setTitle(jsonObject.getString("title"));
            adv.setDescription(jsonObject.getString("description"));
            adv.setThumb(jsonObject.getString("thumb"));
            adv.setUrl(jsonObject.getString("url"));
            appModels.add(adv);
        }
        return appModels;
    }
}
