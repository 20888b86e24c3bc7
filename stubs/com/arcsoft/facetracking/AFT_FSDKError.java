// Stand-in for the face-tracking engine's result code (a device vendor SDK).
package com.arcsoft.facetracking;

public class AFT_FSDKError {

    /** The code every call of the stand-in engine returns: no engine on this device. */
    static final int NOT_AVAILABLE = 1;

    private final int mCode;

    AFT_FSDKError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
