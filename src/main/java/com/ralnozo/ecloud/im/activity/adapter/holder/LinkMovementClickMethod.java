package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Opens a link in a chat text only on a short tap on the link itself. A long press, or a touch
 * outside every link, is left to the text view so its long-click menu and cell clicks still work.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private long downTime;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
			return false;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			return false;
		}
		// Only a short tap opens the link; after a long press the view's long-click has run.
		if (System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
			links[0].onClick(widget);
			return true;
		}
		return false;
	}
}
