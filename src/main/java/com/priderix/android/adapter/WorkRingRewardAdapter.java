/*
 * Binds a list of reward entries to list rows, each showing who gave a reward and how much. For
 * each row it looks up the giver by person id through the contact DAO, shows their full name, and
 * makes that name open the contact details screen. Row views are reused through a holder kept in
 * each view's tag.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.model.WorkRingMoneyEntity;

import java.util.ArrayList;

public class WorkRingRewardAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<WorkRingMoneyEntity> list;
    private ContactDao dao;
    private Context context;

    public WorkRingRewardAdapter(Context context, ArrayList<WorkRingMoneyEntity> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dao = new ContactDao(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built only when a row is newly inflated; recycled rows get it back from the
        // tag, so both branches leave vHolder non-null.
        ViewHolder vHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_work_ring_reward, null);
            vHolder = new ViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        WorkRingMoneyEntity moneyEntity = list.get(position);
        // This is a database query on every bind, so it runs again each time a row scrolls into
        // view.
        final Contact contact = dao.queryUserIdData(moneyEntity.person_id);
        if(null != contact){
            vHolder.tv_name.setText(contact.all_name);
            vHolder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, ContactsDetailsActivity.class);
                    // The contact travels under the key "asd", so the details screen must read it
                    // back under that same key.
                    i.putExtra("asd", contact);
                    context.startActivity(i);
                }
            });
        } else {
            // Recycled rows may still hold a previous contact's name and click target, so both are
            // cleared when no contact is found.
            vHolder.tv_name.setText("");
            vHolder.tv_name.setOnClickListener(null);
        }
        // The amount is concatenated as-is between the two literals; for example, money 5 gives
        // "打赏了5元".
        vHolder.tv_money.setText("打赏了" + moneyEntity.money + "元");
        return convertView;
    }

    /**
     * Caches the two text views so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_money;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.reward_name);
            tv_money = (TextView) view.findViewById(R.id.reward_money);
        }
    }


}
