// Stand-in for the face-recognition engine (a device vendor SDK): it is never available,
// extracts no feature and matches with score 0.
package com.arcsoft.facerecognition;

import android.graphics.ImageFormat;
import android.graphics.Rect;

public class AFR_FSDKEngine {

    public static final int CP_PAF_NV21 = ImageFormat.NV21;

    public AFR_FSDKError AFR_FSDK_InitialEngine(String appId, String key) {
        return notAvailable();
    }

    public AFR_FSDKError AFR_FSDK_GetVersion(AFR_FSDKVersion version) {
        return notAvailable();
    }

    /** Leaves the face's feature as it is. */
    public AFR_FSDKError AFR_FSDK_ExtractFRFeature(byte[] data, int width, int height, int format, Rect face, int degree, AFR_FSDKFace feature) {
        return notAvailable();
    }

    public AFR_FSDKError AFR_FSDK_FacePairMatching(AFR_FSDKFace reference, AFR_FSDKFace input, AFR_FSDKMatching score) {
        score.mScore = 0f;
        return notAvailable();
    }

    public AFR_FSDKError AFR_FSDK_UninitialEngine() {
        return notAvailable();
    }

    private static AFR_FSDKError notAvailable() {
        return new AFR_FSDKError(AFR_FSDKError.NOT_AVAILABLE);
    }
}
