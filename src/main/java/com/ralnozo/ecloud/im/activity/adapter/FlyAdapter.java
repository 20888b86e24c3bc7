/*
 * Renders upload records as list rows. getView reuses a row through FlyItemHolder, then sets the
 * status area, a slash-joined title and a strip of thumbnails for the record's images. Thumbnails
 * are read from file at 120x120 and kept in a map of soft references keyed by path, which destory
 * recycles and clears. The status value picks the icon, the background and either a status text or
 * the formatted upload time. Tapping a thumbnail opens ImageViewActivity on that image's file.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.ImageViewActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.holder.FlyItemHolder;
import com.ralnozo.ecloud.model.FlyModel;
import com.ralnozo.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FlyAdapter  extends ArrayAdapter<FlyModel> {  
	private LayoutInflater mInflater; 
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Context context;
	/**
	 * Text colors of the status view, captured from the first inflated row. The uploading state
	 * restores them on a recycled view that a failed row had turned red.
	 */
	private ColorStateList defaultStatusColors;
	/**
	 * Maps a file path to its thumbnail. A cleared soft reference makes showImageView decode the
	 * file again.
	 */
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	public FlyAdapter(Context context,List<FlyModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Recycles every cached bitmap still alive and then empties the cache. Call it only once rows
	 * no longer draw these bitmaps.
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
		FlyItemHolder holder;
		// A new row gets inflated and given a holder. A recycled row already carries its holder as
		// the tag.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.fly_item, null);
			holder = new FlyItemHolder(convertView);
			if(defaultStatusColors==null){
				defaultStatusColors = holder.getStatusItem().getTextColors();
			}
			
			convertView.setTag(holder);
		}else{
			holder = (FlyItemHolder) convertView.getTag();
		}
		FlyModel model = getItem(position);
		
		showStatusView(holder,model);
		
		showTitleText(holder.getTitleItem(),model);
		
		showImageView(holder,model);
		return convertView;
	}
	
	/**
	 * Maps the record's error code to a fixed message. An empty or null code shows the generic
	 * upload-failure text, while a non-empty code not listed here leaves the text empty.
	 */
	private void showErrorMsg(TextView errText,FlyModel model){
		errText.setSingleLine(true);
		String errCode = model.getErrcode();
		String errMessage = "";
		if (!TextUtils.isEmpty(errCode)){
			if(errCode.equals("10001")){
				errMessage = "错误码：10001,MD5不匹配";
			}
			else if (errCode.equals("10002")){
				errMessage = "错误码：10002,文件接收长度大于文件长度"; 
			}
			else if (errCode.equals("10003")){
				errMessage = "错误码：10003,文件接收长度小于文件长度"; 
			}
			else if (errCode.equals("001")){
				errMessage = "错误码：001,单个服务点只能上传1次"; 
			}
			else if (errCode.equals("002")){
				errMessage = "错误码：002,每次上传图片总数超出5张"; 
			}
			else if (errCode.equals("003")){
				errMessage = "错误码：003,校验失败，图片路径无效"; 
			}
			else if (errCode.equals("004")){
				errMessage = "错误码：004,检验失败，图片数量不符"; 
			}
			else if (errCode.equals("005")){
				errMessage = "错误码：005,图片大小不能超过500kb"; 
			}
			else if (errCode.equals("006")){
				errMessage = "错误码：006,图片格式必须为jpg"; 
			}
			else if (errCode.equals("007")){
				errMessage = "错误码：007,校验失败，系统异常";
			}
			else if (errCode.equals("500")){
				errMessage = "500错误,服务器系统异常"; 
			}
		}else{
			errMessage = "上传失败";
		}
		errText.setText(errMessage);
	}
	
	/**
	 * Status 0 shows the uploading icon, a blue background and the uploading string. Status 3
	 * shows the failure icon, a red background and the error message in red. Any other value shows
	 * the plane icon, a gray background and the upload time instead of the status text.
	 */
	private void showStatusView(FlyItemHolder holder ,FlyModel model){
		if(model.getStatus()==0){
			holder.getTitleIconItem().setImageResource(R.drawable.fly_uploading_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_blue);
			holder.getStatusItem().setVisibility(View.VISIBLE);
			holder.getTimeItem().setVisibility(View.GONE);
			holder.getStatusItem().setText(context.getResources().getString(R.string.uploading));
			// Restores the default color, because a failed record shown earlier in this recycled
			// view may have left it red.
			holder.getStatusItem().setTextColor(defaultStatusColors);
		}else if (model.getStatus()==3){
			holder.getTitleIconItem().setImageResource(R.drawable.fly_upload_fail_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_red);
			holder.getStatusItem().setVisibility(View.VISIBLE);
			holder.getTimeItem().setVisibility(View.GONE);
			showErrorMsg(holder.getStatusItem(), model);
			holder.getStatusItem().setTextColor(context.getResources().getColor(R.color.red));
			
		}else{
			holder.getTitleIconItem().setImageResource(R.drawable.fly_plane_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_gray);
			
			holder.getStatusItem().setVisibility(View.GONE);
			holder.getTimeItem().setVisibility(View.VISIBLE);
			// getUploadtime is passed to Date, so it is read as milliseconds since the epoch.
			String uploadTime = sdf.format(new Date(model.getUploadtime()));
			holder.getTimeItem().setText(uploadTime);
		}
		
	}
	
	/**
	 * Joins getDate, getFlyNum, getAirport and getLoginNum with slashes, so values A, B, C and D
	 * give A/B/C/D.
	 */
	private void showTitleText(TextView titleItem,FlyModel model){
		StringBuffer title = new StringBuffer();
		title.append(model.getDate()).append("/");
		title.append(model.getFlyNum()).append("/");
		title.append(model.getAirport()).append("/");
		title.append(model.getLoginNum());
		titleItem.setText(title.toString());
	}
	
	private void showImageView(FlyItemHolder holder,FlyModel model){
		// Clears the thumbnails left from the row's previous record before adding this record's.
		holder.getImageItem().removeAllViews();
		for(int i = 0;i<model.getImages().size();i++){
			final String path = model.getImages().get(i).getDestPath();
			Bitmap bitmap = null;
			// Reuses a cached bitmap if its soft reference survived. Otherwise the file is decoded
			// at 120x120, and only a successful read is cached.
			if(imageCache.containsKey(path)){
				SoftReference<Bitmap> softReference = imageCache.get(path);
				bitmap = softReference.get();
			}
			if(bitmap==null){
				bitmap = FileHelper.readImageFile(path, 120, 120);
				if(bitmap!=null){
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
				}
			}
			// An image whose file cannot be read gets no thumbnail view at all.
			if (bitmap!=null){
				View view = mInflater.inflate(R.layout.fly_image_view_item, null);
				ImageView iv = (ImageView)view.findViewById(R.id.iv_item);
				iv.setImageBitmap(bitmap);
				holder.getImageItem().addView(view);
				// path is final, so the listener opens the same file this thumbnail was read from.
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FlyAdapter.this.getContext(),ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, path);
						FlyAdapter.this.getContext().startActivity(intent);
					}
				});
			}
		}
	}
}
