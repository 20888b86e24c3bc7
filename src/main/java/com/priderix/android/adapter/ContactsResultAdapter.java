/*
 * Binds Contact records into contact_listview_item rows showing name, department and title, a
 * gender icon and an avatar, and adds a selection checkbox when GlobalPamas.addressBook is
 * "pass_addressbook". Selection state is kept per row position in GlobalPamas.map_search, which
 * init() seeds before rows are drawn. A row is shown greyed (bt_choose_n) and its taps are ignored
 * in three cases: the contact is in GlobalPamas.listNoCheck, it is the current user while
 * AB_IS_SLT_USER is set, or the judgeJobLevel range rule matches. Other taps go to changeChoose,
 * which asks AddressBookActivity whether the contact is already chosen and tells it to add or
 * remove the contact, passing a screen position taken from the last touch.
 */
package com.priderix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.R;
import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;

import java.util.List;

public class ContactsResultAdapter extends BaseAdapter {
	private Context context;
	public List<Contact> personsList;
	private ContactDao contactDao;
	/**
	 * Job level of the logged-in user, loaded in init() and used as the base of the range rule;
	 * stays 0 if the user's own contact row is not found.
	 */
	private int jobLevel;//职位等级
	/**
	 * Set by init(); compared with contact.id to keep the current user from being toggled.
	 */
	private int userID;
	private int i;
	/**
	 * Rebound to GlobalPamas.listNoCheck on every selection-mode getView and read again inside the
	 * click handlers.
	 */
	private List<Integer> idLists;
	// 整个设置头像和姓名和名称
	private String name;
	private String title;
	ImageView nwImage;
	public final  String TAG = "ContactsResultAdapter";
	private ListView lv;
	/**
	 * X pixel of the last touch inside a row, written by the touch listener and copied into pos[0]
	 * when changeChoose gets x_return 0.
	 */
	public int x;
	/**
	 * Position passed to changeAddContact; changeChoose either fills it in place or swaps in the
	 * row's location array.
	 */
	public  int pos[]={0,0};//横纵坐标的像素值


	// 带参数的构造
	public ContactsResultAdapter(Context context, int i) {
		// Leaves personsList and lv null, so setResultData or setPersonsList must supply a list
		// before getCount, getView or init runs.
		this.context = context;
		this.i = i;
		contactDao = new ContactDao(context);
	}
	public ContactsResultAdapter(Context context, List<Contact> personsList,
			int i, ListView lv) {
		this.context = context;
		this.personsList = personsList;
		this.i = i;
		// Kept only to be passed on to changeAddContact.
		this.lv = lv;
		contactDao = new ContactDao(context);
	}

	/**
	 * Swaps the list reference only: it neither calls notifyDataSetChanged nor reseeds map_search,
	 * so callers do both.
	 */
	public void setResultData(List<Contact> resultData) {
		this.personsList = resultData;
	}

	public List<Contact> getPersonsList() {
		return personsList;
	}

	public void setPersonsList(List<Contact> personsList) {
		this.personsList = personsList;
	}

	// 初始化方法
	public void init() {
		// Call after the list is set: getView reads map_search.get(position) as a condition, so
		// every position 0..size-1 gets a false entry here first.
		userID = LoginInfo.getCurrentUserID(context);
		for(int i=0;i<personsList.size();i++) {
			GlobalPamas.map_search.put(i, false);
		}
		// If no contact matches the user id, jobLevel keeps its earlier value.
		Contact loginContact = contactDao.queryUserIdData(userID);
		if (loginContact != null) {
			jobLevel = loginContact.job_level;
		}
	}

