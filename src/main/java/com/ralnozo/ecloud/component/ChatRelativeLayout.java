/*
 * Passes every size change of the layout on to one optional listener, after the RelativeLayout has
 * handled it, with the new and old width and height in pixels.
 */
package com.ralnozo.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its size changes, e.g. the chat bottom bar shrinking when the soft
 * keyboard opens.
 */
public class ChatRelativeLayout extends RelativeLayout {

    /**
     * Only one listener is kept: setting another replaces it, and null stops the forwarding.
     */
    private OnSizeChangedListener onSizeChangedListener;

    public ChatRelativeLayout(Context context) {
        super(context);
    }

    public ChatRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    /**
     * Called on the UI thread during layout.
     */
    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
