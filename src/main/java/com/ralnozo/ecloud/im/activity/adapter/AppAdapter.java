/*
 * RecyclerView adapter that shows an icon and a name for each AppModel. The constructor removes
 * entries whose appid is null. Each row's click is passed to an optional listener together with
 * that row's position.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.AppModel;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {
    private Context mContext;
    private List<AppModel> mApps;
    private OnItemClickListener mListener;
    private SparseIntArray mProgress;

    public AppAdapter(Context context, List<AppModel> apps) {
        super();
        this.mContext = context;
        this.mApps = apps;
        this.mProgress = new SparseIntArray();

        // Entries are removed from the caller's own list, not a copy. i-- rechecks the slot that
        // the next element shifts into. For example, [A, null, null, B] is checked at 0, 1, 1 and
        // then 1 again, leaving [A, B].
        if(mApps.size()>0) {
            for (int i = 0; i < mApps.size(); i++) {
                if (mApps.get(i).getAppid() == null) {
                    mApps.remove(i);
                    i--;
                }
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The list is swapped without filtering out null appids and without notifying the adapter, so
     * the caller must call notifyDataSetChanged.
     */
    public void setApps(List<AppModel> apps) {
        this.mApps = apps;
    }

    public void updateAppProgress(int appId, int progress){
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, final int position) {
        final AppModel app = mApps.get(position);
        // Concatenating with "" turns a null appName into the text "null" instead of throwing.
        holder.tv.setText(app.appName+"");

        // A null or empty logo URL loads report_image directly; a URL that fails to load falls
        // back to the same drawable through error().
        if (!TextUtils.isEmpty(app.getAppLogoUrl())) {
            Glide.with(mContext).load(app.getAppLogoUrl()).error(R.drawable.report_image)
                    .into(holder.iv);
        } else {
            Glide.with(mContext).load(R.drawable.report_image).into(holder.iv);
        }

        // The listener is read at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are rebound; the position is the one captured at binding.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppHolder holder = new AppHolder(LayoutInflater.from(mContext).inflate(R.layout.im_app_item, parent ,false));
        return holder;
    }


    /**
     * Caches the icon and name views of one im_app_item row.
     */
    class AppHolder extends RecyclerView.ViewHolder{
        ImageView iv;
        TextView tv;
        public AppHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.app_img);
            tv = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
