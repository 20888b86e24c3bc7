/*
 * Uploads an image body, to the default endpoint or to a given url, and parses a successful
 * response into ImageUpLoadResult for the imageU hook; network errors go unchanged to imageUError.
 * Both hooks are empty here and act only when overridden.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.model.response.ImageUpLoadResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.ImageUpLoadRequest;
import com.priderix.android.requestclient.NewcgListener;

/** 
 * @ClassName: ImgeUpLoadLogic 
 * @Description: 上传图片的逻辑处理 
 */
public class ImgeUpLoadLogic {
	
	public void upLoad(String imageBody) {
		ImageUpLoadRequest imageUpLoadRequest = new ImageUpLoadRequest();
		imageUpLoadRequest.imageUpLoad(imageBody, new NewcgListener() {
			
			@Override
			public void handlerError(RequestBaseResult result) {
				imageUError(result);
			}
			
			@Override
			public void handlerSuccess(String result) {
				ImageUpLoadResult imageResult = getIamgeResult(result);
				imageU(imageResult);
			}
		});
	}

	public void upLoadUrl(String imageBody, String url) {
		ImageUpLoadRequest imageUpLoadRequest = new ImageUpLoadRequest();
		imageUpLoadRequest.imageUpLoadUrl(imageBody, url, new NewcgListener() {
			
			@Override
			public void handlerError(RequestBaseResult result) {
				imageUError(result);
			}
			
			@Override
			public void handlerSuccess(String result) {
				ImageUpLoadResult imageResult = getIamgeResult(result);
				imageU(imageResult);
			}
		});
	}
	
	public void imageUError(RequestBaseResult result) {
		
	}
	
	public void imageU(ImageUpLoadResult result) {
		
	}

	/**
	 * A null body gives a null result; any other body is parsed without a try/catch, so malformed
	 * JSON throws out of the success callback and an empty body yields null.
	 */
	private ImageUpLoadResult getIamgeResult(String result) {
		ImageUpLoadResult imageResult = null;
		if (result != null) {
			Gson g = new Gson();
			imageResult = g.fromJson(result, ImageUpLoadResult.class);
		}
		return imageResult;
	}
}
