// Stand-in for transferee's Transferee: a full-screen image viewer (swipeable pages) that shows the
// configured images through the configured ImageLoader.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hitomi.tilibrary.loader.ImageLoader;

public class Transferee {

    private final Context context;
    private TransferConfig config;
    private Dialog dialog;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config == null || config.sourceImageList == null || config.sourceImageList.isEmpty()
                || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.indexIndicator != null) {
            config.indexIndicator.attach(root);
        }
        final Pages pages = new Pages(config, dialog);
        pager.setAdapter(pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.select(position);
            }
        });
        int start = Math.max(0, Math.min(config.nowThumbnailIndex, config.sourceImageList.size() - 1));
        pages.select(start);
        pager.setCurrentItem(start, false);
        dialog.setContentView(root);
        root.setAlpha(0f);
        dialog.show();
        // This stub only fades the viewer in over duration. The Transferee library instead zooms
        // each image out of its thumbnail's place in the list.
        root.animate().alpha(1f).setDuration(Math.max(0, config.duration));
    }

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int pos);
    }

    /** One page per image: shows the thumbnail at once and the full image when loaded. */
    private class Pages extends PagerAdapter {

        private final TransferConfig config;
        private final Dialog dialog;
        private final SparseArray<ImageView> views = new SparseArray<ImageView>();
        private final SparseBooleanArray loaded = new SparseBooleanArray();
        private int current;

        Pages(TransferConfig config, Dialog dialog) {
            this.config = config;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return config.sourceImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout page = new FrameLayout(container.getContext());
            final ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageDrawable(thumbnail(position));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the viewer at once. The Transferee library instead animates the image
                    // back into its thumbnail before it closes.
                    dialog.dismiss();
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (config.longClickListener != null) {
                        config.longClickListener.onLongClick(iv, position);
                    }
                    return true;
                }
            });
            page.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(page);
            views.put(position, iv);
            loaded.delete(position);
            if (!config.justLoadHitImage || position == current) {
                load(position);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            views.remove(position);
            loaded.delete(position);
            if (config.progressIndicator != null) {
                config.progressIndicator.hide(position);
            }
        }

        void select(int position) {
            current = position;
            if (config.indexIndicator != null) {
                config.indexIndicator.onChange(position, getCount());
            }
            if (views.get(position) != null && !loaded.get(position)) {
                load(position);
            }
        }

        private void load(final int position) {
            final ImageView iv = views.get(position);
            if (iv == null || config.imageLoader == null) {
                return;
            }
            loaded.put(position, true);
            if (config.progressIndicator != null) {
                config.progressIndicator.attach(position, (FrameLayout) iv.getParent());
            }
            Drawable placeholder = iv.getDrawable() != null ? iv.getDrawable() : new ColorDrawable(Color.TRANSPARENT);
            config.imageLoader.showImage(config.sourceImageList.get(position), iv, placeholder,
                    new ImageLoader.SourceCallback() {
                        @Override
                        public void onDelivered(final int status) {
                            iv.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status != ImageLoader.STATUS_DISPLAY_SUCCESS && config.errorPlaceHolder != 0) {
                                        iv.setImageResource(config.errorPlaceHolder);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            iv.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (config.progressIndicator != null && views.get(position) == iv) {
                                        config.progressIndicator.hide(position);
                                    }
                                }
                            });
                        }
                    });
        }

        /** The tapped grid's picture if on screen, else the loader's cached thumbnail, else the miss placeholder. */
        private Drawable thumbnail(int position) {
            Drawable d = null;
            AbsListView lv = config.listView;
            if (lv != null && config.imageId != 0) {
                View item = lv.getChildAt(position - lv.getFirstVisiblePosition());
                View img = item == null ? null : item.findViewById(config.imageId);
                if (img instanceof ImageView && ((ImageView) img).getDrawable() != null) {
                    Drawable.ConstantState state = ((ImageView) img).getDrawable().getConstantState();
                    d = state != null ? state.newDrawable() : null;
                }
            }
            if (d == null && config.imageLoader != null && config.thumbnailImageList != null
                    && position < config.thumbnailImageList.size()) {
                String uri = config.thumbnailImageList.get(position);
                if (config.imageLoader.isLoaded(uri)) {
                    d = config.imageLoader.loadImageSync(uri);
                }
            }
            if (d == null && config.missPlaceHolder != 0) {
                d = ContextCompat.getDrawable(context, config.missPlaceHolder);
            }
            return d;
        }
    }
}
