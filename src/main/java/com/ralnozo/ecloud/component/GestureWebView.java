/*
 * A WebView that reports an upward swipe to a GestureChangeListener and keeps its parents from
 * taking over its touches. Each down records the start point, and each up compares the start point
 * with the lift point. When the finger lifts more than 50 pixels higher than it landed,
 * onGestureChange is called. Before both dispatching and intercepting an event, it calls
 * requestDisallowInterceptTouchEvent(true), so enclosing scroll containers leave the gesture to
 * the page.
 */
package com.ralnozo.ecloud.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class GestureWebView extends WebView {
	private long mDownTime;
	private float mDownXValue;
	private float mDownYValue;
	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Called for each qualifying swipe, so it must be set before the first touch that lifts more
	 * than 50 pixels above where it landed.
	 */
	private GestureChangeListener mGestureChangeListener;
	private final int mMaxVelocity = 150;
	private boolean mPreventParentTouch;
	/**
	 * 定义手指移动！
	 */
	private boolean mHasMoved = false;

	public GestureWebView(Context context) {
		super(context);
	}

	public GestureWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setOnGestureListener(GestureChangeListener listener) {
		this.mGestureChangeListener = listener;

	}

	/**
	 * Down point (x1, y1) and up point (x2, y2). A new down point also resets y2 to it.
	 */
	float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			y2 = event.getY();
			// Screen y grows downward, so a positive difference means the finger moved up; for
			// example, down at y=400 and up at y=320 gives 80, which is more than 50 and fires the
			// listener.
			if (y1 - y2 > 50) {
				System.out.println("向上滑");
				this.mGestureChangeListener.onGestureChange();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// When the page is at or above its top, each down scrolls it to scrollY 1.
			if(getScrollY()<=0){
				this.scrollTo(0, 1);	
			}
			x1 = event.getX();
			y1 = event.getY();
			y2 = y1;
			// y2 is reset to the new down point here, so no swipe is reported before the finger
			// lifts.
			if (y1 - y2 > 50) {
				System.out.println("向上滑");
				this.mGestureChangeListener.onGestureChange();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * 阻止父类控件的触摸事件；
	 * */
	public void preventParentTouchEvent() {
		this.mPreventParentTouch = true;
	}

	/**
	 * 判断当前的事件是否发生了移动；
	 * */
	private boolean moved(MotionEvent evt) {
		return mHasMoved
				|| (Math.abs(evt.getX() - mLastTouchX) > mMaxVelocity || Math
						.abs(evt.getY() - mLastTouchY) > mMaxVelocity);
	}

	/**
	 * 请求父控件不要拦截触摸事件；
	 * */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The request is repeated on every event because a parent clears the flag when a new
		// gesture starts.
		this.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 请求父控件不要拦截触摸事件；
	 * */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		this.requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public interface GestureChangeListener {

		public void onGestureChange();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
