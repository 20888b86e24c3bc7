// Stand-in for a face found by the face-tracking engine (a device vendor SDK).
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {

    private final Rect mRect;
    private final int mDegree;

    AFT_FSDKFace(Rect rect, int degree) {
        mRect = rect;
        mDegree = degree;
    }

    public Rect getRect() {
        return mRect;
    }

    public int getDegree() {
        return mDegree;
    }

    @Override
    public AFT_FSDKFace clone() {
        return new AFT_FSDKFace(new Rect(mRect), mDegree);
    }

    @Override
    public String toString() {
        return "AFT_FSDKFace{rect=" + mRect + ", degree=" + mDegree + "}";
    }
}
