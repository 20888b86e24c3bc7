/*
 * Lists saved search keywords, one per row. Each row's delete icon removes that entry from the
 * shared list, refreshes the view and deletes it in MessageSearchHistoryDao for the current user's
 * id and keyword.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageSearchHistory;
import com.priderix.android.R;
import com.priderix.android.dbDao.MessageSearchHistoryDao;

import java.util.List;

/**
 * 消息搜索历史：每行一个关键词，删除按钮把它从列表和数据库中删掉
 */
public class MessageSearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<MessageSearchHistory> list_history;

    public MessageSearchHistoryAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * 保存调用方的列表本身，删除时同步从中移除
     */
    public void setHistoryData(List<MessageSearchHistory> list) {
        this.list_history = list;
    }

    @Override
    public int getCount() {
        // Returns no rows until setHistoryData supplies a list.
        return list_history == null ? 0 : list_history.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_contact_search_item_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageSearchHistory history = list_history.get(position);
        holder.tv_keyword.setText(history.keyword);
        // Rebuilt on each bind, so a recycled row deletes the entry it now shows.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by object instead of position; the list is the caller's, so their copy
                // shrinks as well.
                list_history.remove(history);
                notifyDataSetChanged();
                // The database row is identified by the current user id and the keyword.
                new MessageSearchHistoryDao(mContext).deleteMessageSearchHistory(
                        LoginInfo.getCurrentUserID(mContext), history.keyword);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_keyword;
        public ImageView iv_delete;

        public ViewHolder(View v) {
            tv_keyword = (TextView) v.findViewById(R.id.contact_search_history_keyword);
            iv_delete = (ImageView) v.findViewById(R.id.contact_search_history_delete);
        }
    }
}
