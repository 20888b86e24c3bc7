/*
 * Lists notifications about work ring posts. Each row looks up the replying person through
 * ContactDao to show their avatar and full name, and falls back to the numeric reply_person_id
 * when no contact comes back. It then shows the creation time and switches the row on type. Type 1
 * shows the comment text, 2 shows the like icon with no text, and 3 shows the money icon with
 * content as a reward amount.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.model.WorkRingMessageEntity;
import com.priderix.android.utility.ImageUtils;

import java.util.ArrayList;

public class WorkRingMessageListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<WorkRingMessageEntity> mList;
    // 组织联系人
    private ContactDao dao;

    /**
     * One ContactDao is created here and reused for the lookup on every row bind.
     */
    public WorkRingMessageListAdapter(Context context,
                                      ArrayList<WorkRingMessageEntity> list) {
        mContext = context;
        mList = list;
        dao = new ContactDao(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_work_ring_message_list, null);
            holder.iv_head_wr_msg_list = (ImageView) convertView
                    .findViewById(R.id.iv_head_work_ring_messae_list);
            holder.iv_point_wr_msg_list = (ImageView) convertView
                    .findViewById(R.id.iv_point_work_ring_messae_list);
            holder.iv_remind_wr_msg_list = (ImageView) convertView
                    .findViewById(R.id.iv_remind_work_ring_messae_list);
            holder.iv_money_wr_msg_list = (ImageView) convertView
                    .findViewById(R.id.iv_money_work_ring_messae_list);
            holder.tv_name_wr_msg_list = (TextView) convertView
                    .findViewById(R.id.tv_name_work_ring_messae_list);
            holder.tv_time_wr_msg_list = (TextView) convertView
                    .findViewById(R.id.tv_time_work_ring_messae_list);
            holder.tv_content_wr_msg_list = (TextView) convertView
                    .findViewById(R.id.tv_content_work_ring_messae_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取名字
        Contact contact = getContact(mList.get(position).reply_person_id);

        // The default avatar is set before the lookup, so a recycled row without a contact does
        // not keep the previous person's picture.
        holder.iv_head_wr_msg_list.setImageResource(R.drawable.default_no_sex);
        if (contact != null) {
            // 设置 头像
            holder.iv_head_wr_msg_list.setTag(contact.avatar);
            // The contact's gender goes to the icon loader along with the avatar path.
            ImageUtils.loadPathIcon("", contact.avatar,
                    holder.iv_head_wr_msg_list, contact.gender);

            // 设置 用户名字
            holder.tv_name_wr_msg_list.setText(contact.all_name);

        } else {
            // Without a contact, the name field shows the id as text and the avatar stays the
            // default.
            holder.tv_name_wr_msg_list.setText(""+mList.get(position).reply_person_id);
        }

        // 设置 时间
        holder.tv_time_wr_msg_list.setText(mList.get(position).create_time);

        // 通过类型 控制提示方式
        int type = mList.get(position).type;

        // Each known type sets all four indicator views, so recycled rows switch cleanly. A type
        // other than 1, 2 or 3 leaves them as the previous row set them. The remind icon is hidden
        // in every handled case.
        if (type == 1) {// 提示 评论
            holder.iv_remind_wr_msg_list.setVisibility(View.GONE);
            holder.iv_point_wr_msg_list.setVisibility(View.GONE);
            holder.iv_money_wr_msg_list.setVisibility(View.GONE);
            holder.tv_content_wr_msg_list.setVisibility(View.VISIBLE);
            holder.tv_content_wr_msg_list.setText(mList.get(position).content);
        } else if (type == 2) {//提示点赞
            holder.iv_point_wr_msg_list.setVisibility(View.VISIBLE);
            holder.iv_remind_wr_msg_list.setVisibility(View.GONE);
            holder.iv_money_wr_msg_list.setVisibility(View.GONE);
            holder.tv_content_wr_msg_list.setVisibility(View.GONE);
        } else if (type == 3) {//提示打赏
            holder.iv_money_wr_msg_list.setVisibility(View.VISIBLE);
            holder.iv_point_wr_msg_list.setVisibility(View.GONE);
            holder.iv_remind_wr_msg_list.setVisibility(View.GONE);
            holder.tv_content_wr_msg_list.setVisibility(View.VISIBLE);
            // content carries the amount, so content 5 puts 5 inside the reward sentence ahead of
            // the currency unit.
            holder.tv_content_wr_msg_list.setText("打赏了" + mList.get(position).content + "元");
        }

        return convertView;
    }

    class ViewHolder {
        ImageView iv_head_wr_msg_list;// 头像
        ImageView iv_point_wr_msg_list;// 点赞提示
        ImageView iv_remind_wr_msg_list;// 提醒
        ImageView iv_money_wr_msg_list;// 奖励
        TextView tv_name_wr_msg_list;// 名字
        TextView tv_time_wr_msg_list;// 时间
        TextView tv_content_wr_msg_list;// 评论
    }

    // 从组织机构里 读取用户
    private Contact getContact(int person_id) {
        // getView handles a null result by showing the id instead of a name.
        Contact contact = dao.queryUserIdData(person_id);

        return contact;
    }


}
