/*
 * Lists picture folders in a GridView, each with its file count, name and a thumbnail. Thumbnails
 * are cached by image id behind soft references. On a cache miss getView starts a LoadThumbnails
 * thread that fetches the MediaStore mini thumbnail, caches it and posts it to
 * UpdateThumbnailsHandler, which draws it into the grid cell for that position if that cell is on
 * screen. The cache is shared by the UI thread and the loader threads, and every access
 * synchronizes on it. onDestroy recycles the cached bitmaps and empties the cache.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.PictureFolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PictureFloderAdapter extends ArrayAdapter<PictureFolder> {
	private LayoutInflater mInflater;
	private UpdateThumbnailsHandler handler;
	/**
	 * Keyed by MediaStore image id; soft references let the garbage collector reclaim bitmaps
	 * under memory pressure.
	 */
	private HashMap<Long, SoftReference<Bitmap>> imageCache;

	public PictureFloderAdapter(Context context, List<PictureFolder> objects, GridView gridView) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		// Built with Handler's no-argument constructor, so it binds to the Looper of the thread
		// creating the adapter, and loader results are handled on that thread.
		handler = new UpdateThumbnailsHandler(gridView);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PictureFloderHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.picture_folder_item, null);
			viewHolder = new PictureFloderHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PictureFloderHolder) convertView.getTag();
		}

		PictureFolder folder = getItem(position);
		viewHolder.getFilesCount().setText(String.valueOf(folder.getCount()));
		viewHolder.getFolderName().setText(folder.getName());
		Bitmap bitmap = null;
		synchronized (imageCache) {
			if (imageCache.containsKey(folder.getImageid())) {
				SoftReference<Bitmap> softReference = imageCache.get(folder.getImageid());
				bitmap = softReference.get();
				// The soft reference may already be cleared; the bitmap then stays null and a
				// reload is started below.
				if (bitmap != null) {
					viewHolder.getFolderThumb().setImageBitmap(bitmap);
				}
			}
		}
		if (bitmap == null) {
			// A new thread is started on every miss, carrying the position so the result can be
			// routed back to its cell.
			LoadThumbnails loadThumbnails = new LoadThumbnails(folder.getImageid(), position);
			loadThumbnails.start();
		}
		return convertView;
	}

	/**
	 * Recycles each bitmap that is still referenced and drops its entry through the iterator,
	 * which avoids a ConcurrentModificationException while walking the key set.
	 */
	public void onDestroy() {
		synchronized (imageCache) {
			Iterator<Long> iterator = imageCache.keySet().iterator();
			while (iterator.hasNext()) {
				long key = iterator.next().longValue();
				SoftReference<Bitmap> softReference = imageCache.get(key);
				Bitmap bitmap = softReference.get();
				if (bitmap != null) {
					bitmap.recycle();
				}
				iterator.remove();
			}
		}
	}

	private class LoadThumbnails extends Thread {
		private int position;
		private long imageid;

		public LoadThumbnails(long imageid, int position) {
			this.position = position;
			this.imageid = imageid;
		}

		@Override
		public void run() {
			// arg1 carries the position that the handler uses to find the grid cell.
			Message message = handler.obtainMessage();
			message.arg1 = position;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail
			// memory.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), imageid, MediaStore.Images.Thumbnails.MINI_KIND, options);
			if (bitmap != null) {
				synchronized (imageCache) {
					imageCache.put(imageid, new SoftReference<Bitmap>(bitmap));
				}
				// what is 1 when obj holds a bitmap; the handler ignores 0.
				message.what = 1;
				message.obj = bitmap;
			} else {
				message.what = 0;
			}
			handler.sendMessage(message);
		}
	}

	static class UpdateThumbnailsHandler extends Handler {
		private GridView listView;

		public UpdateThumbnailsHandler(GridView listview) {
			listView = listview;
		}

		@Override
		public void handleMessage(Message message) {
			int flag = message.what;
			int position = message.arg1;
			if (flag == 1) {
				Bitmap bitmap = (Bitmap) message.obj;
				// Turns the adapter position into a child index: position 12 with first visible 9
				// gives child 3. getChildAt returns null for a cell that is off screen, so nothing
				// is drawn.
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				View view = listView.getChildAt(position - firstVisiblePosition);
				if (view != null) {
					ImageView ivFolderThumb = (ImageView) view.findViewById(R.id.folder_thumb);
					ivFolderThumb.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Each view is looked up on the first call to its getter and cached for later calls.
	 */
	public class PictureFloderHolder {
		private ImageView ivFolderThumb;
		private TextView tvFilesCount;
		private TextView tvFolderName;
		private View view;

		public PictureFloderHolder(View view) {
			this.view = view;
		}

		public TextView getFolderName() {
			if (tvFolderName == null) {
				tvFolderName = (TextView) view.findViewById(R.id.folder_name);
			}
			return tvFolderName;
		}

		public TextView getFilesCount() {
			if (tvFilesCount == null) {
				tvFilesCount = (TextView) view.findViewById(R.id.media_files_count);
			}
			return tvFilesCount;

		}

		public ImageView getFolderThumb() {
			if (ivFolderThumb == null) {
				ivFolderThumb = (ImageView) view.findViewById(R.id.folder_thumb);
			}
			return ivFolderThumb;

		}

	}

}
