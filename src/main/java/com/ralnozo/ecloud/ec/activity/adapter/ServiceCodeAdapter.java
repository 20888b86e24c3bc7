/*
 * Rows for a list of service accounts. Each row shows an icon loaded through ImageLoader, or a
 * built-in icon when the account has no image path, together with the title and description.
 */
package com.ralnozo.ecloud.ec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.model.Platform;

import java.util.List;

/**
 * 服务号列表：图标、名称和简介。适配器直接使用调用者的 list。
 */
public class ServiceCodeAdapter extends ArrayAdapter<Platform> {
	/**
	 * Failed loads show the default icon, and loaded icons are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.service_default_ico)
			.showImageOnFail(R.drawable.service_default_ico)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * listView: the list the rows are shown in; the rows need nothing from it.
	 */
	public ServiceCodeAdapter(Context context, List<Platform> platforms, ListView listView) {
		// Resource 0 is never inflated by ArrayAdapter here, because getView inflates its own
		// layout.
		super(context, 0, platforms);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_code_item, parent, false);
		}
		Platform platform = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.service_code_item_img);
		// 与 ServiceCodeInfo 相同：没有图片时服务号 1387201386 用自己的图标，其余用默认图标
		if (TextUtils.isEmpty(platform.getImgpath())) {
			// Cancels any load still bound to this recycled view, so it cannot later overwrite the
			// built-in icon.
			ImageLoader.getInstance().cancelDisplayTask(icon);
			icon.setImageResource(platform.getPid() == 1387201386 ? R.drawable.csair_hot_icon : R.drawable.service_default_ico);
		} else {
			// An icon from a network URL or a local file path is loaded through the shared
			// ImageLoader.
			ImageLoader.getInstance().displayImage(platform.getImgpath(), icon, options);
		}
		((TextView) convertView.findViewById(R.id.service_code_item_text)).setText(platform.getTitle());
		((TextView) convertView.findViewById(R.id.service_code_item_introduce)).setText(platform.getDesc());
		return convertView;
	}
}
