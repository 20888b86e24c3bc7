/*
 * Runs a camera screen that either enrolls the current user's face (when isFaceGuide is false) or
 * checks it against the stored one (when isFaceGuide is true). Each preview frame goes through the
 * tracking engine in onPreview, which keeps a copy of the frame and its tracked face in two
 * volatile fields only when exactly one face is found. In enrollment the user freezes the preview
 * and confirms; a recognition feature is then extracted, added to FaceDB under userName, and
 * uploaded with a JPEG. In checking, a one-shot timer starts FRAbsLoop, which scores the kept
 * frame against that user's stored features. It posts 1001 or 1002 to the main-thread handler,
 * which stops the loop, freezes the preview and ends with a result code.
 */
package com.priderix.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facerecognition.AFR_FSDKVersion;
import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKError;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.arcsoft.facetracking.AFT_FSDKVersion;
import com.guo.android_extend.java.AbsLoop;
import com.guo.android_extend.java.ExtByteArrayOutputStream;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.R;
import com.priderix.android.db.FaceDB;
import com.priderix.android.model.FormFileEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录入与识别人脸
 */
public class DetecterFaceActivity extends BaseActivity implements CameraSurfaceView.OnCameraListener,
        View.OnTouchListener, Camera.AutoFocusCallback {

    public final String TAG = "DetecterFaceActivity";
    /**
     * Opened in setupCamera; also used for touch focus, and by takePicture, which halts the
     * preview so the kept frame stays on screen.
     */
    private Camera mCamera;
    /**
     * Camera choice and how the GL view rotates and mirrors it: front uses 270 with mirroring,
     * back uses 90 without, and the switch button changes all three together.
     */
    int mCameraID;
    int mCameraRotate;
    boolean mCameraMirror;

    private Button but_df_cancel;
    private Button but_df_ok;
    private Button but_df_inversion;

    private TextView fr_tv_cancel;
    private TextView fr_tv_ok;
    private TextView fr_ok_title;
    private TextView df_tv_toast;
    private RelativeLayout fd_register;
    private RelativeLayout fr_ok;
    private RelativeLayout fr_hint;
    private ImageView iv_guide;


    /**
     * Preview size and format. onCreate seeds them from the display with width and height swapped,
     * then setupCamera replaces them with the real preview size, which the extraction calls and
     * the JPEG encoding all rely on.
     */
    private int mWidth, mHeight, mFormat;
    private CameraSurfaceView mSurfaceView;
    private CameraGLSurfaceView mGLSurfaceView;
    private AFR_FSDKFace mAFR_FSDKFace;
    public FaceDB mFaceDB;
    /**
     * Tracking engine, initialized in onCreate and released in onDestroy; result collects the
     * faces of one frame and is reused for every frame.
     */
    AFT_FSDKVersion version = new AFT_FSDKVersion();
    AFT_FSDKEngine engine = new AFT_FSDKEngine();
    List<AFT_FSDKFace> result = new ArrayList<>();

    /**
     * Written by the preview callback and read by the recognition thread, hence volatile. A null
     * frame means nothing is waiting to be compared or confirmed.
     */
    volatile byte[] mImageNV21 = null;
    volatile AFT_FSDKFace mAFT_FSDKFace = null;
    FRAbsLoop mFRAbsLoop = null;

    private boolean isFaceGuide = true;// 是否是面部向导
    private boolean isPushFace;// 是否需要推送面部数据
    /**
     * Keys the FaceDB entry, the uploaded file names and the comparison in FRAbsLoop.
     */
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedLogin = false;
        // Missing extras default to checking mode with no upload.
        isFaceGuide = getIntent().getBooleanExtra("isFaceGuide", true);
        isPushFace = getIntent().getBooleanExtra("isPushFace", false);// 是否需要推送面部数据
        setContentView(R.layout.activity_detecter_face);

        if (isFaceGuide) {
            // true 代表现在是面部向导
            userName = Constants.loginInfo.userName;
        } else {
            // false 时使用本地保存的当前用户
            userName = getSaveStringData("CurrentUser", "");
        }

         mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;//前置

         mCameraRotate = 270;
         mCameraMirror = true;

        // Height pixels go into mWidth and width pixels into mHeight, matching a landscape camera
        // frame on a portrait screen; setupCamera uses their ratio and then overwrites both.
        mWidth = getResources().getDisplayMetrics().heightPixels;
        mHeight = getResources().getDisplayMetrics().widthPixels;

        mFormat = ImageFormat.NV21;

        // face db
        mFaceDB = new FaceDB(Constants.FACE_PATH);
        // Faces must be loaded before FRAbsLoop is constructed, because the loop takes
        // mFaceDB.mRegister when it is created.
        mFaceDB.loadFaces();

        // camera surface view
        mGLSurfaceView = (CameraGLSurfaceView) findViewById(R.id.glsurfaceView);
        mGLSurfaceView.setOnTouchListener(this);
        mSurfaceView = (CameraSurfaceView) findViewById(R.id.surfaceView);
        mSurfaceView.setOnCameraListener(this);
        // The GL view gets the same mirror and rotation values that the switch button later
        // changes.
        mSurfaceView.setupGLSurafceView(mGLSurfaceView, true, mCameraMirror, mCameraRotate);
        mSurfaceView.debug_print_fps(true, false);

        fd_register = (RelativeLayout) findViewById(R.id.fd_register);
        but_df_cancel = (Button) findViewById(R.id.but_df_cancel);
        but_df_ok = (Button) findViewById(R.id.but_df_ok);
        but_df_inversion = (Button) findViewById(R.id.but_df_inversion);
        fr_ok = (RelativeLayout) findViewById(R.id.fr_ok);
        fr_ok_title = (TextView) findViewById(R.id.fr_ok_title);
        fr_tv_cancel = (TextView) findViewById(R.id.fr_tv_cancel);
        fr_tv_ok = (TextView) findViewById(R.id.fr_tv_ok);
        df_tv_toast = (TextView) findViewById(R.id.df_tv_toast);
        fr_hint = (RelativeLayout) findViewById(R.id.fr_hint);
        iv_guide = (ImageView) findViewById(R.id.iv_guide);
        but_df_cancel.setOnClickListener(clickListener);
        but_df_ok.setOnClickListener(clickListener);
        but_df_inversion.setOnClickListener(clickListener);
        fr_tv_cancel.setOnClickListener(clickListener);
        fr_tv_ok.setOnClickListener(clickListener);

        fr_ok_title.setText("确认使用此面部?");

        // engine
        engine.AFT_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.ft_key, 5, 16, 5);
        engine.AFT_FSDK_GetVersion(version);

        // In checking mode the hint and guide image are shown and recognition starts once, 1000 ms
        // later; otherwise the enrollment buttons are shown and no recognition loop is ever
        // started.
        if (isFaceGuide) {
            df_tv_toast.setVisibility(View.GONE);
            fr_hint.setVisibility(View.VISIBLE);
            iv_guide.setVisibility(View.VISIBLE);
            timer.schedule(new AFRTimerTask(), 1000);
        } else {
            iv_guide.setVisibility(View.VISIBLE);
            fd_register.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One-shot task: it cancels the timer so nothing else is run on it, then creates and starts
     * the recognition loop.
     */
    class  AFRTimerTask extends  TimerTask{

        @Override
        public void run() {
            timer.cancel();
            mFRAbsLoop = new FRAbsLoop();
            mFRAbsLoop.start();

        }
    }


    /**
     * Cancelled both by the task and by onDestroy, so leaving the screen within the first 1000 ms
     * keeps the loop from being started.
     */
    Timer timer = new Timer();

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.but_df_ok:
                    // Acts only once onPreview holds a one-face frame. takePicture with an empty
                    // callback is used to halt the preview, so no later frame replaces mImageNV21
                    // while the confirm panel is up.
                    if (mImageNV21 != null) {
                        fd_register.setVisibility(View.GONE);
                        fr_ok.setVisibility(View.VISIBLE);
                        mCamera.takePicture(null, null, new Camera.PictureCallback() {

                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {

                            }
                        });
                    }
                    break;
                case R.id.fr_tv_cancel:
                    // Returns from the confirm panel to the enrollment buttons; the preview must
                    // be restarted because takePicture halted it.
                    fd_register.setVisibility(View.VISIBLE);
                    fr_ok.setVisibility(View.GONE);
                    mCamera.startPreview();

                    break;
                case R.id.but_df_cancel:
                    // 取消，退出 录入界面
                    finish();
                    break;
                case R.id.but_df_inversion:// 前后置摄像头切换
                    // Flips between back and front camera with their rotation and mirror values.
                    // setupCamera opens whichever camera mCameraID names, so the id is changed
                    // before the surface view is reset.
                    if (mCameraID == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        mCameraRotate = 270;
                        mCameraMirror = true;
                    } else {
                        mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
                        mCameraRotate = 90;
                        mCameraMirror = false;
                    }

                    mSurfaceView.resetCamera();
                    mGLSurfaceView.setRenderConfig(mCameraRotate, mCameraMirror);
                    mGLSurfaceView.getGLES2Render().setViewAngle(mCameraMirror, mCameraRotate);
                    break;
                case R.id.fr_tv_ok:
                    // Enrollment uses a separate recognition engine that is initialized, used for
                    // one extraction from the frozen frame and its tracked face, and released
                    // before the result is checked.
                    AFR_FSDKEngine engine = new AFR_FSDKEngine();
                    AFR_FSDKFace result = new AFR_FSDKFace();
                    AFR_FSDKError error1 = engine.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
                    error1 = engine.AFR_FSDK_ExtractFRFeature(mImageNV21, mWidth, mHeight, AFR_FSDKEngine.CP_PAF_NV21, mAFT_FSDKFace.getRect(), mAFT_FSDKFace.getDegree(), result);
                    engine.AFR_FSDK_UninitialEngine();
                    // On MOK the feature is cloned into mAFR_FSDKFace and added under userName.
                    // Only when addFace returns true does the upload start, the registration time
                    // get stored under face_register plus userName, RESULT_OK get set and is_face
                    // get stored as 1.
                    if (error1.getCode() == AFR_FSDKError.MOK) {
                        mAFR_FSDKFace = result.clone();

                        if (mFaceDB.addFace(userName, mAFR_FSDKFace)) {

                            // pushFace encodes and recompresses a full frame, so it runs in a
                            // background task rather than on the click.
                            new AsyncTask<Void, Void, Void>() {
                                protected Void doInBackground(Void... params) {
                                    pushFace();
                                    return null;
                                }
                            }.execute();

                            saveData("face_register" + userName, Utils.getCurrentTime());
                            setResult(RESULT_OK);
                            showConfirmFinishDialog("录入面部成功");

                            // 标记已录入面部
                            saveData("is_face", 1);

                        } else {
                            // Both failure branches log the code from the extraction step and show
                            // the same failure dialog.
                            Log.log("DetecterFaceActivity", "error.getCode()=" + error1.getCode());
                            showConfirmFinishDialog("录入面部失败");
                        }
                    } else {
                        Log.log("DetecterFaceActivity", "error.getCode()=" + error1.getCode());
                        showConfirmFinishDialog("录入面部失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a two-part upload for poshFace: the file userName.data under FACE_PATH, referenced by
     * path as dataFile, and a JPEG of mImageNV21 sent as bytes under pictureFile. It reads
     * mImageNV21, mWidth and mHeight, so it depends on the preview staying frozen while it runs.
     */
    private void pushFace() {
        MyProfileUpdateLogic myProfileLogic = new MyProfileUpdateLogic() {
            @Override
            public void putFileBySuccess(String response) {
                super.putFileBySuccess(response);
            }

            @Override
            public void putFileByError(RequestBaseResult response) {
                super.putFileByError(response);
            }
        };

        List<FormFileEntity> listForm = new ArrayList<>();
        FormFileEntity formFile = new FormFileEntity();
        formFile.mName = "dataFile";
        formFile.fileName = userName + ".data";
        formFile.filePath = Constants.FACE_PATH + "/" + formFile.fileName;
        listForm.add(formFile);

        FormFileEntity faceImage = new FormFileEntity();
        faceImage.mName = "pictureFile";
        faceImage.fileName = userName + ".jpg";
        faceImage.isByte = true;
        try {
            // data：摄像头获取的NV21数据，长度为分辨率的1.5倍。
            byte[] tmp = (byte[]) mImageNV21;
            // The NV21 buffer is wrapped with the current preview size; a null strides argument
            // lets YuvImage work them out from the width.
            YuvImage image = new YuvImage(tmp, ImageFormat.NV21, mWidth, mHeight, null);

            ExtByteArrayOutputStream ops = new ExtByteArrayOutputStream();
            Rect rect = new Rect(0, 0, mWidth, mHeight);
            // The whole frame is first encoded at quality 100, then decoded to a Bitmap because
            // the size loop below re-encodes from a Bitmap.
            image.compressToJpeg(rect, 100, ops);
            android.util.Log.d("DetecterFaceActivity", "mImageNV21:" + ops.getByteArray().length);

            // 解码为Bitmap以便重新压缩
            Bitmap mBitmap = BitmapFactory.decodeByteArray(ops.getByteArray(), 0, ops.getByteArray().length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            int options = 100;
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

            //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            while (baos.toByteArray().length / 1024 > 100) {
                //重置baos即清空baos
                baos.reset();
                // Quality drops one point per pass. With integer division the loop ends once the
                // size divided by 1024 is 100 or less: 103,000 bytes gives 100 and stops, while
                // 104,000 gives 101 and runs again.
                options--;
                //这里压缩options%，把压缩后的数据存放到baos中
                mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            android.util.Log.d("DetecterFaceActivity", "mImageNV21:" + baos.toByteArray().length);
            // The last pass's bytes become the picture part.
            faceImage.data = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        listForm.add(faceImage);
        myProfileLogic.poshFace(listForm);
    }

    /**
     * Touch-to-focus on the GL view, with this activity as the focus callback. Errors are only
     * printed, and returning false leaves the touch event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            CameraHelper.touchFocus(mCamera, event, v, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The focus outcome is not used.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * Opens the camera named by mCameraID and asks for the widest supported preview width, with a
     * height scaled by mHeight/mWidth. If the parameters are rejected, the exception is printed
     * and the camera keeps whatever size it already had.
     */
    @Override
    public Camera setupCamera() {
        mCamera = Camera.open(mCameraID);
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(mFormat);


            int maxSize = 0;
            for (android.hardware.Camera.Size size : parameters.getSupportedPreviewSizes()) {
                android.util.Log.d("DetecterFaceActivity", "SIZE:" + size.width + "x" + size.height);
                if (maxSize < size.width) {
                    maxSize = size.width;
                }
            }
            // Multiplying before dividing keeps the integer result: with mHeight 1080, mWidth 1920
            // and a widest width of 1280, 1080*1280/1920 gives 720. Dividing first would give 0.
            int caculateSize = mHeight * maxSize / mWidth;
            parameters.setPreviewSize(maxSize, caculateSize);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reread from the camera so that both fields match the frames onPreview receives, whatever
        // size was actually accepted.
        if (mCamera != null) {
            mWidth = mCamera.getParameters().getPreviewSize().width;
            mHeight = mCamera.getParameters().getPreviewSize().height;
        }
        return mCamera;
    }

    @Override
    public void setupChanged(int format, int width, int height) {

    }

    @Override
    public boolean startPreviewImmediately() {
        return true;
    }

    /**
     * Runs face tracking on every preview frame and decides whether to keep it. No face clears the
     * kept frame and prompts the user to adjust; more than one face clears it and warns; exactly
     * one face may be kept.
     */
    @Override
    public Object onPreview(byte[] data, int width, int height, int format, long timestamp) {
        AFT_FSDKError err = engine.AFT_FSDK_FaceFeatureDetect(data, width, height, AFT_FSDKEngine.CP_PAF_NV21, result);
        android.util.Log.d(TAG, "AFT_FSDK_FaceFeatureDetect =" + err.getCode());
        android.util.Log.d(TAG, "Face=" + result.size());
        for (AFT_FSDKFace face : result) {
            android.util.Log.d(TAG, "Face:" + face.toString());
        }
        if (result.size() > 0) {
            if (result.size() > 1) {
                mImageNV21 = null;
                df_tv_toast.setText("识别到多张人脸，请保持本人面部录入");
            } else {
                df_tv_toast.setText("");
                // In checking mode a frame is kept only when none is pending, so the loop keeps
                // working on one frame until it clears the field. In enrollment each one-face
                // frame replaces the last, so the confirm button gets the newest.
                if (isFaceGuide) {
                    if (mImageNV21 == null) {
                        if (!result.isEmpty()) {
                            mAFT_FSDKFace = result.get(0).clone();
                            // The array is cloned so the kept frame is a separate copy from the
                            // buffer passed to this call.
                            mImageNV21 = data.clone();
                        }
                    }
                } else {
                    if (!result.isEmpty()) {
                        mAFT_FSDKFace = result.get(0).clone();
                        mImageNV21 = data.clone();
                    }
                }
            }
        } else {
            mImageNV21 = null;
            df_tv_toast.setText("未识别到人脸，请调整面部");
        }

        // 不绘制人脸框
        Rect[] rects = new Rect[0];
        // result is reused, so it is emptied here and the next frame starts from an empty list.
        result.clear();
        return rects;
    }

    @Override
    public void onBeforeRender(CameraFrameData data) {

    }

    @Override
    public void onAfterRender(CameraFrameData data) {
        // Draws the frame's Rect[] params as white rectangles of width 2.
        mGLSurfaceView.getGLES2Render().draw_rect((Rect[]) data.getParams(), Color.WHITE, 2);
    }

    /**
     * Cancels any pending timer task and shuts down the loop if it was started, printing any
     * shutdown error, and then releases the tracking engine.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        if (this.mFRAbsLoop != null) {
            try {
                mFRAbsLoop.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AFT_FSDKError err = engine.AFT_FSDK_UninitialFaceEngine();
        android.util.Log.d("DetecterFaceActivity", "AFT_FSDK_UninitialFaceEngine =" + err.getCode());
        super.onDestroy();
    }

    public void setToast(String name) {
        df_tv_toast.setText(name);
    }

    /**
     * Recognition worker with its own engine: setup initializes it, loop handles one pending frame
     * per call, and over releases it.
     */
    class FRAbsLoop extends AbsLoop {

        AFR_FSDKVersion version = new AFR_FSDKVersion();
        AFR_FSDKEngine engine = new AFR_FSDKEngine();
        AFR_FSDKFace result = new AFR_FSDKFace();
        /**
         * Taken from mFaceDB once, when the loop is created in the timer task.
         */
        List<FaceDB.FaceRegist> mResgist = mFaceDB.mRegister;


        @Override
        public void setup() {
            AFR_FSDKError error = engine.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
            android.util.Log.d("DetecterFaceActivity", "AFR_FSDK_InitialEngine = " + error.getCode());
            error = engine.AFR_FSDK_GetVersion(version);
            android.util.Log.d("DetecterFaceActivity", "FR=" + version.toString() + "," + error.getCode());
        }

        @Override
        public void loop() {
            // Each shared field is read once, so the null check and the extraction use the same
            // frame and face.
            final byte[] frame = mImageNV21;
            final AFT_FSDKFace trackedFace = mAFT_FSDKFace;
            if (frame != null && trackedFace != null) {

                long time = System.currentTimeMillis();
                AFR_FSDKError error = engine.AFR_FSDK_ExtractFRFeature(frame, mWidth, mHeight, AFR_FSDKEngine.CP_PAF_NV21, trackedFace.getRect(), trackedFace.getDegree(), result);
                android.util.Log.d(TAG, "AFR_FSDK_ExtractFRFeature cost :" + (System.currentTimeMillis() - time) + "ms");
                android.util.Log.d(TAG, "Face=" + result.getFeatureData()[0] + "," + result.getFeatureData()[1] + "," + result.getFeatureData()[2] + "," + error.getCode());
                AFR_FSDKMatching score = new AFR_FSDKMatching();
                // Starting from 0 with no name means that if userName has no entry, nothing is
                // compared and the 1002 path runs.
                float max = 0.0f;
                String name = null;
                android.util.Log.d("DetecterFaceActivity", "result:" + result.getFeatureData().length);

                // Only the entry whose name equals userName is scored; other entries are just
                // logged.
                for (FaceDB.FaceRegist fr : mResgist) {
                    android.util.Log.d("DetecterFaceActivity", userName + "=fr.mName:" + fr.mName);
                    android.util.Log.d("DetecterFaceActivity", "fr.mFaceList.size:" + fr.mFaceList.size());
                    android.util.Log.d("DetecterFaceActivity", "fr.mFaceList.length:" + fr.mFaceList.get(0).getFeatureData().length);
                    if (fr.mName.equals(userName)) {
                        // 只与该用户的第一张人脸比对
                        for (AFR_FSDKFace face : fr.mFaceList) {
                            error = engine.AFR_FSDK_FacePairMatching(result, face, score);
                            android.util.Log.d("DetecterFaceActivity", "UserName:" + userName + ",Score:" + score.getScore() + ", AFR_FSDK_FacePairMatching=" + error.getCode());
                            if (max < score.getScore()) {
                                max = score.getScore();
                                name = fr.mName;
                            }
                            break;
                        }
                    }
                }
                // A best score above 0.65 counts as a match, and exactly 0.65 does not. On a match
                // the compared frame travels in the message so the handler can upload it.
                if (max > 0.65f) {
                    // 识别匹配成功
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = frame;
                    handler.sendMessage(msg);
                    android.util.Log.d("DetecterFaceActivity", "fit Score:" + max + ", NAME:" + name);

                } else {
                    // 识别匹配不成功
                    handler.sendEmptyMessage(1002);
                }
                // Clearing the frame lets onPreview keep a new one for the next pass.
                mImageNV21 = null;
            }
        }

        @Override
        public void over() {
            AFR_FSDKError error = engine.AFR_FSDK_UninitialEngine();
            android.util.Log.d("DetecterFaceActivity", "AFR_FSDK_UninitialEngine : " + error.getCode());
        }
    }


    /**
     * Created on the main thread along with the activity, so the loop's messages are handled where
     * views and the camera are used.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Match: logs an analytics event, stops the loop and halts the preview. It then
                // either uploads the matched frame in the background and returns RESULT_OK, or
                // returns 2001 without uploading.
                case 1001:
                    MobclickAgent.onEvent(getApplicationContext(), "face_comparison_success");// 面部识别 统计

                    // 中断面部识别线程
                    try {
                        mFRAbsLoop.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // 拍照以定格预览画面
                        mCamera.takePicture(null, null, new Camera.PictureCallback() {

                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (isPushFace) {
                        // The upload uses the frame from the message, the one that actually
                        // matched, not whatever mImageNV21 holds later.
                        final byte[] data = (byte[]) msg.obj;
                        new AsyncTask<Void, Void, Void>() {
                            protected Void doInBackground(Void... params) {
                                pushFaceImage(data);
                                return null;
                            }
                        }.execute();

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        setResult(2001);

                        // 返回到 上一个界面
                        finish();
                    }

                    break;
                // No match: the same loop stop and preview halt, then a dialog. The result is 1
                // when isPushFace is set and 2002 otherwise.
                case 1002:
                    // 中断面部识别线程
                    try {
                        mFRAbsLoop.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // 拍照以定格预览画面
                        mCamera.takePicture(null, null, new Camera.PictureCallback() {

                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (isPushFace) {
                        setResult(1);
                        showConfirmFinishDialog("面部识别失败");
                    } else {
                        setResult(2002);
                        showConfirmFinishDialog("您的面部识别未通过，\n请您使用账号密码登录");

                    }

                    break;
            }
        }
    };


    // 识别通过后，推送照片
    private void pushFaceImage(Object object) {
        MyProfileUpdateLogic myProfileLogic = new MyProfileUpdateLogic() {
            @Override
            public void putFileBySuccess(String response) {
                super.putFileBySuccess(response);
            }

            @Override
            public void putFileByError(RequestBaseResult response) {
                super.putFileByError(response);
            }
        };

        List<FormFileEntity> listForm = new ArrayList<>();
        FormFileEntity faceImage = new FormFileEntity();
        faceImage.mName = "pictureFile";
        faceImage.fileName = userName + ".jpg";
        faceImage.isByte = true;
        try {
            YuvImage image = new YuvImage((byte[]) object, ImageFormat.NV21, mWidth, mHeight, null);

            ExtByteArrayOutputStream ops = new ExtByteArrayOutputStream();
            Rect rect = new Rect(0, 0, mWidth, mHeight);
            image.compressToJpeg(rect, 100, ops);
            android.util.Log.d("DetecterFaceActivity", "mImageNV21:" + ops.getByteArray().length);

            // 解码为Bitmap以便重新压缩
            Bitmap mBitmap = BitmapFactory.decodeByteArray(ops.getByteArray(), 0, ops.getByteArray().length);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            int options = 100;
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            while (baos.toByteArray().length / 1024 > 100) {
                //重置baos即清空baos
                baos.reset();
                options--;
                //这里压缩options%，把压缩后的数据存放到baos中
                mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            android.util.Log.d("DetecterFaceActivity", "mImageNV21:" + baos.toByteArray().length);
            faceImage.data = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The compressed picture is sent through poshFace as the only form part.
        listForm.add(faceImage);
        myProfileLogic.poshFace(listForm);
    }
}
