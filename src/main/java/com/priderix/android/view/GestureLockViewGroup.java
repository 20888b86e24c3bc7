/*
 * Draws a 3 by 3 grid of circles on a square area and turns a drag across them into a string of
 * point numbers. A touch adds each point the finger comes within 1.5 radii of, once only, and
 * redraws the joining lines. On release, finishGesture compares the string with the stored answer,
 * updates the remaining try count and calls the listener. The touch handling and onDraw share the
 * selection list, the finished and wrong flags and the finger position. onDraw colours everything
 * blue, or red after a failed attempt.
 */
package com.priderix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。点按编号 1~9（从左到右、从上到下），手势为依次经过的点的编号连成的字符串，如 "12369"。
 * 松手后：
 * - 少于 4 个点：onUnderGesture(剩余次数)；
 * - 没有答案（"-1"，设置手势的第一次）：onGestureEvent(true)，resetGesture() 取得该手势并作为答案；
 * - 与答案一致：onGestureEvent(true)；
 * - 不一致：onGestureEvent(false)，再 onUnmatchedExceedBoundary(剩余次数)。
 * 有答案时每次错误（含点数不足）剩余次数减 1。结果保留显示，直到 reset() 或下次按下。
 */
public class GestureLockViewGroup extends RelativeLayout {

    public interface OnGestureLockViewListener {
        /**
         * 选中一个点
         */
        void onBlockSelected(int cId);

        /**
         * 手势是否与答案一致
         */
        void onGestureEvent(boolean matched);

        /**
         * 手势与答案不一致，mTryTimes 为剩余次数
         */
        void onUnmatchedExceedBoundary(int mTryTimes);

        /**
         * 点数不足，mTryTimes 为剩余次数
         */
        void onUnderGesture(int mTryTimes);
    }

    /**
     * Sentinel meaning no answer is stored, so any gesture of at least MIN_COUNT points is
     * accepted.
     */
    private static final String NO_ANSWER = "-1";
    private static final int MIN_COUNT = 4;

    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF3C8CE7;
    private static final int COLOR_WRONG = 0xFFFF0000;

    private OnGestureLockViewListener mListener;
    private String mAnswer = NO_ANSWER;
    /**
     * Remaining attempts. It is decremented once per failure while an answer exists and passed to
     * the listener.
     */
    private int mTryTimes = 5;
    private final List<Integer> mChoose = new ArrayList<Integer>();
    private boolean mFinished;
    private boolean mWrong;
    /**
     * -1 means there is no finger position to draw the trailing line to.
     */
    private float mMoveX = -1;
    private float mMoveY = -1;

    private final float[] mCenterX = new float[9];
    private final float[] mCenterY = new float[9];
    private float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockViewGroup(Context context) {
        super(context);
        // ViewGroups skip onDraw unless this flag is cleared, so without it the grid would never
        // be painted.
        setWillNotDraw(false);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        mListener = listener;
    }

    /**
     * 设置答案，"-1" 表示还没有手势（设置模式）
     */
    public void setAnswer(String answer) {
        mAnswer = answer == null ? NO_ANSWER : answer;
    }

    /**
     * 设置剩余可尝试次数
     */
    public void setUnMatchExceedBoundary(int boundary) {
        mTryTimes = boundary;
    }

    /**
     * 把当前画出的手势设为答案并返回它
     */
    public String resetGesture() {
        // Uses the points still held from the last gesture, so it must be called before reset() or
        // the next touch clears them. With nothing selected, the answer becomes an empty string.
        mAnswer = chooseString();
        return mAnswer;
    }

    /**
     * 清除选中的点和结果显示
     */
    public void reset() {
        mChoose.clear();
        mFinished = false;
        mWrong = false;
        mMoveX = -1;
        mMoveY = -1;
        invalidate();
    }

