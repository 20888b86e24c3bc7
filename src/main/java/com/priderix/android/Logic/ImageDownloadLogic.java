/*
 * Loads bitmaps by URL from a BitmapCache first and a tagged network request second, putting each
 * delivered bitmap back into the cache under its URL. The two single-argument download methods
 * report through the overridable UpdateUIBySucess and UpdateUIByError hooks. The four-argument
 * downloadImage sizes and fills an ImageView itself and uses only the error hook. All requests
 * carry TAG_REQUEST, which cancelRequest cancels by.
 */
package com.priderix.android.Logic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.request.ImageDownoadRequest;
import com.priderix.android.utility.BitmapCache;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;

public class ImageDownloadLogic {
	
	private String TAG_REQUEST = "ImageDownloadLogic";
	
	private BitmapCache cache;
  
	
	public ImageDownloadLogic(BitmapCache cache) {
		this.cache = cache;
	}

	/**
	 * A distinct tag per instance lets cancelRequest cancel this instance's downloads without
	 * touching others.
	 */
	public ImageDownloadLogic(String TAG, BitmapCache cache) {
		this.TAG_REQUEST = TAG;
		this.cache = cache;
	}


	public void downloadImage(final String path) {
		Log.log(TAG_REQUEST, "执行下载图片url=" + path);
		// An empty path is reported as a success with a null bitmap, not as an error.
		if(TextUtils.isEmpty(path)) {
			UpdateUIBySucess(null);
		} else {
			Response.Listener<Bitmap> bitmapListener = new Response.Listener<Bitmap>() {
					
				@Override
				public void onResponse(final Bitmap bitmap) {
					if(cache != null) {
						cache.putBitmap(path, bitmap);
					}
					UpdateUIBySucess(bitmap);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					UpdateUIByError(error);
					Log.log(TAG_REQUEST, error);
				}
			};
			// On a cache hit the listener runs within this call and puts the bitmap back under the
			// same key.
			Bitmap bitmap = cache.getBitmap(path);
			if(bitmap == null) {
				ImageDownoadRequest.downLoadImage(TAG_REQUEST, path, bitmapListener, errorListener);
			} else {
				bitmapListener.onResponse(bitmap);
			}
		}
		
	}
	
	/**
	 * 通过 downLoadImage2 下载图片
	 * @param url
	 */
	public void downloadURLImage(final String url) {
		if(TextUtils.isEmpty(url)) {
			UpdateUIBySucess(null);
		} else {
			Response.Listener<Bitmap> bitmapListener = new Response.Listener<Bitmap>() {
					
				@Override
				public void onResponse(final Bitmap bitmap) {
					if(cache != null) {
						cache.putBitmap(url, bitmap);
					}
					UpdateUIBySucess(bitmap);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					UpdateUIByError(error);
					Log.log(TAG_REQUEST, error);
				}
			};
			Bitmap bitmap = cache.getBitmap(url);
			if(bitmap == null) {
				ImageDownoadRequest.downLoadImage2(TAG_REQUEST, url, bitmapListener, errorListener);
			} else {
				bitmapListener.onResponse(bitmap);
			}
		}
		
	}
	
	/***
	 * @param bitmap
	 * 请求成功后，返回的信息
	 */
	public void UpdateUIBySucess(Bitmap bitmap) {
		
	}

	/**
	 * 
	 * @param error
	 * 请求失败后，返回的信息
	 */
	public void UpdateUIByError(VolleyError error) {
		
	}
	
	
	public void downloadImage(final String url, final int ivWidth, final int ivHeight, final ImageView iv) {
		
		Response.Listener<Bitmap> bitmapListener = new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap bitmap) {
				try {
					int pfw = ivWidth;
					int pfh = ivHeight;
					
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					
					// A positive ivWidth wins: for ivWidth 300 and a 600x400 bitmap, pfh =
					// 300*400/600 = 200 and the layout becomes 300x200; integer division
					// truncates.
					if (pfw > 0) {
						pfh = ivWidth * bitmapHeight / bitmapWidth;

						ViewGroup.LayoutParams linearParams = iv
								.getLayoutParams();
						linearParams.width = pfw;
						linearParams.height = pfh;
						iv.setLayoutParams(linearParams);

					} else if (pfh > 0) {

						// Reached only when ivWidth <= 0: ivHeight 100 and a 50x100 bitmap give
						// pfw = 100*50/100 = 50.
						pfw = ivHeight * bitmapWidth / bitmapHeight;

						ViewGroup.LayoutParams linearParams = iv
								.getLayoutParams();
						linearParams.width = pfw;
						linearParams.height = pfh;

						iv.setLayoutParams(linearParams);
					} else {
						// With neither size given, the view's current size is used and layout
						// params are left alone; if both are 0, both derived sides stay 0.
						pfw = iv.getWidth();
						pfh = iv.getHeight();
						if (pfw <= 0) {
							pfw = bitmapWidth * pfh / bitmapHeight;
						}
						if (pfh <= 0) {
							pfh = bitmapHeight * pfw / bitmapWidth;
						}
					}
					
					// The original bitmap is cached, not the scaled one.
					cache.putBitmap(url, bitmap);
					
					// Scales down only when both target sides are positive and strictly smaller:
					// the 300x200 case compresses, the 50x100 case shows the original.
					if (pfw > 0 && pfh > 0 && pfw< bitmapWidth && pfh< bitmapHeight) {
						Bitmap scaleBitmap = ImageUtils.compressImage(bitmap, pfw, pfh);
						iv.setImageBitmap(scaleBitmap);
					} else {
						iv.setImageBitmap(bitmap);
					}
				} catch(Exception e) {
					// Sizing failures, such as a zero bitmap dimension or absent layout params,
					// reach the hook as an empty VolleyError.
					UpdateUIByError(new VolleyError());
					Log.log(TAG_REQUEST, e);
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UpdateUIByError(error);
				Log.log(TAG_REQUEST, error);
			}
		};
		Bitmap bitmap = cache.getBitmap(url);
		if(bitmap == null) {
			ImageDownoadRequest.downLoadImage(TAG_REQUEST, url, bitmapListener, errorListener);
		} else {
			bitmapListener.onResponse(bitmap);
		}
		
	}
	
	
	public void cancelRequest() {
		HuaxiaBaseRequest.cancelRequest(TAG_REQUEST);
	}

	/**
	 * 取消图片下载请求
	 * @param tag
	 */
	public static void cancelRequest(String tag) {
		HuaxiaBaseRequest.cancelRequest(tag);
	}
}
