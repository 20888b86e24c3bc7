/*
 * Signature screen. The user draws in SignView, and saving renders the view to a PNG. The PNG is
 * base64-encoded into a JSON body and uploaded to the page-given signUrl through SaveSignLogic. On
 * success, the first path in the response is returned as sign_path with result code 2. Clear wipes
 * the drawing, and an empty board is rejected before any upload.
 */
package com.priderix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.priderix.android.Logic.SaveSignLogic;
import com.priderix.android.R;
import com.priderix.android.model.response.ImageUpLoadResult;
import com.priderix.android.model.response.RequestBaseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 签字板：手写签名后上传到网页给的 signUrl，返回服务器给的签名图片地址 sign_path
 * （结果码 2，即 HtmlViewActivity.INTENT_SIGN_REQUESTCODE）。
 */
public class SignBoardActivity extends BaseActivity {
	public final String TAG = "SignBoardActivity";
	private static final int RESULT_SIGN = 2;

	private SignView signView;
	private String signUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_board);
		signUrl = getIntent().getStringExtra("signUrl");
		setHeadTitle(getString(R.string.sign_board_title));
		setHeadBackBtn();
		setHeadRightText(getString(R.string.text_save));

		// Built in code and added to the sign_board container, which decides its size.
		signView = new SignView(this);
		((FrameLayout) findViewById(R.id.sign_board)).addView(signView);
		findViewById(R.id.sign_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signView.clear();
			}
		});
		// tv_right is the header right view set up by setHeadRightText above.
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 签名图片以 {"content":[base64]} 上传（与网页上传照片同样的格式）
	 */
	private void save() {
		// Empty means no finger-down since creation or the last clear.
		if (signView.isEmpty()) {
			showConfirmDialog(getString(R.string.sign_board_empty));
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The quality argument has no effect for lossless PNG; the image has the view's pixel
		// size.
		signView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		JSONObject body = new JSONObject();
		try {
			// Base64.DEFAULT breaks the text into lines; the string is wrapped in a one-element
			// array under content.
			body.put("content", new JSONArray().put(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showWaitDialog(getString(R.string.text_up_loading));
		SaveSignLogic logic = new SaveSignLogic() {
			@Override
			public void updateUIBySucess(ImageUpLoadResult result) {
				dismissDialog();
				// A missing result or an empty contents list is treated as a failed upload.
				if (result == null || result.contents == null || result.contents.isEmpty()) {
					showConfirmDialog(getString(R.string.htmlview_sign_defeat));
					return;
				}
				Intent intent = new Intent();
				// Only the first returned path is used.
				intent.putExtra("sign_path", result.contents.get(0));
				// Result code 2 rather than RESULT_OK; the caller must check for that value.
				setResult(RESULT_SIGN, intent);
				finish();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.htmlview_sign_defeat), result, false);
			}
		};
		// Starts the upload; each callback dismisses the wait dialog shown above.
		logic.save(body.toString(), signUrl);
	}

	/**
	 * 手写区域：白底黑色笔迹
	 */
	private static class SignView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Cleared by clear() and set on the first touch-down, so a tap alone counts as a
		 * signature.
		 */
		private boolean empty = true;

		SignView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			// 6 dp converted to pixels, for example 12 px at density 2.
			paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Each touch-down starts a new subpath, so separate strokes are not joined; other
			// actions only redraw.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				empty = false;
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				break;
			}
			invalidate();
			// Consuming the down event is what keeps move events coming to this view.
			return true;
		}

		void clear() {
			path.reset();
			empty = true;
			invalidate();
		}

		boolean isEmpty() {
			return empty;
		}

		Bitmap getBitmap() {
			// Sized to the laid-out view; draw includes the white background, so the PNG is not
			// transparent.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
