/*
 * Feeds a pager with news items. Each page is inflated from item_pager_news and filled with the
 * item's thumbnail, title, time and description, and tapping its image can open BrowserActivity
 * with the item's url. getView builds or rebinds a page, reading the item at the index that
 * getPosition maps from the pager position. With looping turned on through setInfiniteLoop,
 * getCount reports Integer.MAX_VALUE and getPosition wraps positions by the item count cached in
 * the constructor. The viewback value given at construction decides whether adv_rel is hidden and
 * whether image taps open the browser.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.model.NewsListResultModelNews;
import com.ralnozo.ecloud.utils.ListUtils;

import java.util.ArrayList;

public class RalnoZoNewsAdapter extends RecyclingPagerAdapter {
    /**
     * Set once in the constructor. The value 1 hides adv_rel on every bound page, and only 0 lets
     * an image tap open the browser, so 1 or any other value turns taps off.
     */
    private int viewback = 0;
    private Context context;
    private ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean> newsItems;
    private DisplayImageOptions options;


    private boolean isInfiniteLoop;
    /**
     * Item count read once in the constructor. getPosition divides by it, so it does not follow
     * later changes to newsItems, while getCount reads the list again on each call.
     */
    private int size;
    public OnAddressCheckedListener mOnAddressCheckedListener;

    public interface OnAddressCheckedListener{
        public void setData(int mposition, int position);
    }

    public RalnoZoNewsAdapter(Context context, int viewback, final ArrayList<NewsListResultModelNews.RalnoZoNewsItemResultBean> newsItems) {

        this.context = context;
        this.viewback = viewback;
        this.newsItems = newsItems;
        this.size = ListUtils.getSize(newsItems);
        isInfiniteLoop = false;
        // Shared by every displayImage call. Images are cached in memory and on disk, decoded with
        // the options from getOptions, and kept as RGB_565, which stores two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .cacheInMemory().cacheOnDisc().decodingOptions(getOptions())
                .bitmapConfig(Bitmap.Config.RGB_565).build();// 设置下载的图片是否缓存在SD卡中
    }

    /**
     * A new options object is built on each call. It asks for RGB_565 bitmaps and sets the
     * purgeable and input-shareable flags.
     */
    public BitmapFactory.Options getOptions() {
        // 图片解码参数
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return opt;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(newsItems);
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // Example with size 5: in loop mode position 12 maps to 12 % 5 = 2, and without looping 12
        // is returned unchanged. With size 0 the result is 0 whatever the position.
        if (size > 0)
            return isInfiniteLoop ? position % size : position;
        else
            return 0;
    }

    /**
     * Attaches a click handler to the container and returns the container itself as the page's key
     * object. The handler opens BrowserActivity with an empty title and the url of newsItems at
     * this position as given, with no getPosition mapping.
     */
    @Override
    public Object instantiateItem(View container, final int position) {
        System.out.print("1position========>>>" + position);
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, BrowserActivity.class);
                intent.putExtra("titlename", "");
                intent.putExtra("url",newsItems.get(position).getUrl());
                context.startActivity(intent);
            }
        });
        return container;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        System.out.print("position========>>>" + position);
        ViewHolder holder;

        // A null view means a fresh page: it is inflated and its child views are looked up once
        // into a ViewHolder stored as the tag. A non-null view must be one built here, since its
        // tag is cast back to ViewHolder.
        if (view == null) {
            holder = new ViewHolder();

            view = View.inflate(context, R.layout.item_pager_news, null);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView_news);
            holder.adv_rel = (RelativeLayout) view.findViewById(R.id.adv_rel);

            holder.textView_newsTitle = (TextView) view.findViewById(R.id.textView_newsTitle);
            holder.textView_newsTime = (TextView) view.findViewById(R.id.textView_newsTime);
            holder.textView_newsContent = (TextView) view.findViewById(R.id.textView_newsContent);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (viewback == 1) {
            holder.adv_rel.setVisibility(View.GONE);
        }
        NewsListResultModelNews.RalnoZoNewsItemResultBean teamNewsItem = newsItems.get(getPosition(position));
        final String thumb = teamNewsItem.getThumb();
        final String title = teamNewsItem.getTitle();
        final String desc = teamNewsItem.getDescription();
        final String publish_time = teamNewsItem.getInputtime();
        final String url=teamNewsItem.getUrl();
        // Each field is set only when non-empty; a null or empty value clears the view so a
        // reused page does not keep the previous item's image or text.
        if (thumb != null && !"".equals(thumb)) {
            ImageLoader.getInstance().displayImage(thumb, holder.imageView, options);
        } else {
            // Cancelling first keeps a load still pending for the page's previous item from
            // landing on this reused image view after it is cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        if (title != null && !"".equals(title)) {
            holder.textView_newsTitle.setText(title);
        } else {
            holder.textView_newsTitle.setText("");
        }

        if (desc != null && !"".equals(desc)) {
            holder.textView_newsContent.setText(desc);
        } else {
            holder.textView_newsContent.setText("");
        }
        if (publish_time != null && !"".equals(publish_time)) {
            holder.textView_newsTime.setText(publish_time);
        } else {
            holder.textView_newsTime.setText("");
        }
        // The listener is set again on each bind so that it holds this item's url. A tap does
        // nothing when the url is null or empty, or when viewback is not 0.
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (url != null && !"".equals(url) && viewback==0) {
                    Intent intent=new Intent(context, BrowserActivity.class);
                    intent.putExtra("titlename", "");
                    intent.putExtra("url",url);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Changes what getCount and getPosition report from their next call, and returns this so the
     * call can be chained after the constructor.
     */
    public RalnoZoNewsAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    public void setOnAddressCheckedListener(OnAddressCheckedListener listener) {
        this.mOnAddressCheckedListener = listener;
    }

    private static class ViewHolder {
        private ImageView imageView;
        private TextView textView_newsTitle;
        private TextView textView_newsTime;
        private TextView textView_newsContent;
        private RelativeLayout adv_rel;
    }

}
