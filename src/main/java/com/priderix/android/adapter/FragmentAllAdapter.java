/*
 * Binds one ListView that shows contact rows followed by department rows. When
 * GlobalPamas.addressBook is "pass_addressbook", it also lets the user toggle contacts in or out
 * of a selection held by AddressBookActivity. Selection state is shared through GlobalPamas:
 * map_all holds a per-row flag keyed by list position, ids lists already chosen contact ids, and
 * listNoCheck lists ids that cannot be picked. init must run before rows are drawn in selection
 * mode, because it fills map_all and loads the current user's job level used by the range check. A
 * tap first records x in the touch listener, then goes through changeChoose, which hands the
 * change and a screen point to the activity.
 */
package com.priderix.android.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.R;
import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Utils;

import java.util.List;

public class FragmentAllAdapter extends BaseAdapter {

	private Context mContext;
	private List<Dept> deptsList;
	private List<Contact> personsList;
	private LayoutInflater inflater;
	AlertDialog alertDialog;
	private ContactDao contactDao;
	private ListView lv;
	/**
	 * Job level of the logged-in user, read in init; stays 0 when no stored contact matches the
	 * user id.
	 */
	private int jobLevel;
	private int userID;
	/**
	 * Holds the GlobalPamas.listNoCheck reference from the latest getView call; click listeners
	 * read it again at tap time.
	 */
	private List<Integer> idLists;

	
	public FragmentAllAdapter(Context context, List<Dept> deptsList,
			List<Contact> personsList, ListView lv) {
		this.mContext = context;
		this.deptsList = deptsList;
		this.personsList = personsList;
		contactDao = new ContactDao(mContext);
		this.lv = lv;		
	}
	//初始化map集合数据
		public void init(){
			// Each contact position starts unselected; getView later sets positions whose id
			// appears in GlobalPamas.ids to true.
			for (int i = 0; i < personsList.size(); i++) {
				GlobalPamas.map_all.put(i, false);
			}
			userID = LoginInfo.getCurrentUserID(mContext);
			Contact contact = contactDao.queryUserIdData(userID);
			if(contact != null){
				jobLevel = contact.job_level;
			}
			
			
		}
	@Override
	public int getCount() {
		// Contacts occupy positions 0 to personsList.size()-1 and departments follow, so 3
		// contacts and 2 departments give a count of 5.
		return personsList.size() +deptsList.size();
	}

