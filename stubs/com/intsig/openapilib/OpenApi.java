// Stand-in for the CamCard (business-card scanner) open API: the app is reported as not installed.
package com.intsig.openapilib;

import android.app.Activity;
import android.content.Context;

public class OpenApi {

    public static OpenApi instance(String appKey) {
        return new OpenApi();
    }

    public boolean isCamCardInstalled(Context context) {
        return false;
    }

    public boolean isExistAppSupportOpenApi(Context context) {
        return false;
    }

    public boolean recognizeCardByCapture(Activity activity, int requestCode, OpenApiParams params) {
        return false;
    }

    public String getDownloadLink() {
        return "https://www.camcard.com/";
    }
}
