/*
 * Gives BaseFragmentActivity subclasses the same edge swipe-back gesture. Touches pass through
 * normal dispatch first, then a qualifying swipe is replayed as a back key down and up. So a
 * subclass's own back-key handling decides what the swipe does.
 */
package com.priderix.android.activity;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可右滑返回的FragmentActivity基类：从屏幕左边缘向右滑动，与按返回键相同
 */
public class BaseSwipeFragmentActivity extends BaseFragmentActivity {
	private float downX;
	private float downY;
	private boolean fromEdge;

	/**
	 * 子类中不加限定地写 OnClickListener 时即为 View.OnClickListener
	 */
	public interface OnClickListener extends View.OnClickListener {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get the event before the gesture check, so a child that consumes the touch does
		// not stop the swipe from counting.
		boolean handled = super.dispatchTouchEvent(ev);
		int width = getResources().getDisplayMetrics().widthPixels;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// 只有从左边缘（屏幕宽度的十分之一以内）开始的滑动才算
			fromEdge = downX < width / 10f;
			break;
		case MotionEvent.ACTION_UP:
			// For example, on a 720-pixel-wide screen the finger must go down left of x = 72. It
			// must then lift more than 240 pixels to the right, and farther sideways than it moved
			// vertically.
			float dx = ev.getX() - downX;
			// 向右滑过屏幕宽度的三分之一，且横向多于纵向
			if (fromEdge && dx > width / 3f && dx > Math.abs(ev.getY() - downY)) {
				fromEdge = false;
				// 交给返回键的处理，子类对返回键的处理（关闭抽屉等）照样生效
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				return true;
			}
			break;
		}
		return handled;
	}
}
