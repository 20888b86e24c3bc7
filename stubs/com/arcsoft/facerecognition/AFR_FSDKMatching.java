// Stand-in for the face-recognition engine's match score (a device vendor SDK).
package com.arcsoft.facerecognition;

public class AFR_FSDKMatching {

    float mScore;

    public float getScore() {
        return mScore;
    }
}
