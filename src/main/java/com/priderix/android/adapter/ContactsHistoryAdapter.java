/*
 * Shows the saved contact-search keywords in a list, each row with a delete icon. Tapping the icon
 * removes that row from the in-memory list and refreshes the view. It then deletes the same
 * keyword from the stored search history of the logged-in user.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.ContactHistory;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactHistoryDao;

import java.util.List;

public class ContactsHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<ContactHistory> list_history;


    public ContactsHistoryAdapter(Context context) {
        super();
        this.mContext = context;
    }

/**
 * Must be called before the adapter is used, because getCount reads this list's size. The list is
 * kept rather than copied, and no refresh is triggered.
 */
public void setHistoryData(List<ContactHistory> list) {
    this.list_history = list;

}

    @Override
    public int getCount() {
        return list_history.size();
    }

    @Override
    public Object getItem(int position) {
        return list_history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_contact_search_item_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_keyword.setText(list_history.get(position).keyword);

        final ViewHolder finalHolder = holder;
        // The listener is set again on every getView call, so its captured position always belongs
        // to the row just bound.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes by index from the list passed to setHistoryData, so the caller's list
                // changes as well.
                list_history.remove(position);
                notifyDataSetChanged();
                // The keyword to delete is read back from the row's TextView, not taken from the
                // list entry.
                deleteSearchKeyWordContact(finalHolder.tv_keyword.getText().toString());
            }
        });

        return convertView;
    }


    public class ViewHolder {
        public TextView tv_keyword;
        public ImageView iv_delete;

        public ViewHolder(View v) {
            tv_keyword = (TextView) v
                    .findViewById(R.id.contact_search_history_keyword);
            iv_delete = (ImageView) v
                    .findViewById(R.id.contact_search_history_delete);
        }
    }

    public void deleteSearchKeyWordContact(String keyWordHistory) {
        // Deletes only within the current user's history, matching the entry by its keyword text.
        int uid = LoginInfo.getCurrentUserID(mContext);

        ContactHistoryDao Hdao = new ContactHistoryDao(mContext);

        Hdao.deleteContactSearchHistory(uid,keyWordHistory);

    }

}
