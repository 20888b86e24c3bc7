// Stand-in for a face feature of the face-recognition engine (a device vendor SDK): the
// stand-in engine never extracts one, so it stays all zeros.
package com.arcsoft.facerecognition;

public class AFR_FSDKFace {

    /** Arbitrary feature length of the stand-in. */
    private static final int FEATURE_SIZE = 256;

    private byte[] mFeatureData;

    public AFR_FSDKFace() {
        this(new byte[FEATURE_SIZE]);
    }

    private AFR_FSDKFace(byte[] featureData) {
        mFeatureData = featureData;
    }

    public byte[] getFeatureData() {
        return mFeatureData;
    }

    public void setFeatureData(byte[] featureData) {
        mFeatureData = featureData;
    }

    @Override
    public AFR_FSDKFace clone() {
        return new AFR_FSDKFace(mFeatureData.clone());
    }
}
