/*
 * Fetches a user's app list with a GET to the appuser endpoint and turns the JSON array reply into
 * AppModel objects. newInstance builds the relative path, BaseRequest puts the API base in front
 * and handles dispatch, and handleResponse runs when Volley parses the body.
 */
package com.ralnozo.ecloud.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralnozo.ecloud.model.AppModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLightRequest extends BaseRequest<ArrayList<AppModel>> {

    public static AppLightRequest newInstance(int userId, Response.Listener<ArrayList<AppModel>> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        int method = Request.Method.GET;

        StringBuilder url = new StringBuilder();
        // The query takes userid from the caller and three fixed values, so for userId 42 the path
        // is /appuser?userid=42&usercode=demouser&compid=5&logintype=1 before BaseRequest prefixes
        // API.
        url.append("/appuser?")
                .append("userid=").append(userId)
                .append("&usercode=").append("demouser")
                .append("&compid=").append("5")
                .append("&logintype=").append("1");
        return new AppLightRequest(url.toString(), method, params, listener, errorListener);
    }

    AppLightRequest(String url, int method, Map<String, String> params, Response.Listener<ArrayList<AppModel>> listener, Response.ErrorListener errorListener) {
        super(url, method, params, listener, errorListener);
    }

    @Override
    protected ArrayList<AppModel> handleResponse(NetworkResponse response) throws Exception {
        ArrayList<AppModel> appModels = new ArrayList<>();
        String jsonString = new String(response.data, "UTF-8");
        // The body must be a top-level JSON array; an empty array gives an empty list.
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            AppModel app = new AppModel();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // getString and getInt throw on a missing key or an unconvertible value, so one bad
            // element fails the whole parse and the error listener is called instead.
            app.setAppUrl(jsonObject.getString("apphomepage"));
            // Ids arrive as JSON numbers and are stored as strings, so 7 becomes "7".
            app.setAppid(String.valueOf(jsonObject.getInt("appid")));
            app.setAppName(jsonObject.getString("appname"));
            app.setAppLogoUrl(jsonObject.getString("logopath"));
            app.setAppOrder(jsonObject.getInt("sort"));
            app.setTotal(jsonObject.getInt("total"));
            app.setAppUpdateTime(jsonObject.getString("updatetime"));
            app.setAppAuthtype(jsonObject.getInt("updatetpe"));
            app.setUserId(String.valueOf(jsonObject.getInt("userid")));
            appModels.add(app);
        }
        return appModels;
    }
}