	@Override
	public int getCount() {
		return personsList.size();
	}
	@Override
	public Object getItem(int position) {
		return personsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private ImageView nwImage;
		private ImageView linkman_sex_imageview;
		private TextView linkman_name_textview;
		private TextView linkman_title_textview;
		private ImageView iv_add_contact;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Contact contact = personsList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_listview_item, null);
			viewHolder.nwImage = (ImageView) convertView.findViewById(R.id.iv_contact_icon);
			viewHolder.iv_add_contact = (ImageView) convertView.findViewById(R.id.iv_add_contact);
			viewHolder.linkman_sex_imageview = (ImageView) convertView.findViewById(R.id.iv_sex_icon);
			viewHolder.linkman_name_textview = (TextView) convertView.findViewById(R.id.tv_contact_name);
			viewHolder.linkman_title_textview = (TextView) convertView.findViewById(R.id.tv_contact_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置联系人的中文姓名
		name = Utils.jointName(contact.last_name,contact.first_name);
		viewHolder.linkman_name_textview.setText(name);
		title = contact.title;
		// Titles that are empty or the literal text "null" are dropped, so the line reads
		// "dept--title" or just the department name.
		if (!TextUtils.isEmpty(title) && !title.equals("null")) {
			viewHolder.linkman_title_textview.setText(contact.dept_name+"--"+title);
		} else {
			viewHolder.linkman_title_textview.setText(contact.dept_name);
		}
		int sex = contact.gender;
		viewHolder.linkman_sex_imageview.setVisibility(View.VISIBLE);
		// Gender 0 shows male, 1 shows female; any other value hides the icon but keeps its space
		// (INVISIBLE).
		if (sex == 0) {
			viewHolder.linkman_sex_imageview.setImageResource(R.drawable.male);
		}
		else if (sex == 1) {
			viewHolder.linkman_sex_imageview.setImageResource(R.drawable.female);
		} else {
			viewHolder.linkman_sex_imageview.setVisibility(View.INVISIBLE);
		}
			/* 设置头像 */
		int sexForHead = contact.gender;
		ImageView nwImage = viewHolder.nwImage;
		String avatar = contact.avatar;
		// The image is reset to default_no_sex before any load, so a recycled row does not keep
		// the previous contact's picture when this contact has no avatar.
		nwImage.setTag(avatar);
		nwImage.setImageResource(R.drawable.default_no_sex);
		if (avatar != null && !avatar.equals("null")&& !TextUtils.isEmpty(avatar)) {
			ImageUtils.loadPathIcon("FragmentContactSearch", avatar, nwImage,sexForHead);
		}
		// Everything below applies only in selection mode; in other modes no checkbox state or
		// listeners are set here.
		if(GlobalPamas.addressBook.equals("pass_addressbook")) {
			// Marks this position chosen when contact.id is in GlobalPamas.ids; this loop never
			// sets an entry back to false.
			for (int i = 0; i < GlobalPamas.ids.size(); i++) {
				if (contact.id == GlobalPamas.ids.get(i)) {
					GlobalPamas.map_search.put(position, true);
				}
			}
			viewHolder.iv_add_contact.setVisibility(View.VISIBLE);
			final ImageView iv_add_contact = viewHolder.iv_add_contact;
			if(GlobalPamas.map_search.get(position)) {
				iv_add_contact.setImageResource(R.drawable.bt_choose_t);
			} else {
				iv_add_contact.setImageResource(R.drawable.bt_choose_f);
			}
			// Image assignments below override the chosen or unchosen image above, so a disabled
			// contact always ends as bt_choose_n.
			idLists = GlobalPamas.listNoCheck;
			if (idLists != null) {
				for (int i = 0; i < idLists.size(); i++) {
					if (idLists.contains(contact.id)) {
						iv_add_contact.setImageResource(R.drawable.bt_choose_n);
					}
				}
			}
			if (GlobalPamas.AB_IS_SLT_USER && contact.id == userID) {
				iv_add_contact.setImageResource(R.drawable.bt_choose_n);
			}
			// Range rule: GlobalPamas.range is parsed with Integer.parseInt (non-numeric text
			// throws). With jobLevel 3 and range 2, a contact at level 5 makes judgeJobLevel
			// return 5, which equals its level, so the row is disabled; a contact at level 4 gets
			// -1 and stays selectable.
			if (GlobalPamas.rangeFlag.equals("range")) {
				int ra = Integer.parseInt(GlobalPamas.range);
				if (contact.job_level == judgeJobLevel(jobLevel,contact.job_level,ra)) {
					iv_add_contact.setImageResource(R.drawable.bt_choose_n);
				}  else if(contact.id == userID) {
					iv_add_contact.setImageResource(R.drawable.bt_choose_n);
				}
			}
			// Returning false lets the event reach the click listener; this listener only records
			// x for pos.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				x = (int)event.getX();
				Log.log(TAG,x+"xxx");
			    return false;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeats the same disable checks used when drawing, so a greyed row ignores
					// taps.
					if(idLists!=null){
							for (int i = 0; i < idLists.size(); i++) {
								if (idLists.contains(contact.id)) {
									return;
								}
							}
					}
					if (GlobalPamas.AB_IS_SLT_USER && contact.id == userID) {
						return;
					}
					if(GlobalPamas.rangeFlag.equals("range")){
						int ra=Integer.parseInt(GlobalPamas.range);
						if(contact.job_level == judgeJobLevel(jobLevel,contact.job_level,ra)){
							return ;
						}else if(contact.id == userID){
							return ;
						}
					}
					// x_return 0 tells changeChoose to use the recorded touch x.
					changeChoose(position,contact, iv_add_contact,v, 0);
				}
			});
		}
		return convertView;
	}
	/**
	 * 改变选择状态执行的操作
	 *
	 * @param position
	 * @param contact
	 * @param iv_add_contact
	 * @param v
	 */
	private void changeChoose(int position,Contact contact, ImageView iv_add_contact,View v, int x_return) {
		// Blocks further taps on this row for 500 ms so a double tap cannot toggle twice.
		disableViewForSeconds(v);
		// Outside AddressBookActivity a tap changes nothing.
		if (context instanceof AddressBookActivity) {
			AddressBookActivity mainActivity = ((AddressBookActivity) context);
			int[] p = {0,0};
			v.getLocationOnScreen(p);
			// With x_return 0, pos becomes {touch x, row's screen y}; for example a touch at x 120
			// on a row whose top is at y 640 gives {120, 640}. Any other value replaces pos with
			// the row's top-left location.
			if(x_return == 0){
				pos[0] = x;
				pos[1] = p[1];
			}else{
				pos = p;
			}
			// isHave decides the direction: a chosen contact is removed with "-", an unchosen one
			// is added with "+".
			boolean have = mainActivity.isHave(contact.id);
			String allName = Utils.jointName(contact.last_name,contact.first_name);
			if (have) {
				GlobalPamas.map_search.put(position, false);
				iv_add_contact.setImageResource(R.drawable.bt_choose_f);
				mainActivity.changeAddContact(allName, contact.id,contact.person_id_mdm, contact.avatar, contact.gender, "-",pos, lv);
			} else {
				// When select_contacts_type is 0 and userNames already holds a name, the add is
				// refused and the limit text is shown instead.
				if(GlobalPamas.select_contacts_type==0 && GlobalPamas.userNames.size()>=1){
					mainActivity.showConfirmDialog(context.getString(R.string.text_zx_limit));
				}else {
					GlobalPamas.map_search.put(position, true);
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
					mainActivity.changeAddContact(allName,contact.id, contact.person_id_mdm, contact.avatar,contact.gender, "+",pos, lv);
				}
			}
		}
	}
	/**
	 * 500毫秒后再做点击操作
	 *
	 * @param v
	 */
	public void disableViewForSeconds(final View v) {
		// new Handler() binds to the calling thread's Looper, so this runs the re-enable on the
		// thread that handled the tap.
		v.setClickable(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 500);
	}
	//弹出dialog提示
	public void createDialog(String text_join_failed) {
		// Shows the dialog only when the adapter was built with an AddressBookActivity context.
		if (context instanceof AddressBookActivity) {
			AddressBookActivity mainActivity = ((AddressBookActivity) context);
			mainActivity.showConfirmDialog(text_join_failed);
		}
	}

	//职位等级低于范围时返回-1，否则返回该联系人的职位等级
	public int judgeJobLevel(int myJobLevel, int personJobLevel, int rangeJobLevel) {
		// For example: myJobLevel 3 and rangeJobLevel 2 give a threshold of 5, so personJobLevel 5
		// returns 5 and personJobLevel 4 returns -1.
		int level = -1;
		if (personJobLevel >= myJobLevel + rangeJobLevel) {
			level = personJobLevel;
		}
		return level;
	}
}
