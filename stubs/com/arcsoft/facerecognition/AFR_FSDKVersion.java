// Stand-in for the face-recognition engine's version (a device vendor SDK): the engine fills
// nothing.
package com.arcsoft.facerecognition;

public class AFR_FSDKVersion {

    @Override
    public String toString() {
        return "unavailable";
    }
}
