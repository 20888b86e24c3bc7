// Stand-in for the face-tracking engine (a device vendor SDK): it is never available and finds
// no faces.
package com.arcsoft.facetracking;

import android.graphics.ImageFormat;

import java.util.List;

public class AFT_FSDKEngine {

    public static final int CP_PAF_NV21 = ImageFormat.NV21;

    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appId, String key, int orientPriority, int scale, int maxFaceNum) {
        return notAvailable();
    }

    public AFT_FSDKError AFT_FSDK_GetVersion(AFT_FSDKVersion version) {
        return notAvailable();
    }

    /** Leaves the face list as it is (no face is added). */
    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format, List<AFT_FSDKFace> faces) {
        return notAvailable();
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        return notAvailable();
    }

    private static AFT_FSDKError notAvailable() {
        return new AFT_FSDKError(AFT_FSDKError.NOT_AVAILABLE);
    }
}
