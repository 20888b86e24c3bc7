/*
 * Sends a signature body to a caller-supplied URL through SaveSignRequest, then reports the parsed
 * ImageUpLoadResult or the failure to two empty hooks that a subclass overrides.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.model.response.ImageUpLoadResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.SaveSignRequest;
import com.priderix.android.requestclient.NewcgListener;

public class SaveSignLogic {

    private String TAG = "SaveSignLogic";

    public void save(String body, String url) {

        SaveSignRequest request = new SaveSignRequest();

        // TAG labels the request, and the success path passes on the parsed result without
        // checking msg.
        request.save(TAG, url, body, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                ImageUpLoadResult result = getIamgeResult(response);
                updateUIBySucess(result);
            }
        });
    }

    public void updateUIBySucess(ImageUpLoadResult result) {

    }

    public void updateUIByError(RequestBaseResult result) {

    }

    /**
     * Returns null for a null response. Gson also yields null for an empty one, so
     * updateUIBySucess can receive null.
     */
    private ImageUpLoadResult getIamgeResult(String filterResult) {
        ImageUpLoadResult result = null;

        if (filterResult != null) {
            Gson g = new Gson();
            result = g.fromJson(filterResult, ImageUpLoadResult.class);
        }
        return result;
    }

}
