/*
 * Backs an expandable list of message search results: each Search4ShowInfo in result becomes a
 * group header showing its typeName, and each MessageReminder in its searchResult becomes a child
 * row with a module icon and a title. setResultData replaces the result list and the keyword that
 * highlight uses in one step, so the two always match. Group and child views are recycled through
 * view tags. Every bind resets the icon to the default before any path load, so a recycled row
 * does not keep the previous item's image.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.model.MessageReminder;
import com.priderix.android.model.Search4ShowInfo;
import com.priderix.android.utility.ImageUtils;

import java.util.ArrayList;

/**
 * 消息搜索结果：按模块分组，组头显示模块名，子项显示模块图标和标题（关键词高亮）
 */
public class MessageSearchResultExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Never null once setResultData has run, because null is replaced by an empty list; the count
     * and get methods call it directly without checks.
     */
    private ArrayList<Search4ShowInfo> result = new ArrayList<Search4ShowInfo>();
    /**
     * An empty keyword turns highlighting off: highlight then returns the title unchanged as a
     * plain string.
     */
    private String keyword = "";

    public MessageSearchResultExpandAdapter(Context context) {
        this.context = context;
    }

    /**
     * 替换结果和关键词，调用方负责刷新列表
     */
    public void setResultData(ArrayList<Search4ShowInfo> result, String keyword) {
        this.result = result == null ? new ArrayList<Search4ShowInfo>() : result;
        this.keyword = keyword == null ? "" : keyword;
    }

    @Override
    public int getGroupCount() {
        return result.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's searchResult must be non-null; a group whose list is empty shows only its
        // header.
        return result.get(groupPosition).searchResult.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return result.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return result.get(groupPosition).searchResult.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_search_group, null);
            name = (TextView) convertView.findViewById(R.id.msg_search_group_name);
            // The group row's tag is the name TextView itself rather than a holder object, since
            // the row has only that one view to bind.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(result.get(groupPosition).typeName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_search_child, null);
            holder = new ChildHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.msg_search_child_icon);
            holder.title = (TextView) convertView.findViewById(R.id.msg_search_child_title);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        MessageReminder mr = result.get(groupPosition).searchResult.get(childPosition);
        // 先放默认图标，有模块图标时再加载
        holder.icon.setImageResource(R.drawable.notification_type_oa);
        if (!TextUtils.isEmpty(mr.moduleIcon)) {
            // The tag and the load both use the module icon with a leading slash, so "img/a.png"
            // becomes "/img/a.png" and the view keeps the path it is expected to show.
            holder.icon.setTag("/" + mr.moduleIcon);
            ImageUtils.loadPathIcon("FragmentMessageSearch", "/" + mr.moduleIcon, holder.icon, -1);
        }
        holder.title.setText(highlight(mr.title));
        return convertView;
    }

    /**
     * 标题中所有关键词（不分大小写）标成高亮色
     */
    private CharSequence highlight(String title) {
        // A null title is shown as empty text instead of failing in the lower-casing below.
        if (title == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return title;
        }
        // Matches are found in lower-cased copies while spans go on the original title, so offsets
        // line up as long as lower-casing keeps the string length; for example, title "Go go GO"
        // with keyword "go" gets spans at 0, 3 and 6.
        SpannableString span = new SpannableString(title);
        String lower = title.toLowerCase();
        String key = keyword.toLowerCase();
        // The colour is read once per title rather than once per match.
        int color = context.getResources().getColor(R.color.blue);
        int start = lower.indexOf(key);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of the last match, so matches never overlap:
            // keyword "aa" in "aaa" highlights only offsets 0 to 2.
            start = lower.indexOf(key, start + key.length());
        }
        return span;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildHolder {
        ImageView icon;
        TextView title;
    }
}
