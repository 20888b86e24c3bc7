/*
 * Scans QR codes with the legacy Camera API. The camera opens only when the preview surface
 * exists, and it is released on every pause. Each frame is requested with a one-shot callback and
 * decoded by ZXing on a new thread. The main thread then either asks for the next frame or handles
 * the text. After the first result, the decoded flag blocks further frames and any restart of the
 * camera.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.priderix.android.Logic.ScanLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：从相机预览帧中识别二维码。
 * 网页调起时（带 scan_type）把结果以 scan_url 返回；从页签调起时自己打开扫到的网址。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	public final String TAG = "CaptureActivity";
	private static final int REQUEST_HTML = 1;

	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume opens the camera only when this
	 * is set; otherwise surfaceCreated opens it once the surface arrives.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();
	/** 识别出结果后不再处理后面的帧 */
	private boolean decoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setHeadTitle(getString(R.string.capture_title));
		setHeadBackBtn();

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);

		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			startCamera();
		}
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startCamera() {
		// Returns early when a camera is already open or a code has already been read. So resuming
		// after a result does not reopen the camera.
		if (camera != null || decoded) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null when the device has no back-facing camera.
			if (camera == null) {
				showConfirmFinishDialog(getString(R.string.capture_camera_error));
				return;
			}
			camera.setPreviewDisplay(surfaceHolder);
			// 竖屏显示
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.startPreview();
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			stopCamera();
			showConfirmFinishDialog(getString(R.string.capture_camera_error));
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The pending one-shot callback is cleared first, so it cannot fire on a camera that
			// is being released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 取下一帧预览画面来识别，识别完一帧再取下一帧
	 */
	private void requestFrame() {
		if (camera != null && !decoded) {
			// The camera delivers a single frame and then drops the callback. So frames never pile
			// up while a decode is running, and a failed decode asks again.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera cam) {
			final Camera.Size size = cam.getParameters().getPreviewSize();
			// 识别放到后台线程，结果回到主线程
			new Thread() {
				@Override
				public void run() {
					final String text = decode(data, size.width, size.height);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// When a decode finishes after stopCamera, requestFrame sees a null
							// camera and does nothing.
							if (text != null) {
								onDecoded(text);
							} else {
								requestFrame();
							}
						}
					});
				}
			}.start();
		}
	};

	/**
	 * 识别一帧 YUV 预览数据，没有二维码时返回 null
	 */
	private String decode(byte[] data, int width, int height) {
		// The whole frame is the crop area, starting at (0,0), and it is not mirrored. For a
		// 640x480 preview, the first 307200 bytes are read as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		// The shared reader is locked because two frame threads can overlap, for example when a
		// pause and resume restarts the camera while an earlier decode is still running.
		synchronized (reader) {
			try {
				Result result = reader.decodeWithState(bitmap);
				return result.getText();
			} catch (ReaderException e) {
				return null;
			} finally {
				reader.reset();
			}
		}
	}

	private void onDecoded(String text) {
		if (decoded || isFinishing()) {
			return;
		}
		decoded = true;
		stopCamera();
		if (getIntent().hasExtra("scan_type")) {
			// 网页调起的扫一扫，结果交给网页
			Intent data = new Intent();
			data.putExtra("scan_url", text);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		new ScanLogic(this).getScan();
		if (text.startsWith("http://") || text.startsWith("https://")) {
			// 扫到的网址在网页里打开，网页关闭后回到调起扫一扫的界面
			GlobalPamas.scan_approved_position = "approved";
			Intent intent = new Intent(this, HtmlViewActivity.class);
			intent.putExtra("gotoURL", text);
			intent.putExtra("moduleName", getString(R.string.capture_title));
			startActivityForResult(intent, REQUEST_HTML);
		} else {
			// 不是网址就把内容显示出来
			showConfirmFinishDialog(text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from that page, whether OK or cancelled, also closes the scanner.
		if (requestCode == REQUEST_HTML) {
			GlobalPamas.scan_approved_position = "";
			finish();
		}
	}
}
