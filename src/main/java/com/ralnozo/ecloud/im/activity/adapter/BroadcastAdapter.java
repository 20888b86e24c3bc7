/*
 * ArrayAdapter that lists Broadcast items with title, sender and send time. Rows are recycled:
 * each view keeps its BroadcastHolder in its tag, so views are looked up only once per row.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.Broadcast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BroadcastAdapter extends ArrayAdapter<Broadcast> {

    private LayoutInflater mInflater;

    private SimpleDateFormat sdf;

    public BroadcastAdapter(Context context, List<Broadcast> objects) {
        super(context, 0, objects);
        // The pattern produces full date and seconds, in the default time zone and locale.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BroadcastHolder holder;
        if (convertView == null) {
            // Inflating with a null parent creates the row without attaching it; the holder is
            // stored in the view tag for reuse.
            convertView = mInflater.inflate(R.layout.broadcast_item, null);
            holder = new BroadcastHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BroadcastHolder) convertView.getTag();
        }

        Broadcast broadcast = getItem(position);
        holder.title.setText(broadcast.Title);
        holder.sendUser.setText(broadcast.SendUser);
        // SendTime is in seconds; multiplying by 1000L gives milliseconds as a long, so 90 becomes
        // 90000 ms with no int overflow.
        long sendtime = broadcast.SendTime * 1000L;
        holder.sendTime.setText(sdf.format(new Date(sendtime)));

        return convertView;
    }

}
