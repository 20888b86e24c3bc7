/*
 * Presents a comma-separated list of choices passed in through the Intent as a dropdown-style
 * list, and returns the tapped entry to the caller. onCreate binds the views, then reads the
 * extras: the position code picks the background and alignment, and the data string with the
 * selected index becomes adapter rows. A tap on a row writes that row's text back into the
 * launching Intent and finishes. A touch that no view consumes finishes with no result set.
 */
package com.priderix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.priderix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The raw data string is kept in a field so onItemClick can split it again and map a row position
 * back to its text.
 */
public class HtmlTopDialog extends Activity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private LinearLayout bgLayout;
	private String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_top_dialog);
		initView();
		getIntentData();
	}

	/**
	 * Receives only touches that no child view handled, so a tap outside the list closes the
	 * dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	private void initView(){
		listView = (ListView)findViewById(R.id.htmltop_dialog_listview);
		bgLayout = (LinearLayout)findViewById(R.id.htmltop_dialog_bglayout);
		listView.setOnItemClickListener(this);
	}
	private void getIntentData(){
		// The position code is applied before the list is filled. Any value other than 1 or -1,
		// including a missing extra, takes the centred default.
		int position = getIntent().getIntExtra("dialog_position",0);
		setDialogParams(position);
		data = getIntent().getStringExtra("dialog_datas");
		int selectedIndex = getIntent().getIntExtra("dialog_selectedIndex",0);
		setData(data,selectedIndex);
	}
	/**
	 * Hides the divider on the last row only. count is size minus one, so an empty list gives -1
	 * and matches no position.
	 */
	private class MySimpleAdapter extends SimpleAdapter{
		private int count;
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			count = data.size() - 1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			View line = v.findViewById(R.id.htmlhead_spitem_line);
			if (position == count){
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
			}
			return v;
		}
	}
	private void setData(String datas,int selectedIndex){
		MySimpleAdapter adpter = new MySimpleAdapter(this, getSPData(datas,selectedIndex), R.layout.layout_htmlhead_sp_item, 
				new String[]{"info","img"}, 
				new int[]{R.id.htmlhead_spitem_info,R.id.htmlhead_spitem_img});
		
		listView.setAdapter(adpter);
	}
	/**
	 * A code of 1 aligns to the parent's right edge and -1 to the left edge plus an 80-pixel
	 * margin. The default branch sits between the two cases, which Java allows.
	 */
	private void setDialogParams(int position){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (position) {
		case 1:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bgLayout.setBackgroundResource(R.drawable.right_dialog_bg);
			break;
		default:
			bgLayout.setBackgroundResource(R.drawable.middle_dialog_bg);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case -1:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.leftMargin = 80;
			bgLayout.setBackgroundResource(R.drawable.left_dialog_bg);
			break;
		
		}
		bgLayout.setLayoutParams(layoutParams);
	}
	/**
	 * For "A,B,C" with selectedIndex 5, the index falls back to 0, so "A" gets the check drawable
	 * and "B" and "C" get a transparent image. String.split drops trailing empty entries, so
	 * "A,B," gives two rows. A null string gives an empty list.
	 */
	private List<Map<String, Object>> getSPData(String datas,int selectedIndex){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (datas != null){
			String[] spDatas = datas.split(",");
			if (selectedIndex >= spDatas.length){
				selectedIndex = 0;
			}
			for (int i = 0;i < spDatas.length;i++){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("info", spDatas[i]);
				if (i == selectedIndex){
					map.put("img", R.drawable.gou);
				}else{
					map.put("img", android.R.color.transparent);
				}
				list.add(map);
			}
		}
		return list;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String clickData = getClickItemData(position);
		Intent intent = getIntent();
		// The request code extra, defaulting to 777, is passed as the result code, and the clicked
		// text travels in the extra "dialog_clickData".
		int requestCode = intent.getIntExtra("dialog_requestCode",777);
		intent.putExtra("dialog_clickData", clickData);
		setResult(requestCode, intent);
		finish();
	}
	/**
	 * Returns null when no data string was given or the position is past the last split entry.
	 */
	private String getClickItemData(int position){
		String result = null;
		if (data != null){
			String[] spDatas = data.split(",");
			if (spDatas.length - 1 >= position){
				result = spDatas[position];
			}
		}
		return result;
	}
}
