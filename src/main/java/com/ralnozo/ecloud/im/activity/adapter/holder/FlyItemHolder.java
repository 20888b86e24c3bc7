package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * Caches the child views of one upload record row. Each getter looks its view up on first call
 * and reuses it after that.
 */
public class FlyItemHolder {
	private View view;
	private LinearLayout flyItem;
	private ImageView titleIconItem;
	private TextView titleItem;
	private TextView statusItem;
	private TextView timeItem;
	private LinearLayout imageItem;

	public FlyItemHolder(View view) {
		this.view = view;
	}

	/**
	 * The block whose background shows the record's state.
	 */
	public LinearLayout getFlyItem() {
		if (flyItem == null) {
			flyItem = (LinearLayout) view.findViewById(R.id.fly_item_layout);
		}
		return flyItem;
	}

	public ImageView getTitleIconItem() {
		if (titleIconItem == null) {
			titleIconItem = (ImageView) view.findViewById(R.id.title_icon_item);
		}
		return titleIconItem;
	}

	public TextView getTitleItem() {
		if (titleItem == null) {
			titleItem = (TextView) view.findViewById(R.id.title_item);
		}
		return titleItem;
	}

	public TextView getStatusItem() {
		if (statusItem == null) {
			statusItem = (TextView) view.findViewById(R.id.status_item);
		}
		return statusItem;
	}

	public TextView getTimeItem() {
		if (timeItem == null) {
			timeItem = (TextView) view.findViewById(R.id.time_item);
		}
		return timeItem;
	}

	/**
	 * The row that receives one thumbnail view per image.
	 */
	public LinearLayout getImageItem() {
		if (imageItem == null) {
			imageItem = (LinearLayout) view.findViewById(R.id.image_item);
		}
		return imageItem;
	}
}
