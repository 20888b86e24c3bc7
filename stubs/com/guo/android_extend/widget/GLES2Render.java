// Stand-in for android_extend's GL renderer (a third-party library): it draws nothing.
package com.guo.android_extend.widget;

import android.graphics.Rect;

public class GLES2Render {

    public void setViewAngle(boolean mirror, int degree) {
    }

    public void draw_rect(Rect[] rects, int color, int thickness) {
    }
}
