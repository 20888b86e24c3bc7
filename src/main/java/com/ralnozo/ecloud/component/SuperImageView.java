/*
 * Keeps one Matrix mapping the drawable into the view: fitCenter rebuilds it whenever the image or
 * view size changes, pinches scale it about their focus, and single-finger moves add translation.
 * Zoom limits are relative to fitScale, so they follow each new picture.
 */
package com.ralnozo.ecloud.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for viewing one picture: it starts fitted to the view and centred, can be zoomed with
 * two fingers (up to four times the fitted size) and dragged with one.
 */
public class SuperImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    /**
     * Last single-finger position; each move translates by the distance from it, so it is reset
     * whenever the dragging finger changes.
     */
    private float lastX, lastY;

    public SuperImageView(Context context) {
        super(context);
        init(context);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Keeps the zoom between the fitted size and MAX_ZOOM times it.
                if (current * factor < fitScale) {
                    factor = fitScale / current;
                } else if (current * factor > fitScale * MAX_ZOOM) {
                    factor = fitScale * MAX_ZOOM / current;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitCenter();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /**
     * Reads the X scale only, which matches the zoom because every scale applied here is uniform
     * and no rotation is applied.
     */
    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Before the first layout the view is 0 by 0 and nothing changes; onSizeChanged calls this
        // again once a size is known.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit: a 1000x500 picture in a 500x500 view gets
        // 0.5, and the translate then centres it 125 px down.
        fitScale = Math.min((float) vw / dw, (float) vh / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first so it can track pinches; returning true keeps the
        // view receiving the whole gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down becomes the drag point.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        return true;
    }
}
