/*
 * Backs a menu list with a list of MyMenuModel entries. The count and the items come straight from
 * that list, and each item id is its position. Every row shows the menu name, the icon when one is
 * set, and an unread badge when the count is positive.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.MyMenuModel;

import java.util.ArrayList;

public class MyMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MyMenuModel> my_menus;

	public MyMenuAdapter(Context context,ArrayList<MyMenuModel> my_menus) {
		this.inflater = LayoutInflater.from(context);
		this.my_menus = my_menus;
	}
	@Override
	public int getCount() {
		return my_menus.size();
	}

	@Override
	public Object getItem(int position) {
		return my_menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMenuModel menu = my_menus.get(position);
		
		// convertView is not reused: every call inflates a fresh row, so nothing carries over
		// between items.
		View itemView = inflater.inflate(R.layout.im_my_menu_item, null);
		ImageView menuPic = (ImageView) itemView.findViewById(R.id.menu_pic_iv);
		TextView menuName = (TextView) itemView.findViewById(R.id.title_tv);
		TextView unReadCount = (TextView) itemView.findViewById(R.id.unread_tv);
		ImageView notifyIco = (ImageView) itemView.findViewById(R.id.iv_edit_icon);
		menuName.setText(menu.getMenuName());
		// An icon resource of 0 means no icon, so the layout's default picture stays and the edit
		// icon is hidden instead.
		if(menu.getIconRes()!=0){
			menuPic.setImageResource(menu.getIconRes());
		}else{
			notifyIco.setVisibility(View.GONE);
		}
		if(menu.getUnReadCount()>0){
			unReadCount.setVisibility(View.VISIBLE);
			unReadCount.setText(String.valueOf(menu.getUnReadCount()));
		}else{
			unReadCount.setVisibility(View.GONE);
		}
		return itemView;
	}

}