    private String chooseString() {
        StringBuilder sb = new StringBuilder();
        // Point ids are single digits, so joining them without separators stays unambiguous; for
        // example, [1, 2, 3, 6, 9] becomes "12369".
        for (int id : mChoose) {
            sb.append(id);
        }
        return sb.toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 900 x 1200 view, the grid square is 900 px, each cell is 300 px, the grid starts
        // 150 px from the top and circles have radius 75. Point 5 (i = 4) is therefore centred at
        // (450, 600).
        float size = Math.min(w, h);
        float cell = size / 3;
        float left = (w - size) / 2;
        float top = (h - size) / 2;
        mRadius = cell / 4;
        for (int i = 0; i < 9; i++) {
            mCenterX[i] = left + cell * (i % 3) + cell / 2;
            mCenterY[i] = top + cell * (i / 3) + cell / 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 正方形
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // A zero side would make the view vanish, so the larger side is used instead; for example,
        // 900 x 0 becomes 900 x 900.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press clears the previous result before picking the first point, which
                // is why a shown result lasts until the next press.
                reset();
                selectAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is finished, moves no longer add points until the next press
                // resets the state.
                if (mFinished) {
                    break;
                }
                selectAt(x, y);
                mMoveX = x;
                mMoveY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mFinished) {
                    finishGesture();
                }
                break;
        }
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving here.
        return true;
    }

    private void selectAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - mCenterX[i];
            float dy = y - mCenterY[i];
            // The hit area is a circle of 1.5 radii: the squared distance is compared against r² ×
            // 2.25, which avoids a square root. With radius 75, a touch up to 112.5 px from a
            // centre counts.
            if (dx * dx + dy * dy <= mRadius * mRadius * 2.25f) {
                int id = i + 1;
                // A point already in the path is never added twice; passing over it again leaves
                // the list unchanged.
                if (!mChoose.contains(id)) {
                    mChoose.add(id);
                    if (mListener != null) {
                        mListener.onBlockSelected(id);
                    }
                    invalidate();
                }
                // Stops at the first circle hit. Hit areas cannot overlap, since 1.5 radii is less
                // than half the 4-radius cell.
                return;
            }
        }
    }

    private void finishGesture() {
        mFinished = true;
        mMoveX = -1;
        mMoveY = -1;
        // A tap or drag that touched no circle is not a gesture: nothing is reported, no attempt
        // is used and the view stays ready for another try.
        if (mChoose.isEmpty()) {
            mFinished = false;
            invalidate();
            return;
        }
        boolean hasAnswer = !NO_ANSWER.equals(mAnswer);
        // Too few points counts as wrong even in setup mode, but uses an attempt only when an
        // answer exists. For example, with 5 tries left, a 3-point gesture reports 4.
        if (mChoose.size() < MIN_COUNT) {
            mWrong = true;
            if (hasAnswer) {
                mTryTimes--;
            }
            invalidate();
            if (mListener != null) {
                mListener.onUnderGesture(mTryTimes);
            }
            return;
        }
        // Without an answer, every gesture of 4 or more points matches, which is how a new pattern
        // is first accepted. Otherwise the strings must be equal, so "12369" against the answer
        // "12365" fails and uses one try.
        boolean matched = !hasAnswer || mAnswer.equals(chooseString());
        mWrong = !matched;
        if (!matched) {
            mTryTimes--;
        }
        invalidate();
        if (mListener != null) {
            mListener.onGestureEvent(matched);
            if (!matched) {
                mListener.onUnmatchedExceedBoundary(mTryTimes);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = mWrong ? COLOR_WRONG : COLOR_SELECTED;
        // 连线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRadius / 6);
        mPaint.setColor(activeColor);
        for (int i = 1; i < mChoose.size(); i++) {
            int a = mChoose.get(i - 1) - 1;
            int b = mChoose.get(i) - 1;
            canvas.drawLine(mCenterX[a], mCenterY[a], mCenterX[b], mCenterY[b], mPaint);
        }
        // The line to the finger is drawn only while dragging; finishGesture clears the position
        // so the line disappears on release.
        if (!mChoose.isEmpty() && mMoveX >= 0 && !mFinished) {
            int last = mChoose.get(mChoose.size() - 1) - 1;
            canvas.drawLine(mCenterX[last], mCenterY[last], mMoveX, mMoveY, mPaint);
        }
        // 点
        for (int i = 0; i < 9; i++) {
            boolean selected = mChoose.contains(i + 1);
            mPaint.setStyle(Paint.Style.STROKE);
            // Each circle is an outline of width r/10, and a selected one also gets a filled dot
            // of radius r/3 in the active colour.
            mPaint.setStrokeWidth(mRadius / 10);
            mPaint.setColor(selected ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mPaint);
            if (selected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius / 3, mPaint);
            }
        }
    }
}
