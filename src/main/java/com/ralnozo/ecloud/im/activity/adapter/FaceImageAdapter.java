/*
 * Shows face images whose items are drawable resource ids: each getView inflates im_chat_face_item
 * and sets its face_iv image to the id at that position.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;

import java.util.List;

public class FaceImageAdapter extends ArrayAdapter<Integer> {
	private LayoutInflater inflater;
	public FaceImageAdapter(Context context,List<Integer> face_array) {
		super(context,0,face_array);
		inflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			int item = getItem(position);
			// convertView is ignored, so a new item view is inflated on every call.
			View itemView = inflater.inflate(R.layout.im_chat_face_item, null);
			ImageView iv = (ImageView) itemView.findViewById(R.id.face_iv);
			iv.setImageResource(item);
		return itemView;
	}
}
