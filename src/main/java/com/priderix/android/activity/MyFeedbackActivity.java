/*
 * Collects a feedback text, with a live count against 300 characters, plus up to five photos, and
 * sends them as one JSON string. Photos come back from SelectPhotoDialog through onActivityResult.
 * Each path, relative to Constants.PHOT, is decoded into a thumbnail added to the icon row, and
 * its raw file bytes are Base64-encoded into arr_icon. Pressing send wraps the text and that array
 * into obj_feed under "content" and "icon", then hands its string form to MyFeedbackLogic, whose
 * callbacks close the wait dialog and clear obj_feed.
 */
package com.priderix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderix.android.Logic.MyFeedbackLogic;
import com.priderix.android.R;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackActivity extends BaseSwipeActivity {
	private LinearLayout l_back;
	private EditText fd_et;
	private LinearLayout fd_image;
	private TextView fb_num;
	private ImageView add_icon;
	/**
	 * Request code matched in onActivityResult to recognise the photo picker's reply.
	 */
	private final int REQUEST_CODE_SELECT_PHOTO = 100;
	private JSONObject obj_feed;
	private JSONArray arr_icon;
	/**
	 * Thumbnails added so far, raised in addImageView and checked against maxNum before opening
	 * the picker.
	 */
	private int iconNum = 0;
	private final int maxNum = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_feedback);
		TextView title = (TextView) findViewById(R.id.head_tv_title);
		title.setText(getString(R.string.feedback_title));
		init();
		isNeedLogin = false;
	}

	private void init() {
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		fd_et = (EditText) findViewById(R.id.fb_et);
		fb_num = (TextView) findViewById(R.id.fb_num);
		fb_num.setText("0/300");
		add_icon = (ImageView) findViewById(R.id.add_icon);
		fd_image = (LinearLayout) findViewById(R.id.fb_icon);
		arr_icon = new JSONArray();
		fd_et.setOnKeyListener(onKeyListener);
		fd_et.addTextChangedListener(mTextWatcher);
	}

	@Override
	protected void onClick(int id) {
		String feed;
		switch (id) {
			case R.id.add_icon:
				if(iconNum < maxNum){
					Intent intent = new Intent(this, SelectPhotoDialog.class);
					// Asks the picker only for the remaining slots, e.g. 2 photos already added
					// gives photoNum 3.
					intent.putExtra("photoNum", maxNum - iconNum);
					startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
				} else {
					showConfirmDialog(null,getString(R.string.feedback_dia_addIcon));
				}
				break;
			case R.id.send:
				feed = fd_et.getText().toString();
				// Text that is empty or only whitespace is rejected with a dialog.
				if (feed == null || feed.trim().equals("")) {
					showConfirmDialog(null, getString(R.string.feedback_dia_et));
				} else {
					feedBack(feed);
				}
				break;
			case R.id.head_bt_back:
				hideKeyboard();
				finish();
				break;
			default:
				break;
		}
	}

	private void sendFeed(String feed) {
		MyFeedbackLogic mFeedback = new MyFeedbackLogic(getApplicationContext()) {

			@Override
			public void feedError(RequestBaseResult result) {
				super.feedError(result);
				dismissDialog();
				dealErrorMsg(getString(R.string.text_send_error), result, false);
				// arr_icon is not cleared in either callback, so chosen photos stay attached for a
				// later send.
				obj_feed = null;
			}

			@Override
			public void feed() {
				super.feed();
				dismissDialog();
				showConfirmFinishDialog(getString(R.string.text_send_ok));
				obj_feed = null;
			}
		};

		mFeedback.feedBack(feed);
	}


	public void addArrIcon(String path){
		File file = new File(Constants.PHOT + path);
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				// The file's bytes go into one buffer and become a single Base64 string; DEFAULT
				// flags insert line breaks in the output.
				byte buffer[] = new byte[in.available()]; 
				in.read(buffer);
				in.close();
				String imageString = Base64.encodeToString(buffer, Base64.DEFAULT);
				arr_icon.put(imageString);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void feedBack(String feed) {
		showWaitDialog(getString(R.string.text_send_loading));
		try {
			obj_feed = new JSONObject();
			// On a fresh object accumulate just stores each value, giving a shape like
			// {"content":"text","icon":["..."]}.
			obj_feed.accumulate("content", feed);
			obj_feed.accumulate("icon", arr_icon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendFeed(obj_feed.toString());
		
	}

	public void addImageView(String path, Bitmap bm){
		ImageView iv = new ImageView(this);
		// Thumbnails copy the add button's measured size, with a 5-pixel right margin between
		// them.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(add_icon.getWidth(), add_icon.getHeight());
		layout.rightMargin=5;
		iv.setLayoutParams(layout);
		iv.setImageBitmap(bm);
		addArrIcon(path);
		fd_image.addView(iv);
		iconNum ++;
	}
	
	private void addBitmap2ImageView(String path) {
		if (TextUtils.isEmpty(path)) 
			return;

		// decodeFile returns null for unreadable or missing images, which shows an error dialog
		// instead.
		Bitmap bm = BitmapFactory.decodeFile(Constants.PHOT + path);
		if(bm!=null){
			addImageView(path, bm);
		}else{
			showConfirmDialog(null, getString(R.string.text_add_error));
		}
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHOTO:
                switch (resultCode) {
                    case RESULT_OK:
                        ArrayList<String> path = new ArrayList<String>();
                        // The picker returns its chosen paths under "photo_path"; each is added in
                        // order, and only RESULT_OK is handled.
                        path = data.getStringArrayListExtra("photo_path");
                        if (path != null) {
                            for (int i = 0; i < path.size(); i++) {
                                addBitmap2ImageView(path.get(i));
                            }

                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
    TextWatcher mTextWatcher = new TextWatcher() {
		
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		// Updates the counter on every change, e.g. 12 characters show "12/300"; past 300 a
    		// dialog appears on each further change, but the text is not cut.
    		fb_num.setText(s.length()+"/300");
    		if(s.length()>300){
    			showConfirmDialog(null,getString(R.string.feedback_dia_et_limit));
    		}
    	}

    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}

    	@Override
    	public void afterTextChanged(Editable s) {
    	}
    };
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
    	@Override
    	public boolean onKey(View v, int keyCode, KeyEvent event) {
    		boolean flag = false;
    		// Enter on key-down hides the soft keyboard, and returning true consumes that key-down
    		// event.
    		if (keyCode == KeyEvent.KEYCODE_ENTER
    				&& event.getAction() == KeyEvent.ACTION_DOWN) 
    		{
        		InputMethodManager imm = 
    				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		if (imm.isActive()) {
        			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        		}

        		flag = true;
    		}
    		return flag;
    	}
    };
}
