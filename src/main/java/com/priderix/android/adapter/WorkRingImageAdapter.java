/*
 * Shows a post's thumbnail images in a grid. A lone image is sized from its stored width and
 * height, with large ones scaled to a width of 250. When there are two or more images, each gets
 * an 80 square. All sizes pass through dip2px. The image URL is built from BASE_URL_MY and
 * small_file_path, and the file name read back from that URL names its cache file for
 * ImageUtils.loadImage2.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.WorkRingImageEntity;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;

import java.util.ArrayList;

public class WorkRingImageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<WorkRingImageEntity> mList;

    /**
     * Scratch values for the single-image size. Because they are fields, they keep the last
     * computed size between getView calls.
     */
    private int width;
    private int height;

    public WorkRingImageAdapter(Context context, ArrayList<WorkRingImageEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_work_ring_image_item, null);
            holder.iv_gride = (ImageView) convertView.findViewById(R.id.iv_gride_work_ring);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets to a placeholder so a recycled view does not keep showing a previous image.
        holder.iv_gride.setImageResource(R.drawable.egt);

        String path = GlobalPamas.BASE_URL_MY + "mobile/show/image?image=" + mList.get(position).small_file_path;
        holder.iv_gride.setTag(path);
        // 设定展示图片的宽度
        LinearLayout.LayoutParams param = null;
        if (mList.size() == 1) {

            int maxWidth = 250;

            int picWidth = mList.get(0).getWidth();
            int picHeight = mList.get(0).getHeight();
            // A wide image over 250 keeps its ratio at width 250: 500 by 300 gives 250 by 150, and
            // 600 by 200 gives 250 by 83, since both branches use the same formula. A wide image
            // up to 250 keeps its own size.
            if (picWidth >= picHeight) { //宽图
                if (picWidth > maxWidth) {  //大图
                    width = maxWidth;
                    if (picWidth >= picHeight * 2) { //极宽
                        height = (maxWidth * picHeight / picWidth);
                    } else { //普通宽图
                        height = maxWidth * picHeight / picWidth;
                    }
                } else if (picWidth == 0) { // no size metadata
                    // Only a 0 by 0 image reaches this fallback. A zero width with a positive
                    // height takes the tall branch below and keeps width 0.
                    width = 80;
                    height = 80;
                } else { //小图
                    width = picWidth;
                    height = picHeight;
                }
            } else {
                // A tall image over 250 wide is scaled to width 250, so 300 by 800 gives 250 by
                // 666. A narrower tall image keeps its own size, with no cap on height.
                if (picWidth > maxWidth) {
                    if (picHeight >= picWidth * 2) {
                        width = maxWidth;
                        height = (maxWidth * picHeight / picWidth);
                    } else {
                        width = maxWidth;
                        height = maxWidth * picHeight / picWidth;
                    }
                } else {
                    width = picWidth;
                    height = picHeight;
                }
            }
            param = new LinearLayout.LayoutParams(dip2px(mContext, width), dip2px(mContext, height));
            holder.iv_gride.setLayoutParams(param);
        } else {
            param = new LinearLayout.LayoutParams(dip2px(mContext, 80), dip2px(mContext, 80));
            holder.iv_gride.setLayoutParams(param);
        }

        holder.iv_gride.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reads the image parameter back out of the URL to name the cache file under
        // WORK_RING_CACHE_STORE_PATH.
        String fileName = Uri.parse(path).getQueryParameter("image");
        String absSaveName = Constants.WORK_RING_CACHE_STORE_PATH + fileName;
        int default_icon = R.drawable.cir;
        // The loading placeholder follows a lone image's shape: a wider image uses hor and a
        // taller one uses ver. Square images and grids of several images use cir.
        if (mList.size() == 1) {
            if (mList.get(0).getWidth() > mList.get(0).getHeight()) {
                default_icon = R.drawable.hor;
            } else if (mList.get(0).getWidth() < mList.get(0).getHeight()) {
                default_icon = R.drawable.ver;
            }
        } else {
            default_icon = R.drawable.cir;
        }

        ImageUtils.loadImage2(path, holder.iv_gride, absSaveName, default_icon);

        return convertView;
    }


    class ViewHolder {

        ImageView iv_gride;
    }

    /**
     * 根据手机的分辨率从 dp 单位 转成为 px
     */
    public int dip2px(Context context, float dpValue) {
        // Converts dp to pixels, rounding to nearest. For example, 250 at density 1.5 gives 375.5,
        // which truncates to 375.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
