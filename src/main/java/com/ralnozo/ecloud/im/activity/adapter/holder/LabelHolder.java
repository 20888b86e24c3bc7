/*
 * Keeps a label row view and finds its tip TextView on the first getDeptTip call, then reuses that
 * cached reference.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class LabelHolder {
    private TextView tvTip;
    private View view;

    public LabelHolder(View view) {
        this.view = view;
    }

    public TextView getDeptTip() {
        if (tvTip == null) {
            tvTip = (TextView) view.findViewById(R.id.iv_dept_tip);
        }
        return tvTip;
    }
}