	@Override
	public Object getItem(int position) {

		// With 3 contacts, position 4 maps to deptsList index 1.
		if (position >= personsList.size()) {
			return deptsList.get(position - personsList.size());
		} else {
			return personsList.get(position);
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Screen point handed to changeAddContact: pos[0] takes the last touch x and pos[1] the row's
	 * screen y.
	 */
	public int[] pos={0,0};
	/**
	 * Horizontal coordinate of the most recent touch on a contact row, relative to that row.
	 */
	public int x;
	@Override
	public View getView(final int position, View convertview, ViewGroup viewGroup) {
		// Publishes this adapter's ListView through GlobalPamas on every bind.
		GlobalPamas.Lv_all = lv;
		inflater = LayoutInflater.from(mContext);
		if (position < personsList.size()) {
			final Contact contact = personsList.get(position);
			ViewHolderPerson map ;
			// Both row kinds share one recycling pool, so a recycled view is reused only when its
			// tag is a person holder; a department view is replaced by a fresh inflate.
			if (convertview == null || convertview.getTag() == null || (convertview.getTag() instanceof ViewHolderDept)) {
				map = new ViewHolderPerson();
				convertview = inflater.inflate(R.layout.contact_listview_item,
						null);
				map.iv_contact_icon = (ImageView) convertview
						.findViewById(R.id.iv_contact_icon);
				map.iv_add_contact = (ImageView) convertview
						.findViewById(R.id.iv_add_contact);
				map.iv_sex_icon = (ImageView) convertview
						.findViewById(R.id.iv_sex_icon);
				map.tv_contact_name = (TextView) convertview
						.findViewById(R.id.tv_contact_name);
				map.tv_contact_title = (TextView) convertview
						.findViewById(R.id.tv_contact_title);
				map.ll_person = (LinearLayout) convertview
						.findViewById(R.id.ll_person);
				convertview.setTag(map);
			} else {
				map = (ViewHolderPerson) convertview.getTag();
			}
			ImageView nwImage = map.iv_contact_icon;
			String icon_url = contact.avatar;
			nwImage.setTag(icon_url);

			// Resetting to the default first keeps a recycled row from showing the previous
			// contact's picture when this contact has no avatar.
			nwImage.setImageResource(R.drawable.default_no_sex);

			// Avatar strings that are null, empty, or the literal text "null" keep the default
			// image.
			if (icon_url != null
					&& !icon_url.equals("null")
					&& !TextUtils.isEmpty(icon_url)) {
				ImageUtils.loadPathIcon(
						"FragmentAll", icon_url,
						nwImage, contact.gender);
			}
			String all_name = Utils.jointName(contact.last_name,contact.first_name);;
			String mobile = contact.mobile;
			// Caches the joined name on the contact object itself.
			contact.all_name = all_name;
			map.tv_contact_name.setText(all_name);
			// Concatenating with "" turns a null title into the text "null", which the next check
			// catches and shows as blank.
			String title = contact.title + "";
			if (title == null || title.equals(null + "") || title.equals("")) {
				map.tv_contact_title.setText("");
			} else {
				map.tv_contact_title.setText(title + "");
			}
			// Gender 0 shows the male icon and 1 the female icon; any other value hides the icon
			// but keeps its space.
			if(contact.gender==0){
				map.iv_sex_icon.setVisibility(View.VISIBLE);
				map.iv_sex_icon.setImageResource(R.drawable.male);
			} else if(contact.gender==1){
				map.iv_sex_icon.setVisibility(View.VISIBLE);
				map.iv_sex_icon.setImageResource(R.drawable.female);
			}else{
				map.iv_sex_icon.setVisibility(View.INVISIBLE);
			}
			if(GlobalPamas.addressBook.equals("pass_addressbook")){
				map.iv_add_contact.setVisibility(View.VISIBLE);
				final ImageView iv_add_contact = map.iv_add_contact;
				// Only ever sets flags to true here; clearing happens in changeChoose.
				for (int i = 0; i < GlobalPamas.ids.size(); i++) {
					if(contact.id == GlobalPamas.ids.get(i)){//是否已经选中
						GlobalPamas.map_all.put(position, true);
					}
				}
				// Unboxing the stored Boolean needs init to have filled this position; otherwise
				// get returns null and a NullPointerException follows.
				if(GlobalPamas.map_all.get(position)){
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
				}else{
					iv_add_contact.setImageResource(R.drawable.bt_choose_f);
				}
				// Ids in listNoCheck are drawn with the disabled image, overriding the chosen or
				// unchosen image set above.
				idLists = GlobalPamas.listNoCheck;
				if(idLists != null){//已经存在时，设置为不可选
					for (int i = 0; i < idLists.size(); i++) {
						if(idLists.contains(contact.id)){
							iv_add_contact.setImageResource(R.drawable.bt_choose_n);
						}
					}
				}
				if(GlobalPamas.AB_IS_SLT_USER&&(contact.id == userID)){//自己不可选
					iv_add_contact.setImageResource(R.drawable.bt_choose_n);
				}
				if(GlobalPamas.rangeFlag.equals("range")){//隐私设置的设置范围，有些ID不可以选中
					// GlobalPamas.range must parse as a decimal integer, or parseInt throws
					// NumberFormatException. judgeJobLevel returns the contact's level when it is
					// at least jobLevel + ra, so those contacts and the user's own row are drawn
					// disabled. For example, with jobLevel 3 and ra 2, level 6 is disabled, while
					// level 4 gets -1 and stays selectable.
					int ra = Integer.parseInt(GlobalPamas.range);
					if( contact.job_level == judgeJobLevel(jobLevel, contact.job_level, ra) || contact.id == userID){
						iv_add_contact.setImageResource(R.drawable.bt_choose_n);
					}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires; only x is recorded.
				convertview.setOnTouchListener(new View.OnTouchListener() {
					
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						x = (int) event.getX();
						return false;
					}
				});
				convertview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Repeats the already-existing, self and range checks so that rows drawn as
						// disabled ignore taps.
						if(idLists != null){
							for (int i = 0; i < idLists.size(); i++) {
								if(idLists.contains(contact.id)){
									return;
								}
							}
						}
						if(GlobalPamas.AB_IS_SLT_USER&&(contact.id == userID)){
							return;
						}
						if(GlobalPamas.rangeFlag.equals("range")){//隐私设置的设置范围，有些ID不可以选中
							int ra = Integer.parseInt(GlobalPamas.range);
							if( contact.job_level == judgeJobLevel(jobLevel, contact.job_level, ra) || contact.id == userID){
								return;
							}
						}
						// 0 tells changeChoose to use the recorded touch x rather than the row's
						// left edge.
						changeChoose(position,contact,iv_add_contact,v,0);
					}
				});
					
			}
		} else {
			// Department rows show only the description; the icon view is looked up but not
			// changed.
			final Dept linkmanDeptsEntity = deptsList.get(position - personsList.size());
			ViewHolderDept map;
			if (convertview == null || convertview.getTag() == null || (convertview.getTag() instanceof ViewHolderPerson)) {
				map = new ViewHolderDept();
				convertview = inflater.inflate(R.layout.contacts_dept_item, null);
				map.iv_depts_icon = (ImageView) convertview
						.findViewById(R.id.iv_depts_icon);
				map.tv_depts_des = (TextView) convertview
						.findViewById(R.id.tv_depts_des);
			
				convertview.setTag(map);
			} else {
				map = (ViewHolderDept) convertview.getTag();
			}
			String descript = linkmanDeptsEntity.descript;
			map.tv_depts_des.setText(descript);

		}
		return convertview;
	}
	/**
	 * @param toWhere 0表示从列表中选择，此时使用触摸点的横坐标
	 */
	private void changeChoose(final int position,final Contact contact,
			final ImageView iv_add_contact, View v, int toWhere) {
		// Blocks a second tap on the same row for 500 ms, so one gesture cannot add and then
		// remove the same contact.
		disableViewForSeconds(v);
		// Outside AddressBookActivity nothing changes.
		if(mContext instanceof AddressBookActivity){//当前处于选择联系人界面
			AddressBookActivity mainActivity = (AddressBookActivity) mContext;
			int[] p={0,0};
			// Fills p with the row's top-left corner in screen coordinates.
			v.getLocationOnScreen(p);
			if(toWhere == 0){
				pos[0]= x;
				pos[1]= p[1];
			}else{
				// pos now refers to the local array p itself.
				pos=p;
			}
			// The activity's own record decides the direction: an id already held is removed with
			// "-", otherwise it is added with "+".
			boolean have = mainActivity.isHave(contact.id);
			String name = Utils.jointName(contact.last_name,contact.first_name);
			if(have){
				GlobalPamas.map_all.put(position, false);
				iv_add_contact.setImageResource(R.drawable.bt_choose_f);
				mainActivity.changeAddContact(name,contact.id,contact.person_id_mdm,contact.avatar,contact.gender,"-",pos,lv);
			}else{
				// When select_contacts_type is 0 and a name is already held, adding is refused
				// with the text_zx_limit dialog, and the row's flag and image stay unchanged.
				if(GlobalPamas.select_contacts_type==0&&GlobalPamas.userNames.size()>=1){
					mainActivity.showConfirmDialog(mContext.getString(R.string.text_zx_limit));
				}else{
					GlobalPamas.map_all.put(position, true);
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
					mainActivity.changeAddContact(name,contact.id,contact.person_id_mdm,contact.avatar,contact.gender,"+",pos,lv);	
				}
			}
		}
	}

	/**
	 * Uses a Handler on the calling thread's Looper, so it must be called from a thread that has
	 * one, such as the UI thread.
	 */
	public void disableViewForSeconds(final View v){   
        v.setClickable(false);    
        new Handler().postDelayed(new Runnable() {    
            @Override    
            public void run() {    
                v.setClickable(true);    
            }    
        }, 500);    
    }
	/**
	 * Shows text through the activity's confirm dialog and does nothing for other contexts.
	 */
	public void createDialog(String text) {  
		if(mContext instanceof AddressBookActivity){
			AddressBookActivity mainActivity = (AddressBookActivity) mContext;
			
			mainActivity.showConfirmDialog(text);
		}
    }
	/**
	 * Returns -1 when id is below jobLevel + range and id itself otherwise; callers compare the
	 * result with the level they passed, so equality means at or above the threshold. For jobLevel
	 * 2 and range 1, id 2 gives -1 and id 3 gives 3.
	 */
	public int judgeJobLevel(int jobLevel,int id,int range){
		if(id<(jobLevel+range)){//小于则不可选
			return -1;
		}else{
			return id;
		}
	}
	/**
	 * Caches the views of a contact row; stored as the row's tag so getView can tell person rows
	 * from department rows.
	 */
	class ViewHolderPerson {
		ImageView iv_contact_icon, iv_add_contact, iv_sex_icon;
		TextView tv_contact_name, tv_contact_title;
		LinearLayout ll_person;
	}
	class ViewHolderDept {
		ImageView iv_depts_icon;
		TextView tv_depts_des;
	}

}
