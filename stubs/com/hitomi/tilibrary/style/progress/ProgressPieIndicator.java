// Stand-in for transferee's ProgressPieIndicator: a loading spinner per viewer page
// (the loader reports no percentages, so it is indeterminate).
package com.hitomi.tilibrary.style.progress;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressPieIndicator {

    private final SparseArray<ProgressBar> bars = new SparseArray<ProgressBar>();

    public void attach(int position, FrameLayout parent) {
        ProgressBar bar = new ProgressBar(parent.getContext());
        bar.setIndeterminate(true);
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bars.put(position, bar);
    }

    public void hide(int position) {
        ProgressBar bar = bars.get(position);
        if (bar != null) {
            bars.remove(position);
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
        }
    }
}
