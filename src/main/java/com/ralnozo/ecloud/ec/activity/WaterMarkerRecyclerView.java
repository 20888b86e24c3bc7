/*
 * A RecyclerView whose dispatchTouchEvent returns false, so it never consumes touches. Events pass
 * to the views beneath it, which lets it lie over a screen as a passive watermark layer that does
 * not scroll.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class  WaterMarkerRecyclerView extends RecyclerView {
    public WaterMarkerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterMarkerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkerRecyclerView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        return false;
    }
}
