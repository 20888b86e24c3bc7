/*
 * Shows a list of Common records in the contact row layout with the selection icon hidden, so each
 * row displays only avatar, name, title and gender. The list is given at construction or later
 * through setResultData or setPersonsList. One of these must run before the adapter is queried,
 * since getCount reads personsList directly. Common2Contact converts a record into a Contact by
 * copying its fields.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Common;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.utility.ImageUtils;

import java.util.List;

public class FragmentCommonAdapter extends BaseAdapter {

	private Context context;
	private int i;
	/**
	 * name and title are scratch fields overwritten on every getView call.
	 */
	private String name;
	private String title;
	ImageView nwImage;
	public List<Common> getPersonsList() {
		return personsList;
	}

	public void setPersonsList(List<Common> personsList) {
		this.personsList = personsList;
	}

	public List<Common> personsList;

	public void  setResultData(List<Common> personsListTmp)
	{
		personsList = personsListTmp;
	}
	/**
	 * Leaves personsList null until a setter supplies it.
	 */
	public FragmentCommonAdapter(Context context, int i) {
		this.context = context;
		this.i = i;
	}

	public FragmentCommonAdapter(Context context, List<Common> personsList, int i) {
		this.context = context;
		this.personsList = personsList;
		this.i = i;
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

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder map = null;
		final Common person = personsList.get(position);
		// Every row uses the same layout, so a recycled view from this adapter always carries a
		// ViewHolder tag.
		if (convertview == null) {
			map = new ViewHolder();
			convertview = LayoutInflater.from(context).inflate(
					R.layout.contact_listview_item, null);
			
			map.nwImage = (ImageView) convertview
					.findViewById(R.id.iv_contact_icon);
			map.iv_add_contact = (ImageView) convertview
					.findViewById(R.id.iv_add_contact);
			map.linkman_sex_imageview = (ImageView) convertview
					.findViewById(R.id.iv_sex_icon);
			map.linkman_name_textview = (TextView) convertview
					.findViewById(R.id.tv_contact_name);
			map.linkman_title_textview = (TextView) convertview
					.findViewById(R.id.tv_contact_title);
			convertview.setTag(map);
		} else {
			map = (ViewHolder) convertview.getTag();
		}
		name=person.all_name;
		map.linkman_name_textview.setText(name);
		// GONE removes the selection icon's space entirely in this list.
		map.iv_add_contact.setVisibility(View.GONE);
		title = person.title;
		// Null, empty or the literal text "null" all show as a blank title.
		if (title == null || TextUtils.isEmpty(title) || title.equals("null")) {
			map.linkman_title_textview.setText("");
		} else {
			map.linkman_title_textview.setText(title + "");
		}
		// Gender 0 is male and 1 female; any other value hides the icon but keeps its space.
		if(person.gender==0){
			map.linkman_sex_imageview.setVisibility(View.VISIBLE);
			map.linkman_sex_imageview.setImageResource(R.drawable.male);
		} else if(person.gender ==1){
			map.linkman_sex_imageview.setVisibility(View.VISIBLE);
			map.linkman_sex_imageview.setImageResource(R.drawable.female);
		}else{
			map.linkman_sex_imageview.setVisibility(View.INVISIBLE);
		}
		
		ImageView nwImage = map.nwImage;
		String icon_url = person.avatar;
		nwImage.setTag(icon_url);

		// Reset to the default image first, so a recycled row does not keep the previous person's
		// avatar when this person has none.
		nwImage.setImageResource(R.drawable.default_no_sex);
		
		if (icon_url != null
				&& !icon_url.equals("null")
				&& !TextUtils.isEmpty(icon_url)) {
			ImageUtils.loadPathIcon(
					"FragmentCommon", icon_url,
					nwImage, person.gender);
		}

		return convertview;
	}

	static class ViewHolder {

		private TextView linkman_name_textview;
		private ImageView nwImage;
		private ImageView linkman_sex_imageview;
		private TextView linkman_title_textview;
		private ImageView iv_add_contact;
	}
	/**
	 * all_name must not be null, and every "null" substring in it is removed, so "nullWang"
	 * becomes "Wang"; the other fields are assigned as they are.
	 */
	public Contact Common2Contact(Common person){
		Contact contact = new Contact();
		contact.additional_01 = person.additional_01;
		contact.additional_02 = person.additional_02;
		contact.additional_03 = person.additional_03;
		contact.title_id = person.title_id;
		contact.dept_id_mdm = person.dept_id_mdm;
		contact.person_id_mdm = person.person_id_mdm;
		contact.addr = person.addr;
		contact.all_name = person.all_name.replace("null", "");
		contact.avatar = person.avatar;
		contact.avatar_big = person.avatar_big;
		contact.birthday = person.birthday;
		contact.delete_time = person.delete_time;
		contact.dept_id = person.dept_id;
		contact.dept_name = person.dept_name;
		contact.email = person.email;
		contact.first_name = person.first_name;
		contact.gender = person.gender;
		contact.id = person.id;
		contact.is_delete = person.is_delete;
		contact.job_level = person.job_level;
		contact.last_name = person.last_name;
		contact.mobile = person.mobile;
		contact.person_code_mdm = person.person_code_mdm;
		contact.sign = person.sign;
		contact.status = person.status;
		contact.tel = person.tel;
		contact.title = person.title;
		contact.unavailable = person.unavailable;
		contact.update_time = person.update_time;
		return contact;
		
	}
	
}
