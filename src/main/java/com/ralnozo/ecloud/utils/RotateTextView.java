/*
 * TextView whose text is drawn rotated 45 degrees counter-clockwise about the view centre, while
 * measuring and layout stay those of TextView.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字绕中心旋转 -45 度绘制的 TextView（角标样式）
 */
public class RotateTextView extends TextView {
    private static final float DEGREES = -45f;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the rotation so it does not leak into later drawing on the
        // shared canvas.
        canvas.save();
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
