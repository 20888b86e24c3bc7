/*
 * A TextView drawn tilted 45 degrees counter-clockwise, with its box enlarged to make room for the
 * tilted text.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class  WaterMarkerTextView extends TextView {
    public WaterMarkerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterMarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkerTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec,int heightSpec){
        super.onMeasure(widthSpec,heightSpec);
        // The width becomes w+h and the height 0.7 of that. For example, a 100 by 40 measure
        // becomes 140 by 98.
        setMeasuredDimension((getMeasuredWidth()+getMeasuredHeight())*1,(int)((getMeasuredWidth()+getMeasuredHeight())*0.7));
    }
    @Override
    protected void onDraw(Canvas canvas){
        // The rotation pivots at four sevenths of the width and one seventh of the height. It must
        // come before super.onDraw for the text to be drawn rotated.
        canvas.rotate(-45,getMeasuredWidth()*4/7,getMeasuredHeight()/7);
        super.onDraw(canvas);
    }
}
