// Stand-in for android_extend's camera view (a third-party library): opens the camera through
// the listener, shows its preview and hands each preview frame to the listener.
package com.guo.android_extend.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnCameraListener {
        /** Opens and configures the camera; null when there is none. */
        Camera setupCamera();

        void setupChanged(int format, int width, int height);

        boolean startPreviewImmediately();

        /** Returns an object that is handed on in the frame's CameraFrameData. */
        Object onPreview(byte[] data, int width, int height, int format, long timestamp);

        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    private OnCameraListener mListener;
    private CameraGLSurfaceView mGLSurfaceView;
    private Camera mCamera;
    private boolean mSurfaceReady;
    private int mWidth, mHeight, mFormat;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        mListener = listener;
    }

    /** Links the GL view drawn over this one. The first flag is not used by this stand-in. */
    public void setupGLSurafceView(CameraGLSurfaceView view, boolean unused, boolean mirror, int degree) {
        mGLSurfaceView = view;
        view.setRenderConfig(degree, mirror);
    }

    /** Frame-rate logging is not done by this stand-in. */
    public void debug_print_fps(boolean show, boolean log) {
    }

    /** Closes the camera and, while the surface exists, opens it again through the listener. */
    public void resetCamera() {
        closeCamera();
        if (mSurfaceReady) {
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mListener == null) {
            return;
        }
        Object params = mListener.onPreview(data, mWidth, mHeight, mFormat, System.nanoTime());
        CameraFrameData frame = new CameraFrameData(params);
        mListener.onBeforeRender(frame);
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }
        mListener.onAfterRender(frame);
    }

    private void openCamera() {
        if (mListener == null) {
            return;
        }
        mCamera = mListener.setupCamera();
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        mWidth = parameters.getPreviewSize().width;
        mHeight = parameters.getPreviewSize().height;
        mFormat = parameters.getPreviewFormat();
        mListener.setupChanged(mFormat, mWidth, mHeight);
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(this);
        if (mListener.startPreviewImmediately()) {
            mCamera.startPreview();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
