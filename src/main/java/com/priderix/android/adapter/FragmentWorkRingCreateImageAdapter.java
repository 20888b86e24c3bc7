/*
 * Grid adapter over the caller's bitmap list plus a trailing add cell shown while fewer than nine
 * images are selected. Cells are fixed 80 dp squares.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priderix.android.R;

import java.util.List;

/**
 * 发布工作圈时已选的图片，末尾一格为“添加图片”（满 9 张时不显示）
 */
public class FragmentWorkRingCreateImageAdapter extends BaseAdapter {

    private static final int MAX_NUM = 9;

    private Context mContext;
    private List<Bitmap> mList;

    public FragmentWorkRingCreateImageAdapter(Context context, List<Bitmap> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Four images give 5 cells, the last being the add cell; nine give 9 cells with no add
        // cell.
        return mList.size() < MAX_NUM ? mList.size() + 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so null is returned for it.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_work_ring_image_item, null);
            holder.iv_gride = (ImageView) convertView.findViewById(R.id.iv_gride_work_ring);
            // Fixed 80 dp square, converted with dip2px so it matches on every density.
            holder.iv_gride.setLayoutParams(new LinearLayout.LayoutParams(dip2px(mContext, 80), dip2px(mContext, 80)));
            holder.iv_gride.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions past the list draw the add icon instead of a bitmap.
        if (position < mList.size()) {
            holder.iv_gride.setImageBitmap(mList.get(position));
        } else {
            holder.iv_gride.setImageResource(R.drawable.work_ring_add_image);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_gride;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 80 dp at density 2.75 is 220.5, giving 220.
        return (int) (dpValue * scale + 0.5f);
    }
}
