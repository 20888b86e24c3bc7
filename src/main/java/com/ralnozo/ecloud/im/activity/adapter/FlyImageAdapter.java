/*
 * Drives a grid of picked images plus add and delete controls. Each ImageModel's item type selects
 * what the cell shows. The flag set through setDeleteStatus hides the delete control and shows the
 * delete item on image cells. Image cells get a 120x120 thumbnail read from the model's path and
 * cached per path as a soft reference. destory recycles and clears that cache.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.holder.FlyImageItemHolder;
import com.ralnozo.ecloud.model.ImageModel;
import com.ralnozo.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class FlyImageAdapter extends ArrayAdapter<ImageModel> {
	private LayoutInflater mInflater; 
	public FlyImageAdapter(Context context,List<ImageModel> objects) {
		super(context,0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Setting the flag does not redraw any cell. The caller has to trigger a refresh, such as
	 * notifyDataSetChanged, for the change to appear.
	 */
	private boolean isDeleteStatus = false;
	public void setDeleteStatus(boolean isDeleteStatus) {
		this.isDeleteStatus = isDeleteStatus;
	}
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Recycles every live cached bitmap and empties the cache. Call it only when cells no longer
	 * draw these bitmaps.
	 */
	public void destory(){
		for(SoftReference<Bitmap> softReference : imageCache.values()){
			Bitmap bitmap = softReference.get();
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlyImageItemHolder holder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.fly_image_item, null);
			holder = new FlyImageItemHolder(convertView);
			
			convertView.setTag(holder);
		}else{
			holder = (FlyImageItemHolder) convertView.getTag();
		}
		ImageModel model = getItem(position);
		// item types: 1 = add button, 2 = delete button, 3 = hidden placeholder, otherwise an image
		if (model.getItemtype()==1){
			holder.getDeleteItem().setVisibility(View.GONE);
			holder.getIamgeItem().setImageResource(R.drawable.im_member_add_button_selector);
			holder.getIamgeItem().setVisibility(View.VISIBLE);
		} else if (model.getItemtype()==2){
			holder.getDeleteItem().setVisibility(View.GONE);
			// In delete mode the delete-button cell is hidden, since the mode is already active.
			if(isDeleteStatus){
				holder.getIamgeItem().setVisibility(View.GONE);
			}else{
				holder.getIamgeItem().setVisibility(View.VISIBLE);
			}
			holder.getIamgeItem().setImageResource(R.drawable.im_member_del_button_selector);

		}else if (model.getItemtype()==3){
			holder.getDeleteItem().setVisibility(View.GONE);
			holder.getIamgeItem().setVisibility(View.GONE);
		}else{
			// Image cells show their delete item only in delete mode. The image view itself ends
			// up visible in both modes.
			if(isDeleteStatus){
				holder.getDeleteItem().setVisibility(View.VISIBLE);
				holder.getIamgeItem().setVisibility(View.GONE);
			}else{
				holder.getDeleteItem().setVisibility(View.GONE);
			}
			holder.getIamgeItem().setVisibility(View.VISIBLE);
			showImage(holder.getIamgeItem(),model);
		}
		
		return convertView;
	}
	/**
	 * Checks the cache first and decodes at 120x120 only when the soft reference is missing or
	 * cleared. An unreadable file leaves the view's current image unchanged.
	 */
	private void showImage(ImageView imageView,ImageModel model){
		Bitmap bitmap = null;
		if(imageCache.containsKey(model.getPath())){
			SoftReference<Bitmap> softReference = imageCache.get(model.getPath());
			bitmap = softReference.get();
		}
		if(bitmap==null){
			bitmap = FileHelper.readImageFile(model.getPath(), 120, 120);
			if(bitmap!=null){
				imageCache.put(model.getPath(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
		}
	}
}
