/*
 * Feeds a fixed number of identical cells to a RecyclerView. Each cell is a water_marker_unit
 * layout whose text view shows the same info string. The count and the text are set once in the
 * constructor and never change, so a new adapter is needed to alter them.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class WaterMarkerAdapter extends RecyclerView.Adapter<WaterMarkerAdapter.WaterMarkerHolder> {
    private Context mContext;
    private int count;
    private String info;
    public WaterMarkerAdapter(Context context,String inf,int cnt){
        mContext = context;
        this.count = cnt;
        this.info =inf;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(WaterMarkerHolder waterMarkerHolder, int i) {
        // The position is ignored, so every cell gets the same text.
        waterMarkerHolder.info.setText(info);
    }

    @Override
    public WaterMarkerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WaterMarkerHolder(LayoutInflater.from(mContext).inflate(R.layout.water_marker_unit, viewGroup, false));
    }
    static class WaterMarkerHolder extends RecyclerView.ViewHolder {

        TextView info;

        public WaterMarkerHolder(View itemView) {
            super(itemView);
            info = (TextView) itemView.findViewById(R.id.water_marker);
        }
    }
}
