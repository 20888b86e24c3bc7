/*
 * Holds the sender, send-time and title TextViews of one broadcast row, so BroadcastAdapter can
 * rebind a recycled view without looking them up again.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class BroadcastHolder {
    public final TextView sendUser;
    public final TextView sendTime;
    public final TextView title;

    public BroadcastHolder(View view) {
        sendUser = (TextView) view.findViewById(R.id.tv_sender);
        sendTime = (TextView) view.findViewById(R.id.tv_sendtime);
        title = (TextView) view.findViewById(R.id.tv_title);
    }
    
}
