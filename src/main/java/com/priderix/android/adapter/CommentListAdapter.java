/*
 * Lists the comments and replies under one feed entry in a ListView, rendering each as a single
 * styled line of clickable names followed by the content. People are looked up in the local
 * contact database, and buildList drops entries whose people are not found there. Taps on a line
 * update static fields of WorkRingAllAdapter and FragmentWorkRing and post an EventBus
 * ShowEditTextEvent. Long taps open a copy/delete popup, which is placed at the point that onTouch
 * last recorded. parentPosition ties this adapter to its row in WorkRingAllAdapter.mList.
 */
package com.priderix.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.WorkRingLogic;
import com.priderix.android.R;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.event.ShowEditTextEvent;
import com.priderix.android.fragment.FragmentWorkRing;
import com.priderix.android.model.WorkRingCommentEntity;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.Constants;
import com.priderix.android.view.CommonPopupWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CommentListAdapter extends BaseAdapter implements View.OnTouchListener {
    private ArrayList<WorkRingCommentEntity> list;
    private Context context;
    private LayoutInflater inflater;
    private ContactDao dao;
    /**
     * Index of the owning feed item in WorkRingAllAdapter.mList. It is used to look up the article
     * id and is written to static fields before showing input or deleting.
     */
    private int parentPosition;
    private String TAG = "CommentListAdapter";
    private boolean isComment = true;
    private CommonPopupWindow popupWindow;
    /**
     * Last touch coordinates inside a comment view, relative to that view. onTouch writes them and
     * showPopUp reads them.
     */
    private int X;
    private int Y;

    public CommentListAdapter(Context mContext, ArrayList<WorkRingCommentEntity> mList,int parentPosition) {
        this.context =mContext;
        this.list =mList;
        this.inflater = LayoutInflater.from(mContext);
        this.parentPosition = parentPosition;
        dao = new ContactDao(mContext);
    }

    public void buildList(){

        // Walks from the end so that removing an entry does not shift the entries still to be
        // checked.
        for (int lIndex = list.size()-1; lIndex>=0;lIndex--){
            if (getContact(list.get(lIndex).getPerson_id()) == null){
                list.remove(list.get(lIndex));
                continue;
            }
            // A non-zero comment_type marks a reply, so its target person (parent_person_id) must
            // also be found in the contact database.
            if (list.get(lIndex).getComment_type()!=0){
                if (getContact(list.get(lIndex).getParent_person_id()) == null){
                    list.remove(list.get(lIndex));
                }
            }

        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder{
        TextView tv_content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder ;
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment_detail, null);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content_item_comment_detail);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_content.setTag(position);
        // Type 0 renders as "Name: content". Any other type renders as "From 回复 To: content", with
        // the Chinese word for reply placed between the two names.
        if (list.get(position).getComment_type() == 0){
            Contact contact = getContact(list.get(position).getPerson_id());
            builder.append(clickableName(contact, list.get(position).person_id, false))
                    .append(clickableContent(position, list.get(position).comment_content));
            this.isComment = true;
        }else {
            Contact contactFrom = getContact(list.get(position).getPerson_id());
            Contact contactTo = getContact(list.get(position).getParent_person_id());
            builder.append(clickableName(contactFrom, list.get(position).person_id, true))
                    .append("回复")
                    .append(clickableName(contactTo, list.get(position).parent_person_id, false))
                    .append(clickableContent(position, list.get(position).comment_content));
            this.isComment = false;
        }
        holder.tv_content.setText(builder);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is recomputed from this row's data because the isComment field holds
                // the type of whichever row was bound last.
                boolean isComment = list.get(position).getComment_type() == 0;
                // Input is requested in two cases: a reply whose author is not the logged-in user
                // while WorkRingAllAdapter.isBlack is 0, or a top-level comment whose
                // parent_person_id is not the logged-in user.
                if ((WorkRingAllAdapter.isBlack == 0 && !isComment && list.get(position).person_id != BaseConstants.loginInfo.userID)
                        || (isComment && list.get(position).parent_person_id != BaseConstants.loginInfo.userID)) {
                    // Marks the input as shown and records the feed position in static fields,
                    // then posts an event carrying the feed item's article id and this comment
                    // author's id.
                    FragmentWorkRing.isInputShow = 1;
                    WorkRingAllAdapter.mPosition = parentPosition;
                    EventBus.getDefault().post(new ShowEditTextEvent(WorkRingAllAdapter.mList.get(parentPosition).article_id,list.get(position).person_id));
                }
            }
        });

        holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so that no click follows it.
                showPopUp(v,parentPosition,position);
                return true;
            }
        });

        // The adapter itself is the touch listener, so every row updates the shared X and Y.
        holder.tv_content.setOnTouchListener(this);

        return convertView;
    }

    private Contact getContact(int person_id) {
        Contact contact = dao.queryUserIdData(person_id);
        return contact;
    }

    /**
     * 返回一个包含可点击为联系人的SpannableString
     */
    private SpannableString clickableName(final Contact contact, int person_id, boolean isContactFrom) {
        // Uses the contact's name if one was found, otherwise the raw numeric id. A trailing ": "
        // is added only when isContactFrom is false, so id 42 in that position becomes "42: ".
        SpannableString ss;
        if (contact !=null){
            if (isContactFrom) {
                ss = new SpannableString(contact.all_name);
            } else {
                ss = new SpannableString(contact.all_name + ": ");
            }
        }else {
            if (isContactFrom) {
                ss = new SpannableString(person_id + "");
            } else {
                ss = new SpannableString(person_id + ": ");
            }
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // People not found in the database are still styled as links, but tapping them
                // does nothing.
                if (contact != null) {
                    intent2ContactsDetail(contact);
                }
            }

            @SuppressLint("ResourceType")
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.comment_name_color));
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 返回一个包含可点击为内容的SpannableString
     */
    private SpannableString clickableContent(final int pos, String content) {
        SpannableString ss = new SpannableString(content);
        // The click handler is empty. The span only forces black text with no underline on the
        // content.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @SuppressLint("ResourceType")
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.black));
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 跳转到联系人详情页面
     */
    private void intent2ContactsDetail(Contact ch) {
        Intent intent = new Intent(context, ContactsDetailsActivity.class);
        // The contact goes in the extra under the key "asd". putExtra accepts a Contact only
        // because Contact is Serializable or Parcelable.
        intent.putExtra("asd", ch );
        context.startActivity(intent);
    }

    public void showPopUp(View v, final int parentPosition, final int position) {

        // A new popup is built on each long press and kept in the field so that the button
        // handlers can dismiss it.
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(R.layout.popup_work_ring_comment)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        final Button btn_copy = (Button) view.findViewById(R.id.btn_copy_popup_work_ring);
                        final Button btn_delete = (Button) view.findViewById(R.id.btn_delete_popup_work_ring);
                        btn_copy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Empty content is not copied, but the popup is dismissed either
                                // way.
                                if (!list.get(position).comment_content.isEmpty())
                                    copy(list.get(position).comment_content);
                                popupWindow.dismiss();
                            }
                        });
                        btn_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Requests deletion by comment_id and records the parent and child
                                // positions in static fields of WorkRingAllAdapter.
                                WorkRingLogic.newInstance().deleteComment(list.get(position).comment_id);
                                WorkRingAllAdapter.mPosition = parentPosition;
                                WorkRingAllAdapter.mChildPosition = position;
                                popupWindow.dismiss();
                            }
                        });

                        // The delete button is hidden unless the comment's author is the logged-in
                        // user.
                        if (list.get(position).person_id != Constants.loginInfo.userID)
                            btn_delete.setVisibility(View.GONE);

                    }

                })
                .setOutsideTouchable(true)
                .create();
        // show the popup at the last touch point
        int xoff = X;
        // showAsDropDown places the popup below the view's bottom edge, so this negative offset
        // lifts it to the touch height. With a view height of 120 and Y of 40, the offset is -80,
        // which puts the popup's top 40 pixels below the view's top, at the touch point. X shifts
        // it sideways in the same way.
        int yoff = 0 - (v.getHeight() - Y);
        popupWindow.showAsDropDown(v, xoff, yoff);

    }

    private void copy(String content){
        // ClipboardManager.setText replaces the clipboard contents with the plain text.
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        X = (int) motionEvent.getX();
        Y = (int) motionEvent.getY();
        // Returning false leaves the event to the normal click, long-click and span handling.
        return false;
    }



}
