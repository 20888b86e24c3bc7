/*
 * Shows the pictures of one folder in a grid, each with a checkbox; ticking one stores the choice
 * on the item and reports it to a PictureCallback. A single LoadThumbnails worker, started in the
 * constructor, serves a queue: getView queues each item whose thumbnail is not cached. The worker
 * takes items in order, loads the MediaStore mini thumbnail, caches it by image id and sends the
 * item to UpdateThumbnailsHandler. The handler finds the item's current position and sets the
 * bitmap on the visible cell. onDestroy empties the cache and stops the worker, and setCallback
 * must be called before any checkbox is clicked.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PictureFloderPreviewAdapter extends ArrayAdapter<PictureFolderItem> {
	private LayoutInflater mInflater;
	private UpdateThumbnailsHandler handler;
	private LoadThumbnails loadThumbnails;
	private HashMap<Long, SoftReference<Bitmap>> imageCache;
	/**
	 * Set through setCallback; OnSelectClick calls it without a null check.
	 */
	private PictureCallback callback;

	public interface PictureCallback {
		public void selectedPicture(boolean issave, String filepath, CheckBox rb);

		public int getSelectCount();
	}

	public void setCallback(PictureCallback callback) {
		this.callback = callback;
	}

	public PictureFloderPreviewAdapter(Context context, List<PictureFolderItem> objects, GridView gridView) {
		// Both resource ids are 0 because getView inflates its own layout, so ArrayAdapter never
		// uses them.
		super(context, 0, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		handler = new UpdateThumbnailsHandler(gridView, this);
		// The worker starts at once and sleeps on its queue until getView adds an item.
		loadThumbnails = new LoadThumbnails();
		loadThumbnails.start();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PictureFloderItemHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pictrue_folder_preview_item, null);
			viewHolder = new PictureFloderItemHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PictureFloderItemHolder) convertView.getTag();
		}
		PictureFolderItem pictureFolderItem = getItem(position);
		// The checked state is restored from the item because rows are recycled, and a new
		// listener is bound to the current item on each bind.
		viewHolder.getCkPictrue().setChecked(pictureFolderItem.isSelected());
		viewHolder.getCkPictrue().setOnClickListener(new OnSelectClick(pictureFolderItem,viewHolder.getCkPictrue()));

		Bitmap bitmap = null;
		synchronized (imageCache) {
			if (imageCache.containsKey(pictureFolderItem.getImageid())) {
				SoftReference<Bitmap> softReference = imageCache.get(pictureFolderItem.getImageid());
				bitmap = softReference.get();
				if (bitmap != null) {
					viewHolder.getIvThumb().setImageBitmap(bitmap);
				}
			}
		}

		if (bitmap == null) {
			// Only cache misses are queued; a cleared soft reference counts as a miss.
			loadThumbnails.notifyLoad(pictureFolderItem);
		}
		return convertView;
	}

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
		loadThumbnails.stopLoad();
	}

	private class LoadThumbnails extends Thread {
		/**
		 * Set true when run begins; stopLoad clears it under the queue lock so the worker sees the
		 * change after waking.
		 */
		private boolean isRunning;
		// Created up front so items queued before the thread starts are not lost
		private Vector<PictureFolderItem> queue = new Vector<PictureFolderItem>();

		@Override
		public void run() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			isRunning = true;
			while (isRunning) {
				PictureFolderItem pictureFolderItem;
				synchronized (queue) {
					// Waits only while the queue is empty. After waking, the loop exits if loading
					// was stopped or the queue is still empty, for example after an interrupt, and
					// the worker ends.
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (!isRunning || queue.isEmpty()) {
						break;
					} else {
						pictureFolderItem = queue.remove(0);
					}
				}
				// Decoding happens outside the queue lock so getView can keep queueing while a
				// thumbnail loads.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), pictureFolderItem.getImageid(),
						MediaStore.Images.Thumbnails.MINI_KIND, options);
				Message message = handler.obtainMessage();
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(pictureFolderItem.getImageid(), new SoftReference<Bitmap>(bitmap));
					}
					message.what = 1;
					// The item is sent rather than a position, so the handler resolves the
					// position when the message arrives, after any change to the list.
					message.obj = pictureFolderItem;
				} else {
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		}

		public void notifyLoad(PictureFolderItem pictureFolderItem) {
			synchronized (queue) {
				queue.add(pictureFolderItem);
				// Wakes the worker if it is waiting on an empty queue.
				queue.notify();
			}
		}

		public void stopLoad() {
			synchronized (queue) {
				isRunning = false;
				// Wakes a waiting worker so it sees isRunning false and leaves the loop.
				queue.notify();
			}
		}
	}

	static class UpdateThumbnailsHandler extends Handler {
		private GridView listView;
		private PictureFloderPreviewAdapter adapter;

		public UpdateThumbnailsHandler(GridView listview, PictureFloderPreviewAdapter adapter) {
			listView = listview;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				PictureFolderItem pictureFolderItem = (PictureFolderItem) message.obj;
				// getPosition returns -1 for an item no longer in the adapter, which gives a
				// negative child index, so getChildAt finds no view.
				int position = adapter.getPosition(pictureFolderItem);
				SoftReference<Bitmap> softReference;
				synchronized (adapter.imageCache) {
					softReference = adapter.imageCache.get(pictureFolderItem.getImageid());
				}
				// onDestroy may have removed the entry between the load and this message; nothing
				// is drawn then.
				if (softReference == null) {
					return;
				}
				Bitmap bitmap = softReference.get();
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				View view = listView.getChildAt(position - firstVisiblePosition);
				if (view != null) {
					ImageView ivPictrueThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
					ivPictrueThumb.setImageBitmap(bitmap);
				}
			}
		}
	}

	private class OnSelectClick implements View.OnClickListener {
		private PictureFolderItem item;
		private CheckBox selectBox;
		
		public OnSelectClick(PictureFolderItem item,CheckBox selectBox) {
			this.item = item;
			this.selectBox = selectBox;
		}

		@Override
		public void onClick(View v) {
			// The click has already toggled the checkbox, so isChecked gives the new state, which
			// is stored on the item and passed to the callback with the file path.
			item.setSelected(selectBox.isChecked());
			callback.selectedPicture(selectBox.isChecked(),item.getFilePath(),selectBox);
		}
	}

	/**
	 * Each view is looked up on the first call to its getter and cached for later binds.
	 */
	public class PictureFloderItemHolder {
		private View view;
		private ImageView ivThumb;
		private CheckBox ckPictrue;

		public PictureFloderItemHolder(View view) {
			this.view = view;
		}

		public ImageView getIvThumb() {
			if (ivThumb == null) {
				ivThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
			}
			return ivThumb;
		}

		public CheckBox getCkPictrue() {
			if (ckPictrue == null) {
				ckPictrue = (CheckBox) view.findViewById(R.id.pictrue_cbx);
			}
			return ckPictrue;
		}

	}

}
