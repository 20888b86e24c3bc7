// Stand-in for the face-recognition engine's result code (a device vendor SDK).
package com.arcsoft.facerecognition;

public class AFR_FSDKError {

    public static final int MOK = 0;

    /** The code every call of the stand-in engine returns: no engine on this device. */
    static final int NOT_AVAILABLE = 1;

    private final int mCode;

    AFR_FSDKError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
