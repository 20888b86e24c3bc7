package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;

/**
 * Caches the views of one cell of the upload image grid: the image (or add/delete button) and
 * the delete mark shown in delete mode.
 */
public class FlyImageItemHolder {
	private View view;
	private ImageView imageItem;
	private ImageView deleteItem;

	public FlyImageItemHolder(View view) {
		this.view = view;
	}

	public ImageView getIamgeItem() {
		if (imageItem == null) {
			imageItem = (ImageView) view.findViewById(R.id.upload_image_item);
		}
		return imageItem;
	}

	public ImageView getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = (ImageView) view.findViewById(R.id.delete_image_item);
		}
		return deleteItem;
	}
}
