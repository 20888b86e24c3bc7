/*
 * Binds a list of VideoInfoItem models to rows that show a video thumbnail and a checkbox.
 * Thumbnails are extracted from each file with MediaMetadataRetriever and cached by file path
 * behind SoftReferences, so the garbage collector may drop them, and getView then extracts them
 * again. Ticking a checkbox writes the selection into the model, dims the thumbnail and notifies
 * the ImageSelectListener if one is set. destory recycles every cached bitmap still held.
 */
package com.ralnozo.ecloud.im.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class VideoFolderListAdapter extends BaseAdapter {

	private List<VideoInfoItem> listData;
	private LayoutInflater inflater;
	private ImageSelectListener imageSelectListener;
	
	private HashMap<String, SoftReference<Bitmap>> imageCache 
		= new HashMap<String, SoftReference<Bitmap>>();

	public VideoFolderListAdapter(Context context, List<VideoInfoItem> listData,
			View mPreiewBar) {
		this.listData = listData;
		inflater = LayoutInflater.from(context);
	}

	public void setImageSelectListener(ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Rows still showing a cached bitmap cannot draw it after this runs, so call it only once the
	 * list is no longer shown.
	 */
	public void destory(){
		for(SoftReference<Bitmap> softReference : imageCache.values()){
			Bitmap bitmap = softReference.get();
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final VideoInfoItem model = listData.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.video_info_list_item, null);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.folder_list_item_img);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.folder_list_item_check);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// A cache miss and a cleared reference both lead to a fresh extraction. A failed
		// extraction is not cached, so it is retried on every bind.
		Bitmap bitmap = null;
		if (this.imageCache.containsKey(model.getFilePath())) {
			SoftReference<Bitmap> softReference = this.imageCache.get(model.getFilePath());
			bitmap = softReference.get();
		}
		if (bitmap == null) {
			bitmap = getFirstFrame(model.getFilePath());
			if(bitmap!=null){
				this.imageCache.put(model.getFilePath(), new SoftReference<Bitmap>(bitmap));
			}			
		}
		if(bitmap!=null){
			holder.imageView.setImageBitmap(bitmap);
		}else{
			// Clearing the image stops a reused row from showing the previous item's thumbnail.
			holder.imageView.setImageBitmap(null);
		}
		
		holder.checkBox.setChecked(model.isSelected());
		if (model.isSelected()) {
			// MULTIPLY by 0xFF888888 scales each colour channel by 0x88/0xFF, so white 255 becomes
			// 136.
			holder.imageView.setColorFilter(0xFF888888,
					PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.clearColorFilter();
		}

		final ImageView img = holder.imageView;
		final int pos = position;
		final CheckBox checkBox = holder.checkBox;
		// The listener is replaced on every bind, so the captured model and position belong to the
		// item now shown in this possibly reused row.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the checkbox has already toggled itself, so its new
				// state is what goes into the model.
				boolean isCheck = checkBox.isChecked();
				model.setSelected(isCheck);
				if (isCheck) {
					img.setColorFilter(0xFF888888,
							PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}

				checkBox.setChecked(model.isSelected());
				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(model.isSelected(), pos,
							checkBox);
				}
			}
		});

		return convertView;
	}
	
	private Bitmap getFirstFrame(String videoPath){
		Bitmap bitmap = null;
		File file = new File(videoPath);
        // A missing file returns null before a retriever is created.
        if(!file.exists()){
            return null;
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // With no time argument the retriever picks a representative frame. A bad source
            // throws a RuntimeException and yields null.
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException e) {
            bitmap = null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }
		return bitmap;
	}
	
    /**
     * Called after the model and the dimming are updated, with the position captured when the row
     * was last bound.
     */
    public interface ImageSelectListener {
    	/**
		 * 监听选中图片
		 * 
		 * @param isSelect
		 *            选中 或者未选中
		 * @param position
		 *            列表项的position
		 * @param checkBox
		 *            列表项中的CheckBox
		 */
		public void onImageSelect(boolean isSelect, int position,
				CheckBox checkBox);
	}

}
