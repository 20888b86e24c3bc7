/*
 * Renders an organization tree, flattened into a list of DeptElement rows, as three kinds of row:
 * departments, users and label tips. getItemViewType maps each element's type to a view type, and
 * getView uses it to pick the layout and holder, reusing a recycled row of the same kind. User
 * rows read employee, presence and avatar data from OrganizationDAO and ECloudApp. They ask the
 * app for user info when no avatar is stored or the server's avatar is newer. Tapping a user's
 * icon opens ContactViewActivity for the id kept in the icon's tag.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.ContactViewActivity;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.im.activity.adapter.holder.GroupHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.LabelHolder;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.util.List;

public class OrganizationAdapter extends ArrayAdapter<DeptElement> {

	private LayoutInflater mInflater;
	private ECloudApp app;

	public OrganizationAdapter(Context context, List<DeptElement> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = ECloudApp.i();
	}

	/**
	 * Element type 0 (department) maps to 1, 1 (user) to 2 and -1 (label) to -1; any other element
	 * type leaves 0, which getView returns without binding.
	 */
	public int getItemViewType(int position) {
		int type = 0;
		DeptElement element = getItem(position);
		if (element.getElementType() != 0) {
			if (element.getElementType() == 1) { // 人员
				type = 2;
			} else if (element.getElementType() == -1) { // 标签
				type = -1;
			}
		} else { // 部门
			type = 1;
		}
		return type;
	}

	public int getViewTypeCount() {
		return 3;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		GroupUserHolder userHolder = null;
		LabelHolder labelHolder = null;

		int type = getItemViewType(position);
		// Type 0 skips both inflation and binding, so convertView comes back exactly as it was
		// passed in.
		if (type != 0) {
			// A new row uses the layout for its type, and the matching holder is stored in the tag
			// for later reuse.
			if (convertView == null) {
				if (type == 1) {
					convertView = mInflater.inflate(R.layout.im_dept_dnode, null);
					groupHolder = new GroupHolder(convertView);
					convertView.setTag(groupHolder);
				} else if (type == 2) {
					convertView = mInflater.inflate(R.layout.im_dept_unode, null);
					userHolder = new GroupUserHolder(convertView);
					convertView.setTag(userHolder);
				} else if (type == -1) {
					convertView = mInflater.inflate(R.layout.im_dept_labelnode, null);
					labelHolder = new LabelHolder(convertView);
					convertView.setTag(labelHolder);
				} else {
					return convertView;
				}
			} else {
				// The tag is cast to the holder for this type, which relies on the list handing
				// back a view that was inflated for the same type.
				if (type == 1) {
					groupHolder = (GroupHolder) convertView.getTag();
				} else if (type == 2) {
					userHolder = (GroupUserHolder) convertView.getTag();
				} else if (type == -1) {
					labelHolder = (LabelHolder) convertView.getTag();
				} else {
					return convertView;
				}
			}

			final DeptElement element = getItem(position);
			if (type == 1) {
				// An unfolded department also gets the level-1 background here. The level check
				// below then replaces it.
				if (element.isFold()) {
					groupHolder.getIvDeptIcon().setImageResource(R.drawable.expand);
				} else {
					groupHolder.getIvDeptIcon().setImageResource(R.drawable.normal);
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
				}
				groupHolder.getTvDeptName().setText(element.getTitle());
				// Indents the icon by tree depth with a left padding of level * 20 px, so a level
				// 2 department gets 40 px; the other paddings stay as they were.
				groupHolder.getIvDeptIcon().setPadding(element.getElementLevel() * 20, groupHolder.getIvDeptIcon().getPaddingTop(), groupHolder.getIvDeptIcon().getPaddingRight(),
						groupHolder.getIvDeptIcon().getPaddingBottom());
				if (element.getElementLevel() == 0) {
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
				} else {
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}
			} else if (type == 2) {
				// Looks up the employee for this element's id, passing 0 as the first argument;
				// the department line below reads its names.
				Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(0, element.getId());

				String nameandcode = element.getTitle();
				userHolder.getUserName().setText(nameandcode);
				userHolder.getUserSign().setVisibility(View.GONE);

				// The department line appears only when the element asks for it. With a parent
				// name it reads "parent/dept", so parent "Sales" and dept "East" give
				// "Sales/East"; with a null or empty parent it shows the department name alone.
				if (element.getShowUserDept()) {
					userHolder.getUserDept().setVisibility(View.VISIBLE);
					if (employee.getParentname() == null || employee.getParentname().isEmpty())
						userHolder.getUserDept().setText(employee.getDeptname());
					else {
						String str = employee.getParentname() + "/" + employee.getDeptname();

						userHolder.getUserDept().setText(str);
					}
				} else {
					userHolder.getUserDept().setVisibility(View.GONE);
				}
				int drawid = R.drawable.man;
				int loginType = ECloudApp.i().getUserLogintype(element.getId());
				int onlineType = ECloudApp.i().getUserOnLineType(element.getId());
				// The status icon from the user's id and sex replaces the default drawable and
				// stays unless a stored avatar is found below.
				drawid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
				userHolder.getUserIcon().setImageResource(drawid);
				int localAlbumTime = OrganizationDAO.getInstance().getAlbumUpdateTime(element.getId());
				int serAlbumTime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(element.getId());
				// When there is no local album time and no album file, only user info is requested
				// and the status icon stays. Otherwise the stored avatar is read at 90x120, given
				// corners of radius 10 and shown, and info is requested again when the server's
				// album time is later than the local one.
				if (localAlbumTime <= 0 && "".equals(FileHelper.getAlbum(element.getId()))) {
					app.getUserInfo(element.getId(),1); 
				} else {
					
					Bitmap bitmap = FileHelper.readUserAlbum(element.getId(), 90, 120,1);
					if (bitmap != null) {
						bitmap = ImageUtil.toRoundCorner(bitmap, 10);
						userHolder.getUserIcon().setImageBitmap(bitmap);
					}

					if (serAlbumTime > localAlbumTime)
						ECloudApp.i().getUserInfo(element.getId(),1); 
				}

				// Online types 0 and 3 pick the offline image and 2 the leave image; any other
				// online type picks by login type, 1 or 2 for phone and 3 for PC. With another
				// login type the image left from the previous bind is kept. The icon is hidden in
				// every branch.
				if (onlineType == 0 || onlineType == 3) {
					userHolder.getMobileIcon().setVisibility(View.GONE);
					userHolder.getMobileIcon().setImageResource(R.drawable.state_offline);
				} else if (onlineType == 2) {
					userHolder.getMobileIcon().setVisibility(View.GONE);
					userHolder.getMobileIcon().setImageResource(R.drawable.state_leave);
				} else {
					if (loginType == 1 || loginType == 2) {
						userHolder.getMobileIcon().setVisibility(View.GONE);
						userHolder.getMobileIcon().setImageResource(R.drawable.state_phone); // TODO
																								// 移动端使用PT详细区分：iPhone、iPad、Android
					} else if (loginType == 3) {
						userHolder.getMobileIcon().setVisibility(View.GONE);
						userHolder.getMobileIcon().setImageResource(R.drawable.state_pc);
					}
				}

				// The user id goes in the tag because one listener class serves every row and
				// reads the id at click time; hideType is fixed per row when the listener is
				// built.
				userHolder.getUserIconBg().setTag(element.getId());
				userHolder.getUserIconBg().setOnClickListener(new viewContactOnClick(element.getHideType()));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(userHolder.getPaddingLayout().getLayoutParams());

				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
			} else if (type == -1) {
				labelHolder.getDeptTip().setText(element.getTitle());
			}
		}
		return convertView;
	}

	/**
	 * Opens the contact card of the user whose id is stored in the clicked view's tag.
	 */
	private class viewContactOnClick implements View.OnClickListener {

		/**
		 * Passed to ContactViewActivity as the "hideType" extra.
		 */
		private int hideType = 0;

		public viewContactOnClick(int hideType) {
			super();
			this.hideType = hideType;
		}

		@Override
		public void onClick(View v) {
			// Parses the id back from the tag, and nothing opens when the DAO has no short info
			// for that user.
			int id = Integer.valueOf(v.getTag().toString());
			if (OrganizationDAO.getInstance().getUserShortInfo(id) == null) {
				return;
			}
			Intent intent = new Intent(getContext(), ContactViewActivity.class);
			intent.putExtra("userid", id);
			intent.putExtra("hideType", hideType);
			getContext().startActivity(intent);
		}
	}
}
