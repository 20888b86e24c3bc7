package com.priderix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.R;
import com.priderix.android.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToDoToReadAdapter extends BaseExpandableListAdapter {

    private Context context;
    public List<MessageModel> list = new ArrayList<MessageModel>();
    public List<String> groupList;
    public Map<String, List<MessageModel>> map;
    /**
     * Holds the list for the most recently started date group while initdata runs. It survives
     * between rebuilds, but the first non-urgent message after a clear always replaces it, because
     * groupList is then empty.
     */
    public List<MessageModel> childList;

    public ToDoToReadAdapter(Context context, List<MessageModel> list) {
        this.context = context;
        this.list = list;
        groupList = new ArrayList<String>();
        map = new HashMap<String, List<MessageModel>>();

        initdata();
    }

    /**
     * Clearing first matters because initdata only appends, so old dates and urgent entries would
     * otherwise remain. Nothing here calls notifyDataSetChanged.
     */
    public void setData(List<MessageModel> list) {
        this.list = list;

        groupList.clear();
        map.clear();

        initdata();

    }

    /**
     * A date already in groupList adds to childList, which is the list of the newest date seen, so
     * messages sharing a date must be adjacent. Dates A, A, B give groups [A, B] with two and one
     * children. Re-putting the same list object into map on each step changes nothing.
     */
    private void initdata() {

        List<MessageModel> urgentList = new ArrayList<MessageModel>();

        for (MessageModel model : list) {
            if (model.urgent_type == 1) {

                if (groupList.contains("urgentType")) {
                    urgentList.add(model);
                } else {
                    // Inserting at index 0 puts the urgent group ahead of date groups already
                    // added, so [d1, d2] becomes [urgentType, d1, d2].
                    groupList.add(0, "urgentType");
                    urgentList.add(model);
                }

                // 装载紧急
                map.put("urgentType", urgentList);

            } else {

                if (groupList.contains(model.getMsg_Date())) {
                    childList.add(model);
                } else {
                    groupList.add(model.getMsg_Date());
                    childList = new ArrayList<MessageModel>();
                    childList.add(model);
                }

                // 加载非紧急
                map.put(model.getMsg_Date(), childList);

            }

        }

    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key gets its map entry in the same step it joins groupList, so any valid position
        // finds a list.
        return map.get(groupList.get(groupPosition)).size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return map.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is just the position, so it shifts whenever setData changes the group order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group and child rows share the ViewHolder class but inflate different layouts. A group
        // holder fills only date.
        ViewHolder vHolder = null;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_todotoread_group, null);
            vHolder.date = (TextView) convertView.findViewById(R.id.todoto_date);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // The urgent header shows no date. Setting visibility both ways on every bind keeps a
        // recycled header correct.
        if (groupList.get(groupPosition).equals("urgentType")) {
            vHolder.date.setVisibility(View.GONE);
        } else {
            vHolder.date.setVisibility(View.VISIBLE);
            vHolder.date.setText(groupList.get(groupPosition));
        }

        return convertView;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (convertView == null) {

            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_todotoread_child, null);
            vHolder.urgent = (ImageView) convertView.findViewById(R.id.iv_urgent);
            vHolder.title = (TextView) convertView.findViewById(R.id.tv_todo_title);
            vHolder.time = (TextView) convertView.findViewById(R.id.tv_todo_time);
            vHolder.view_end = (View) convertView.findViewById(R.id.view_end);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        MessageModel msg = map.get(groupList.get(groupPosition).toString()).get(childPosition);
        if (groupList.get(groupPosition).equals("urgentType")) {
            vHolder.urgent.setVisibility(View.VISIBLE);
        } else {
            vHolder.urgent.setVisibility(View.GONE);
        }

        // The divider is hidden only for the last child of its group; with three children, only
        // childPosition 2 hides it.
        if (childPosition == (map.get(groupList.get(groupPosition).toString()).size() - 1)) {
            vHolder.view_end.setVisibility(View.GONE);
        } else {
            vHolder.view_end.setVisibility(View.VISIBLE);
        }

        // Only is_read 0 and 1 set a colour. Any other value keeps the colour the recycled view
        // already had.
        if (msg.is_read == 0) {
            vHolder.title.setTextColor(context.getResources().getColor(R.color.textlight));
        } else if (msg.is_read == 1) {
            vHolder.title.setTextColor(context.getResources().getColor(R.color.texthint));

        }


        // msg_time is parsed and compared with now through Utils.dateDiff in mode 2, then offset
        // by 24. If dateDiff returns -5, the label counts 19 remaining. If it returns -30, the sum
        // is -6 and the label shows 6 over.
        if (msg.todo_type == 1) {
            Date mModelMills = Utils.stringToDate(msg.msg_time, "yyyy-MM-dd HH:mm:ss");
            long lDiff = Utils.dateDiff(mModelMills, new Date(), 2);
            String lResidue = cuntTime(24 + lDiff);
            vHolder.title.setText(lResidue + msg.title);
        } else {
            vHolder.title.setText(msg.title);
        }

        vHolder.time.setText(msg.getMsg_Time());

        return convertView;
    }

    /**
     * Zero counts as remaining, giving the remaining label with 0hrs. Negative values print their
     * absolute value with the overdue label.
     */
    private String cuntTime(long lDiff) {
        String lResidue;
        if (lDiff >= 0) {
            lResidue = "[剩 " + lDiff + "hrs]";
        } else {
            lResidue = "[超 " + (-lDiff) + "hrs]";
        }
        return lResidue;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        TextView company;
        ImageView move;
        TextView date;
        TextView sender;
        ImageView icon;
        TextView time;
        TextView title;
        TextView type;
        ImageView urgent;
        View view_end;
    }
}
