/*
 * Wraps PopupWindow so that a builder inflates the layout, sizes the window and hands the inflated
 * view to a ViewInterface for wiring up clicks. Showing through showAsDropDown or showAtLocation
 * sets the host Activity window's alpha to the builder's level, and dismiss sets it back to 1.0.
 * When the context is not an Activity, no dimming happens.
 */
package com.priderix.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用 PopupWindow：由 Builder 按布局创建，ViewInterface 拿到内容视图设置点击；
 * 显示时把所在 Activity 的窗口调暗到 setBackGroundLevel 的透明度，关闭时恢复。
 */
public class CommonPopupWindow extends PopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private final Context mContext;
    private final float mBackGroundLevel;

    private CommonPopupWindow(Builder builder, View contentView) {
        super(contentView, builder.width, builder.height);
        mContext = builder.context;
        mBackGroundLevel = builder.backGroundLevel;
        // A fully transparent background is set, because PopupWindow needs a background drawable
        // for outside touches to dismiss it on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(builder.outsideTouchable);
        // Focusability follows the same flag. A popup that closes on outside touches also takes
        // key input such as back; with false, both are off.
        setFocusable(builder.outsideTouchable);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowAlpha(mBackGroundLevel);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(mBackGroundLevel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores full opacity whenever dismiss runs, after the window has closed.
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            // Changing the Activity window's alpha through its layout params fades the whole
            // screen behind the popup; for example, 0.5 makes it half transparent.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        }
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Defaults to 1.0, so the screen is not dimmed unless setBackGroundLevel is called.
         */
        private float backGroundLevel = 1.0f;
        private boolean outsideTouchable = true;
        private ViewInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * 显示时背景窗口的透明度，1.0 为不变暗
         */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            // setView must be called first. The layout is inflated without a parent, so its root
            // layout params are dropped, and the window size comes only from setWidthAndHeight,
            // which defaults to wrap content.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            CommonPopupWindow popupWindow = new CommonPopupWindow(this, view);
            // The listener runs after the window exists but before it is shown. It receives the
            // layout id so that one callback can tell several layouts apart.
            if (listener != null) {
                listener.getChildView(view, layoutResId);
            }
            return popupWindow;
        }
    }
}
