/*
 * Finds all eight child views of a notice-detail row once, in the constructor, and exposes them as
 * final public fields. Callers bind data straight to these fields with no later findViewById
 * calls.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class NoticeDetailListHolder {
    public final TextView tvChatTime;
    public final TextView tvSendName;
    public final TextView tvSendTime;
    public final TextView tvSubject;
    public final TextView tvContent;
    public final TextView TVtitle;
    public final RelativeLayout get_detail_rel;
    public final LinearLayout notice_detail_lyout;

    /**
     * Every lookup runs eagerly here. A view missing from the inflated layout leaves its field
     * null for the holder's whole life, because final fields cannot be reassigned.
     */
    public NoticeDetailListHolder(View view) {
        tvChatTime = (TextView) view.findViewById(R.id.tvChatTime);
        tvSendName = (TextView) view.findViewById(R.id.tvSendName);
        tvSendTime = (TextView) view.findViewById(R.id.tvSendTime);
        tvSubject = (TextView) view.findViewById(R.id.tvSubject);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        get_detail_rel = (RelativeLayout) view.findViewById(R.id.get_detail_rel);
        notice_detail_lyout = (LinearLayout) view.findViewById(R.id.notice_detail_lyout);
    }
}
