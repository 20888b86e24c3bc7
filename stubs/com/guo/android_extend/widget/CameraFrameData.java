// Stand-in for android_extend's preview frame (a third-party library): carries the object the
// listener's onPreview returned for a camera frame.
package com.guo.android_extend.widget;

public class CameraFrameData {

    private final Object mParams;

    public CameraFrameData(Object params) {
        mParams = params;
    }

    public Object getParams() {
        return mParams;
    }
}
