/*
 * Drives a home-screen ListView whose rows are module views chosen from each HomeModuleEntity: ad,
 * quick-access, to-do, notice, web, and a plain footer layout for anything else. getItemViewType
 * classifies an entity by its type and native_mark. getView then either rebinds a recycled view
 * through setUI when its tag is the matching class, or builds a new one. The first row is bound
 * with addOrdel false and every other row with true.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priderix.android.R;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.view.ADModuleView;
import com.priderix.android.view.NoticeModuleView;
import com.priderix.android.view.QuickView;
import com.priderix.android.view.ToDoModuleView;
import com.priderix.android.view.WebModuleView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter{
	private Context context;
	private List<HomeModuleEntity> list = new ArrayList<HomeModuleEntity>();
	/**
	 * Passed to QuickView; null when the three-argument constructor is used.
	 */
	private FragmentManager fm;
	/**
	 * The values 0 to 5 must stay below getViewTypeCount, which returns 6.
	 */
	final int TYPE_AD = 0;
	final int TYPE_QUICK = 1;
	final int TYPE_TODO = 2;
	final int TYPE_NOTICE = 3;
	final int TYPE_WEB = 4;
	final int TYPE_END = 5;
	
	
	public HomeAdapter(List<HomeModuleEntity> list, List<HomeModuleEntity> mlistitem, Context context) {
		super();
		setList(list,mlistitem);
		this.context = context;
	}
	public HomeAdapter(List<HomeModuleEntity> list, List<HomeModuleEntity> mlistitem, Context context, FragmentManager fm) {
		super();
		setList(list,mlistitem);
		this.context = context;
		this.fm = fm;
	}

	public List<HomeModuleEntity> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list object and removes from it every element equal to one in mlistitem,
	 * so the caller's list changes too.
	 */
	public void setList(List<HomeModuleEntity> list, List<HomeModuleEntity> mlistitem) {
		this.list = list;
		this.list.removeAll(mlistitem);
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		HomeModuleEntity mEentity = getList().get(position);
		// Anything not matched below, including type 1 with an unknown native_mark, falls back to
		// the footer row.
		int type = TYPE_END;
		switch (mEentity.type) {
		case 1:
			// native_mark must be non-null for type 1 entities, since equals is called on it.
			if (mEentity.native_mark.equals(HomeModuleEntity.AD)) {
				type = TYPE_AD;
			} else if (mEentity.native_mark.equals(HomeModuleEntity.MODULE)) {
				type = TYPE_QUICK;
			} else if (mEentity.native_mark.equals(HomeModuleEntity.TODO)) {
				type = TYPE_TODO;
			} else if (mEentity.native_mark.equals(HomeModuleEntity.NEWS)) {
				type = TYPE_NOTICE;
			}
			break;
		case 2:
			type = TYPE_WEB;
			break;

		default:
			break;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Six view types, one per TYPE_ constant, so the ListView keeps a separate recycle pool
		// for each.
		return 6;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		boolean addOrdel = true;
		// Only the first row gets addOrdel false; the flag is passed to every module view
		// constructor and setUI call.
		if(position == 0){
			addOrdel = false;
		}
		int type = getItemViewType(position);
		HomeModuleEntity mEentity = getList().get(position);
		// Each new view becomes its own tag, so a later recycle can test the tag's class.
		if(convertView == null){
			switch (type) {		
			case TYPE_AD :
				ADModuleView ad = new ADModuleView(context,mEentity,addOrdel);
				convertView = ad;
				convertView.setTag(ad);
				break;
			case TYPE_QUICK :
				QuickView quickview = new QuickView(context, fm,mEentity, addOrdel);
				convertView = quickview;
				convertView.setTag(quickview);
				break;
			case TYPE_TODO :
				ToDoModuleView todo = new ToDoModuleView(context,mEentity,addOrdel);
				convertView = todo;
				convertView.setTag(todo);
				break;
			case TYPE_NOTICE :
				NoticeModuleView notice = new NoticeModuleView(context,mEentity,addOrdel);
				convertView = notice;
				convertView.setTag(notice);
				break;
			case TYPE_WEB :
				WebModuleView web = new WebModuleView(context,mEentity,addOrdel);
				convertView = web;
				convertView.setTag(web);
				break;
			case TYPE_END :
				View end = LayoutInflater.from(context).inflate(R.layout.item_floor, null);
				convertView = end;
				convertView.setTag(end);
				break;
			}
			
		}else{
			switch (type) {
			case TYPE_AD :
				// Rebinds in place only when the recycled view is the same module class; otherwise
				// a new view replaces it.
				if(convertView.getTag() instanceof ADModuleView){
					ADModuleView adView = (ADModuleView) convertView.getTag();
					adView.setUI(mEentity,addOrdel);
				}else{
					ADModuleView ad = new ADModuleView(context,mEentity,addOrdel);
					convertView = ad;
					convertView.setTag(ad);
				}
				break;
			case TYPE_QUICK :
				if(convertView.getTag() instanceof QuickView){
					QuickView quickview = (QuickView) convertView.getTag();
					quickview.setUI(mEentity,addOrdel);
				}else{
					QuickView quickview = new QuickView(context, fm,mEentity,addOrdel);
					convertView = quickview;
					convertView.setTag(quickview);
				}
				break;
			case TYPE_TODO :
				if(convertView.getTag() instanceof ToDoModuleView){
					ToDoModuleView todo = (ToDoModuleView) convertView.getTag();
					todo.setUI(mEentity,addOrdel);
				}else{
					ToDoModuleView todo = new ToDoModuleView(context,mEentity,addOrdel);
					convertView = todo;
					convertView.setTag(todo);
				}
				break;
			case TYPE_NOTICE :
				if(convertView.getTag() instanceof NoticeModuleView){
					NoticeModuleView notice = (NoticeModuleView) convertView.getTag();
					notice.setUI(mEentity,addOrdel);
				}else{
					NoticeModuleView notice = new NoticeModuleView(context,mEentity,addOrdel);
					convertView = notice;
					convertView.setTag(notice);
				}
				break;
			case TYPE_WEB :
				if(convertView.getTag() instanceof WebModuleView){
					WebModuleView web = (WebModuleView) convertView.getTag();
					web.setUI(mEentity,addOrdel);
				}else{
					WebModuleView web = new WebModuleView(context,mEentity,addOrdel);
					convertView = web;
					convertView.setTag(web);
				}
				break;
			case TYPE_END :
				// Footer rows are inflated fresh every time, even when a view is recycled.
				View end = LayoutInflater.from(context).inflate(R.layout.item_floor, null);
				convertView = end;
				convertView.setTag(end);
				break;
			}
			
		}
		
		
		
		
		return convertView;
	
	}

	
}
