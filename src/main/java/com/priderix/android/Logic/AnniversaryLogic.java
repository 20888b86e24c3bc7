/*
 * Requests anniversary data and forwards either the raw response body or the error result to two
 * hooks that are empty here and meant to be overridden. No parsing happens in this class.
 */
package com.priderix.android.Logic;

import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.AnniversaryRequest;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.requestclient.NewcgListener;

public class AnniversaryLogic {
	private static final String AD_TAG = "AnniversaryLogic";

	public void getAnniversary() {
		AnniversaryRequest request = new AnniversaryRequest();
		request.getAnniversary(new NewcgListener() {
			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}
		});

	}

	/**
	 * Receives the unparsed response string exactly as the listener delivered it.
	 */
	public void updateUIBySucess(String result) {
	};

	public void updateUIByError(RequestBaseResult result) {
	};

	public void cancelRequest() {
		HuaxiaBaseRequest.cancelRequest("AnniversaryRequest");
	}
}
