/*
 * Draws one bitmap stretched to the drawable's bounds and, while running, turns it 10 degrees
 * every 16 ms about the centre of the bounds. start queues a self-rescheduling frame runnable
 * through the drawable's callback, and each frame advances the shared rotation and invalidates.
 * stop cancels the runnable and returns the image upright.
 */
package com.priderix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * CustomSwipeRefreshLayout 的刷新图标：画一张图片，刷新时（start）不停旋转。
 */
public class CustomProgressDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 16;
    private static final float DEGREES_PER_FRAME = 10f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private float mRotation;
    private boolean mRunning;

    /**
     * At 10 degrees per 16 ms frame, a full turn takes 36 frames, about 576 ms. The modulo keeps
     * the angle between 0 and 360.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // A frame that runs after stop does nothing and schedules no further frame.
            if (!mRunning) {
                return;
            }
            mRotation = (mRotation + DEGREES_PER_FRAME) % 360;
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    };

    /**
     * 图标的大小由放它的 ImageView（刷新圆圈）决定
     */
    public CustomProgressDrawable(Context context, View parent) {
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void start() {
        // Ignores repeated starts so that only one frame chain runs; otherwise each call would add
        // another 10 degrees per frame.
        if (mRunning) {
            return;
        }
        mRunning = true;
        scheduleSelf(mFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mFrame);
        mRotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        // Saving and restoring the canvas confines the rotation to this bitmap, so anything drawn
        // afterwards is not turned.
        int save = canvas.save();
        canvas.rotate(mRotation, bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawBitmap(mBitmap, null, bounds, mPaint);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size until a bitmap is set.
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rotated bitmap leaves the corners of the bounds
        // uncovered and may carry its own transparency.
        return PixelFormat.TRANSLUCENT;
    }
}
