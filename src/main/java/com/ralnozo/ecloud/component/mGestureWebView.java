package com.ralnozo.ecloud.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

@SuppressLint("NewApi")
public class mGestureWebView extends GestureWebView {

	/**
	 * Keeps its own listener field. The override below writes this one and also hands the listener
	 * to GestureWebView, whose onTouchEvent reads its own field.
	 */
	private GestureChangeListener mGestureChangeListener;

	public mGestureWebView(Context context) {
		super(context);
	}
	@Override
	public void setOnGestureListener(GestureChangeListener listener) {
		this.mGestureChangeListener = listener;
		super.setOnGestureListener(listener);

	}
	public mGestureWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
}
