/*
 * Binds a RecyclerView feed of work-circle posts. Each row shows the poster, text that collapses
 * at six lines, an image grid or link card, a relative time, delete and action buttons, and a
 * panel of rewards, likes and comments. Optional header, footer and empty views take extra
 * positions, and getItemViewType, getItemCount and getRealItemPosition together map adapter
 * positions to indexes in the shared static mList. Person ids are resolved through ContactDao, and
 * rewards, likes and comments whose people are not found are left out. Actions go out through
 * WorkRingLogic, EventBus events or started activities, and the chosen row index is left in the
 * static mPosition/mChildPosition.
 */
package com.priderix.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.WorkRingLogic;
import com.priderix.android.R;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.activity.OpenHongBaoActivity;
import com.priderix.android.activity.PointDetailActivity;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.event.ShowEditTextEvent;
import com.priderix.android.event.TransfereeImageEvent;
import com.priderix.android.event.WorkRingJumpUrlEvent;
import com.priderix.android.fragment.FragmentWorkRing;
import com.priderix.android.model.WorkRingCommentEntity;
import com.priderix.android.model.WorkRingDetailEntity;
import com.priderix.android.model.WorkRingMoneyEntity;
import com.priderix.android.model.WorkRingPointEntity;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.DateUtils;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.view.CommonPopupWindow;
import com.priderix.android.view.CustomAlertDialog;
import com.priderix.android.view.MyGridView;
import com.priderix.android.view.WorkRingChildListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：所有人工作圈界面的适配器
 */
public class WorkRingAllAdapter extends RecyclerView.Adapter<WorkRingAllAdapter.WorkRingAllViewHolder> implements View.OnTouchListener {

    /**
     * Used for logging and also passed to ImageUtils.loadPathIcon when loading avatars.
     */
    private final String TAG = "WorkRingAllAdapter";
    //上下文
    private Context mContext;
    //数据集合
    public static ArrayList<WorkRingDetailEntity> mList;
    //对Contact查询的操作对象
    private ContactDao dao;
    //弹窗
    private CommonPopupWindow popupWindow, popupWindow2;
    //设置显示阅读全文最大行数为6行
    private final int MAX_LINE_COUNT = 6;
    //默认的状态
    private final int STATE_UNKNOW = -1;
    //不超过6行的状态
    private final int STATE_NOT_OVERFLOW = 1;
    //收缩状态
    private final int STATE_COLLAPSED = 2;
    //展开状态
    private final int STATE_EXPANDED = 3;
    //黑名单开关状态，非0时隐藏删除和操作按钮
    public static int isBlack;
    //设置评论的列表弹窗时获取的所在评论集合中的position  用于删除数据
    public static int mPosition;
    //设置评论的列表弹窗时获取的所在评论集合中的childPosition  用于删除数据
    public static int mChildPosition;
    //设置TextView长按事件的坐标
    int X, Y;
    //屏幕的总高度
    int maxHeight;
    /**
     * Each of these views, when set, adds one extra position in getItemCount; the empty view
     * counts only while mList has no entries.
     */
    private View mHeaderView;
    private View mFooterView;
    private View mEmptyView;
    /**
     * Built once from mContext in the constructor and used only to inflate normal post rows.
     */
    private LayoutInflater inflater;
    //点赞人员显示的最大行数，0为全部显示
    private int POINT_NUM = 0;
    /**
     * Replaced on every bind with the likers of the row being bound; each row's tv_point tag keeps
     * its own list reference even after this field is replaced.
     */
    private ArrayList<Contact> contactsList;
    /**
     * Holds the delete dialog so its button listener can dismiss it.
     */
    private CustomAlertDialog dialog;
    /**
     * View type codes returned by getItemViewType and used in onCreateViewHolder to choose which
     * view backs a holder.
     */
    private int ITEM_TYPE_NORMAL = 0;
    private int ITEM_TYPE_HEADER = 1;
    private int ITEM_TYPE_FOOTER = 2;
    private int ITEM_TYPE_EMPTY = 3;
    //正文展开/收缩状态，按article_id保存
    private SparseArray<Integer> mTextStateList;


    /**
     * The list is kept by reference in the static mList, so addDatas appends to the caller's list
     * and every instance sees the last list assigned.
     */
    public WorkRingAllAdapter(Context context, ArrayList<WorkRingDetailEntity> list) {
        mContext = context;
        mList = list;
        dao = new ContactDao(mContext);
        inflater = LayoutInflater.from(mContext);
        // The key ends with the user id, so each account has its own switch; the default 0 shows
        // delete and action buttons, and BaseConstants.loginInfo must already be set.
        isBlack = TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).getInt("WORK_RING_IS_BLACK" + BaseConstants.loginInfo.userID, 0);
        mTextStateList = new SparseArray<>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        maxHeight = wm.getDefaultDisplay().getHeight();
        // 0 is the default and means every liker's name is shown; any other value is the line
        // limit for the like text.
        POINT_NUM = TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).getInt("workcirl_point_num", 0);
    }

    /**
     * The header always sits at position 0, so inserting at 0 announces it.
     */
    public void addHeaderView(View v) {
        this.mHeaderView = v;
        this.notifyItemInserted(0);
    }

    /**
     * getItemCount already includes the new footer here, so getItemCount() - 1 is the footer's
     * index.
     */
    public void addFooterView(View v) {
        this.mFooterView = v;
        this.notifyItemInserted(this.getItemCount() - 1);
    }

    /**
     * The empty view changes the count only when the list is empty, so the whole set is refreshed
     * rather than one position.
     */
    public void setEmptyView(View v) {
        this.mEmptyView = v;
        this.notifyDataSetChanged();
    }

    /**
     * New posts go at the end of the shared list, followed by a full refresh.
     */
    public void addDatas(ArrayList<WorkRingDetailEntity> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run header first, then footer, then empty. Example: header, footer and an empty
        // view with no posts gives a count of 3, with 0 as header, 2 as footer and 1 as empty.
        // With two posts, header and footer, positions 1 and 2 are normal rows.
        if (mHeaderView != null && position == 0)
            return ITEM_TYPE_HEADER;
        if (mFooterView != null && position == getItemCount() - 1)
            return ITEM_TYPE_FOOTER;
        if (mEmptyView != null && mList.size() == 0)
            return ITEM_TYPE_EMPTY;
        return ITEM_TYPE_NORMAL;
    }

    /**
     * Subtracts one only when a header exists. Example: adapter position 3 with a header maps to
     * mList index 2.
     */
    private int getRealItemPosition(int position) {
        if (mHeaderView!=null){
            return position-1;
        }else {
            return position;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(final WorkRingAllViewHolder holder, int oldPosition) {
        // Header, footer and empty rows are ready-made views with nothing to bind.
        int type = getItemViewType(oldPosition);
        if (type == ITEM_TYPE_HEADER || type == ITEM_TYPE_FOOTER || type == ITEM_TYPE_EMPTY) {
            return;
        }
        final int position = getRealItemPosition(oldPosition);
        //查出人员信息
        final Contact contact = getContact(mList.get(position).person_id);
        // Reset first because the holder may be recycled and still show the previous row's avatar.
        holder.iv_head.setImageResource(R.drawable.default_no_sex);
        if (contact != null) {
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳联系人详细信息
                    if (contact != null) {
                        Intent intent = new Intent(mContext, ContactsDetailsActivity.class);
                        intent.putExtra("asd", contact);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        if (contact != null) {
            // The avatar path is stored as the tag here and cleared to null in the else branch, so
            // a recycled holder never keeps another row's tag.
            holder.iv_head.setTag(contact.avatar);
            holder.tv_name.setText(contact.all_name);
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent2ContactsDetail(contact);
                }
            });
        } else {
            // A poster not found in the local contact table gets no head or name click listeners.
            holder.iv_head.setOnClickListener(null);
            holder.tv_name.setOnClickListener(null);
            holder.iv_head.setTag(null);
            // With no contact found, the raw numeric person id is shown as the name.
            holder.tv_name.setText(mList.get(position).person_id + "");
        }
        //设置头像图片
        if (contact != null) {
            // Only runs with a contact; otherwise the default image set above stays.
            ImageUtils.loadPathIcon(TAG, contact.avatar, holder.iv_head, contact.gender);
        }
        //设置图片九宫格
        holder.gv_image.setTag(position);
        //根据type来判断是图片还是分享网址  1为图文类型  其他为外部链接
        if (mList.get(position).type == 1) {
            // Type 1 rows use the image grid, so the link card and its title are hidden.
            holder.rl_url_bg.setVisibility(View.GONE);
            holder.tv_url_title.setVisibility(View.GONE);
            // The grid is hidden for a post with no files, but its adapter below is still set.
            if (mList.get(position).file.size() > 0) {
                holder.gv_image.setVisibility(View.VISIBLE);
            } else {
                holder.gv_image.setVisibility(View.GONE);
            }

           // For one image the grid gets fresh WRAP_CONTENT params. Otherwise the width is written
           // into the existing params object. Example: 4 images give 2 columns at 165dp, which is
           // 248px at density 1.5. Three images, or five or more, give 3 columns at 250dp.
           LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gv_image.getLayoutParams();
            //设置图片宫格的宽度
            if (mList.get(position).file.size() == 1) {
                holder.gv_image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.gv_image.setNumColumns(1);
            } else if (mList.get(position).file.size() == 2 || mList.get(position).file.size() == 4) {
                params.width = dip2px(mContext, 165);
                holder.gv_image.setNumColumns(2);
            } else {
                params.width = dip2px(mContext, 250);
                holder.gv_image.setNumColumns(3);
            }
            //图片的适配器
            WorkRingImageAdapter mAdapter = new WorkRingImageAdapter(mContext, mList.get(position).file);
            // A new image adapter is built on every bind from this post's file list.
            holder.gv_image.setAdapter(mAdapter);
            holder.gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int img_position, long id) {
                    // Sends the tapped index, the full file list and the grid view on the event
                    // bus for a subscriber to open the image viewer.
                    EventBus.getDefault().post(new TransfereeImageEvent(img_position, mList.get(position).file, holder.gv_image));
                }
            });
        } else {
            // Any type other than 1 is a shared link, so the grid is hidden and the title card
            // shown.
            holder.gv_image.setVisibility(View.GONE);
            holder.rl_url_bg.setVisibility(View.VISIBLE);
            holder.tv_url_title.setVisibility(View.VISIBLE);
            holder.tv_url_title.setText(mList.get(position).title);
            holder.tv_url_title.setTag(position);
            holder.rl_url_bg.setTag(position);
            // The touch listener only records X and Y, which showPopSimpleCopy uses to place the
            // copy popup at the finger.
            holder.rl_url_bg.setOnTouchListener(this);
            holder.rl_url_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is not opened here; its url is posted on the event bus for a
                    // subscriber to handle.
                    EventBus.getDefault().post(new WorkRingJumpUrlEvent(mList.get(position).url));
                }
            });
            holder.rl_url_bg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so no click follows it.
                    showPopSimpleCopy(holder.rl_url_bg, mList.get(position).url);
                    return true;
                }
            });
        }
        //设置内容样式
       if (!mList.get(position).content.trim().isEmpty()) {
            // Keyed by article id rather than position, so the state follows the post across
            // inserts and view recycling; an article not seen yet reads as STATE_UNKNOW.
            int state = mTextStateList.get(mList.get(position).getArticle_id(), STATE_UNKNOW);
            holder.tv_content.setText(mList.get(position).content);
            holder.tv_content.setVisibility(View.VISIBLE);
            // Records the touch point for the long-press copy popup, as for the link card.
            holder.tv_content.setOnTouchListener(this);
            holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopSimpleCopy(holder.tv_content, mList.get(position).content);
                    return true;
                }
            });
            holder.tv_upAndDown.setTag(position);
            if (state == STATE_UNKNOW) {
                // First bind of this article: its line count is measured once before drawing.
                // Example: 9 lines is cut to 6 with the expand label shown and STATE_COLLAPSED
                // saved. 4 lines hides the label and saves STATE_NOT_OVERFLOW.
                holder.tv_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed before anything else so the measurement runs only once per
                        // listener.
                        holder.tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (holder.tv_content.getLineCount() > MAX_LINE_COUNT) {
                            holder.tv_content.setMaxLines(MAX_LINE_COUNT);
                            holder.tv_upAndDown.setVisibility(View.VISIBLE);
                            holder.tv_upAndDown.setText(R.string.ring_down);
                            mTextStateList.put(mList.get(position).getArticle_id(), STATE_COLLAPSED);
                        } else {
                            holder.tv_upAndDown.setVisibility(View.GONE);
                            mTextStateList.put(mList.get(position).getArticle_id(), STATE_NOT_OVERFLOW);
                        }
                        // Returning true lets the current draw go ahead with the new line limit.
                        return true;
                    }
                });
                // Clears any limit left by a recycled holder, so getLineCount in the listener
                // counts the full text.
                holder.tv_content.setMaxLines(Integer.MAX_VALUE);
                holder.tv_content.setText(mList.get(position).getContent());
            } else {
                // Known states are applied directly without measuring again.
                switch (state) {
                    case STATE_NOT_OVERFLOW:
                        holder.tv_upAndDown.setVisibility(View.GONE);
                        break;
                    case STATE_COLLAPSED:
                        holder.tv_content.setMaxLines(MAX_LINE_COUNT);
                        holder.tv_upAndDown.setVisibility(View.VISIBLE);
                        holder.tv_upAndDown.setText(R.string.ring_down);
                        break;
                    case STATE_EXPANDED:
                        holder.tv_content.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_upAndDown.setVisibility(View.VISIBLE);
                        holder.tv_upAndDown.setText(R.string.ring_up);
                        break;
                }
                holder.tv_content.setText(mList.get(position).getContent());
            }
            // Reads the state at click time and toggles only between collapsed and expanded;
            // STATE_NOT_OVERFLOW and STATE_UNKNOW make a click do nothing.
            holder.tv_upAndDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int state = mTextStateList.get(mList.get(position).getArticle_id(), STATE_UNKNOW);
                    if (state == STATE_COLLAPSED) {
                        holder.tv_content.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_upAndDown.setText(R.string.ring_up);
                        mTextStateList.put(mList.get(position).getArticle_id(), STATE_EXPANDED);
                    } else if (state == STATE_EXPANDED) {
                        holder.tv_content.setMaxLines(MAX_LINE_COUNT);
                        holder.tv_upAndDown.setText(R.string.ring_down);
                        mTextStateList.put(mList.get(position).getArticle_id(), STATE_COLLAPSED);
                    }
                }
            });
        } else {
            // Content that is empty after trimming hides both the text and its toggle.
            holder.tv_upAndDown.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.GONE);
        }
        //设置时间
        DateUtils dateUtils = new DateUtils(mContext);
        // Turns create_time into milliseconds and formats its distance from now with DateUtils.
        String dateString = dateUtils.dateDiff(DateUtils.getMillisecond(mList.get(position).create_time), DateUtils.getNow());
        holder.tv_time.setText(dateString);
        //设置删除 是否显示
        if (isBlack == 0 && mList.get(position).person_id == Constants.loginInfo.userID) {
            // Delete is offered only when the switch is 0 and the post belongs to the logged-in
            // user.
            holder.tv_delete.setVisibility(View.VISIBLE);
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(position);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the space the delete label takes in the row.
            holder.tv_delete.setVisibility(View.INVISIBLE);
        }
        holder.btn_function.setTag(position);
        // A nonzero switch hides the action button, so no like, comment or reward popup can be
        // opened from this row.
        if (isBlack != 0) {
            holder.btn_function.setVisibility(View.GONE);
        } else {
            holder.btn_function.setVisibility(View.VISIBLE);
            //动态操作
            holder.btn_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupFromRight(holder.btn_function, position);
                }
            });
        }
        // 评论和点赞的最外面那层
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        holder.rl_comment.setTag(position);
        holder.rl_point_result.setTag(position);
        // A fresh list for each bind, so likers from one row never mix into another row's tag.
        contactsList = new ArrayList<>();
        // With no comments, likes or rewards at all, the whole panel is hidden and the steps below
        // are skipped.
        if (mList.get(position).getComment().size() == 0 && mList.get(position).getPoint().size() == 0 && mList.get(position).getMoney().size() == 0) {
            holder.rl_comment.setVisibility(View.GONE);
        } else {
            //能查到打赏人的奖赏记录
            ArrayList<WorkRingMoneyEntity> wlist = new ArrayList<>();
            //奖赏列表
            if (mList.get(position).getMoney().size() > 0) {
                // Keeps only rewards whose giver is found in the local contact table.
                for (WorkRingMoneyEntity entity : mList.get(position).getMoney()) {
                    Contact con = getContact(entity.person_id);
                    if (con != null) {
                        wlist.add(entity);
                    }
                }
                if (wlist.size() > 0) {
                    //奖励子布局适配器
                    WorkRingRewardAdapter rewardAdapter = new WorkRingRewardAdapter(mContext, wlist);
                    // The reward list is shown only when at least one reward survived the filter.
                    holder.lv_reward.setVisibility(View.VISIBLE);
                    holder.lv_reward.setAdapter(rewardAdapter);
                } else {
                    holder.lv_reward.setVisibility(View.GONE);
                }
            } else {
                holder.lv_reward.setVisibility(View.GONE);
            }
            //点赞列表
            if (mList.get(position).getPoint().size() > 0) {
                mList.get(position).getPoint();
                // The names follow a prefix of four spaces. The emptiness checks below trim, so a
                // like list where no contact was found counts as empty.
                spannableStringBuilder.append("    ");
                for (WorkRingPointEntity entity : mList.get(position).getPoint()) {
                    Contact con = dao.queryUserIdData(entity.person_id);
                    if (con != null) {
                        contactsList.add(con);
                        // Each found liker adds a clickable "Name, " span that opens that person's
                        // details.
                        spannableStringBuilder.append(clickableName(con));
                    }
                    Log.d(TAG, "contactsList: " + contactsList.size());
                }
                //所有点赞的联系人
                holder.tv_point.setTag(contactsList);

                // Tapping the like text opens PointDetailActivity with the list stored in the tag,
                // which holds only the likers found in contacts.
                holder.tv_point.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PointDetailActivity.class);
                        intent.putExtra("point_detail", (ArrayList<Contact>) holder.tv_point.getTag());
                        mContext.startActivity(intent);
                    }
                });
                // Removes the trailing ", " from the last name. Example: "    Ann, Bob, " trims to
                // end with a comma, so two characters are deleted, leaving "    Ann, Bob".
                if (spannableStringBuilder.toString().trim().endsWith(",")) {
                    spannableStringBuilder.delete(spannableStringBuilder.length() - 2, spannableStringBuilder.length());
                }
                // Empty here means no liker was found in contacts, leaving only the space prefix.
                if (!spannableStringBuilder.toString().trim().isEmpty()) {
                    holder.rl_point_result.setVisibility(View.VISIBLE);
                    holder.tv_point.setVisibility(View.VISIBLE);
                    holder.tv_point.setText(spannableStringBuilder);
                    // A nonzero POINT_NUM removes the movement method, so single names are no
                    // longer clickable, and cuts the text at POINT_NUM lines with an ending
                    // ellipsis. Example: POINT_NUM 2 shows two lines ending in "…".
                    if (POINT_NUM!=0){//不等于0时按行数截断显示
                        holder.tv_point.setMovementMethod(null);
                        holder.tv_point.setMaxLines(POINT_NUM);
                        holder.tv_point.setEllipsize(TextUtils.TruncateAt.END);
                    }else {//等于0时显示所有的点赞用户名
                        // With no line limit, LinkMovementMethod lets each name span take its own
                        // click.
                        holder.tv_point.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.tv_point.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_point.setEllipsize(null);
                    }
                } else {
                    holder.tv_point.setVisibility(View.GONE);
                    holder.rl_point_result.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                }
            } else {
                holder.tv_point.setVisibility(View.GONE);
                holder.rl_point_result.setVisibility(View.GONE);
            }
            //设置评论
            holder.lv_comment.setTag(position);
            // Starts empty so the separator and panel checks below see size 0 when there are no
            // comments.
            ArrayList<WorkRingCommentEntity> cList = new ArrayList<>();
            if (mList.get(position).getComment().size() > 0) {
                // This is the same list returned by getComment(), so the removals below act on
                // that list.
                cList = mList.get(position).getComment();
                // Walks backwards so a removal never shifts an index not yet visited. A comment is
                // dropped when its author is unknown or, for a nonzero comment_type, when the
                // person it answers is unknown.
                for (int i = cList.size() - 1; i >= 0; i--) {
                    Contact con = getContact(cList.get(i).getPerson_id());
                    if (con == null) {
                        cList.remove(cList.get(i));
                    } else {
                        if (cList.get(i).getComment_type() != 0) {
                            Contact con1 = getContact(cList.get(i).getParent_person_id());
                            if (con1 == null) {
                                cList.remove(cList.get(i));
                            }
                        }
                    }
                }
                if (cList.size() > 0) {
                    //评论子布局适配器
                    CommentListAdapter commentListAdapter = new CommentListAdapter(mContext, cList, position);
                    // Hidden instead when every comment was filtered out.
                    holder.lv_comment.setVisibility(View.VISIBLE);
                    holder.lv_comment.setAdapter(commentListAdapter);
                } else {
                    holder.lv_comment.setVisibility(View.GONE);
                }
            } else {
                holder.lv_comment.setVisibility(View.GONE);
            }
            //所有的根据判断来显示
            holder.line.setTag(position);
            // The separator shows for comments with likes, or comments with rewards; rewards with
            // likes and no comments get no separator.
            if (cList.size() > 0 && !spannableStringBuilder.toString().trim().isEmpty()) {//有评论和点赞
                holder.line.setVisibility(View.VISIBLE);
            } else if (wlist.size() > 0 && cList.size() > 0) {//有奖励和评论
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
            // Decided again after filtering, since posts whose entries all name unknown people end
            // up with nothing to show.
            if (wlist.size() == 0 && cList.size() == 0 && spannableStringBuilder.toString().trim().isEmpty()) {
                holder.rl_comment.setVisibility(View.GONE);
            } else {
                holder.rl_comment.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: no posts, an empty view and a header give a count of 2; twenty posts with
        // header and footer give 22, and the empty view no longer counts.
        int count = mList.size();
        if (mEmptyView != null && count == 0) {
            count++;
        }

        if (mHeaderView != null) {
            count++;
        }
        if (mFooterView != null) {
            count++;
        }

        return count;
    }

    @Override
    public WorkRingAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WorkRingAllViewHolder holder = null;
        if (viewType == ITEM_TYPE_HEADER) {
            // The header, empty and footer holders wrap the single view object stored for each,
            // rather than inflating a new one.
            holder= new WorkRingAllViewHolder(mHeaderView);
        }else if (viewType==ITEM_TYPE_EMPTY){
            holder= new WorkRingAllViewHolder(mEmptyView);
        }else if (viewType==ITEM_TYPE_FOOTER){
            holder= new WorkRingAllViewHolder(mFooterView);
        }else {
            // Inflated against the parent for correct layout params but not attached; RecyclerView
            // attaches it.
            View view = inflater.inflate(R.layout.item_work_ring_all, parent, false);
             holder = new WorkRingAllViewHolder(view);
        }
        return holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stores the touch point relative to the touched view for the copy popups. Returning false
        // leaves the event for the click and long-click listeners.
        X = (int) event.getX();
        Y = (int) event.getY();
        return false;
    }

    /**
     * 长按TextView或地址出现的PopupWindow
     *
     * @param text
     */
    public void showPopSimpleCopy(View view, final String text) {
        //设置contentView
        popupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_work_ring_url)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        Button btn_copy = (Button) view.findViewById(R.id.btn_copy_popup_work_ring);
                        btn_copy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copy(text);
                                popupWindow.dismiss();
                            }
                        });
                    }
                })
                .setOutsideTouchable(true)
                .create();
        // The popup is anchored below the view and raised by the distance from the touch point to
        // the view's bottom. Example: height 300 and Y 120 give yoff -180, so the popup's top sits
        // at the touched height, X pixels from the left.
        int xoff = X;
        int yoff = 0 - (view.getHeight() - Y);
        popupWindow.showAsDropDown(view, xoff, yoff);

    }

    /**
     * 点击评论后出来的PopupWindow
     *
     * @param view
     */
    public void showPopUp(View view, final int parentPosition, final int childPosition) {
        //设置contentView
        popupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_work_ring_comment)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        Button btn_copy = (Button) view.findViewById(R.id.btn_copy_popup_work_ring);
                        Button btn_delete = (Button) view.findViewById(R.id.btn_delete_popup_work_ring);
                        btn_copy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty comment is not copied, but the popup still closes.
                                if (!mList.get(parentPosition).getComment().get(childPosition).comment_content.isEmpty()) {
                                    copy(mList.get(parentPosition).getComment().get(childPosition).comment_content);
                                }
                                popupWindow.dismiss();
                            }
                        });
                        btn_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               // The deletion is sent through WorkRingLogic, and the post and
                               // comment indexes are left in the static fields for the code that
                               // handles the result.
                               WorkRingLogic.newInstance().deleteComment(mList.get(parentPosition).getComment().get(childPosition).comment_id);
                                mPosition=parentPosition;
                                mChildPosition=childPosition;
                                popupWindow.dismiss();
                            }
                        });
                        // The delete button stays only for the logged-in user's own comments.
                        if (mList.get(parentPosition).getComment().get(childPosition).person_id != Constants.loginInfo.userID) {
                            btn_delete.setVisibility(View.GONE);
                        }
                    }
                })
                .setOutsideTouchable(true)
                .create();
        // Same finger-based placement as in showPopSimpleCopy.
        int xoff = X;
        int yoff = 0 - (view.getHeight() - Y);
        popupWindow.showAsDropDown(view, xoff, yoff);

    }

    public void showPopupFromRight(View view, final int parentPosion) {
        // 初始化点赞 显示内容
        final int type = checkPoint(mList.get(parentPosion).point);
        popupWindow2 = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_work_ring_point)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.7f)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        LinearLayout btn_point = (LinearLayout) view.findViewById(R.id.ll_point_work_ring_all);
                        TextView tv_point = (TextView) view.findViewById(R.id.btn_point_work_ring_all);
                        if (type == 1) {
                            tv_point.setText(mContext.getString(R.string.ring_not_point));
                        } else {
                            tv_point.setText(mContext.getString(R.string.ring_point));
                        }
                        btn_point.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (type == 1) {
                                    // Passes 0 to withdraw an existing like and 1 to add one.
                                    point(mList.get(parentPosion).article_id, 0);
                                } else {
                                    point(mList.get(parentPosion).article_id, 1);
                                }
                                MobclickAgent.onEvent(mContext, "circle_thumbs_up");
                                mPosition = parentPosion;
                                popupWindow2.dismiss();
                            }
                        });

                        LinearLayout btn_comment = (LinearLayout) view.findViewById(R.id.ll_comment_work_ring_all);
                        btn_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sets the fragment's static input flag, then asks the fragment by
                                // event to open the comment box for this article.
                                FragmentWorkRing.isInputShow = 1;
                                MobclickAgent.onEvent(mContext, "circle_comment");
                                mPosition = parentPosion;
                                EventBus.getDefault().post(new ShowEditTextEvent(mList.get(parentPosion).article_id, 0));
                                popupWindow2.dismiss();


                            }
                        });
                        View v = view.findViewById(R.id.v_money_work_ring_all);
                        LinearLayout btn_money = (LinearLayout) view.findViewById(R.id.ll_money_work_ring_all);
                        //判断动态是否是本人发布
                        if (mList.get(parentPosion).person_id == Constants.loginInfo.userID) {
                            // The reward button and its divider are hidden on the user's own
                            // posts, so users cannot reward themselves.
                            v.setVisibility(View.GONE);
                            btn_money.setVisibility(View.GONE);
                            //现在为不可打赏状态
                        } else {
                            v.setVisibility(View.VISIBLE);
                            btn_money.setVisibility(View.VISIBLE);
                            btn_money.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, OpenHongBaoActivity.class);
                                    // The receiver type, poster id and article id are passed as
                                    // extras to OpenHongBaoActivity.
                                    intent.putExtra("receiverType", 4);
                                    intent.putExtra("hostID", mList.get(parentPosion).person_id);
                                    intent.putExtra("article_id", mList.get(parentPosion).article_id);
                                    mContext.startActivity(intent);
                                    MobclickAgent.onEvent(mContext, "circle_reward");
                                    mPosition = parentPosion;
                                    popupWindow2.dismiss();

                                }
                            });

                        }

                    }
                })
                .setOutsideTouchable(true)
                .create();
        //点赞气泡出现的位置，本人发布的动态没有打赏按钮
        if (mList.get(parentPosion).person_id == Constants.loginInfo.userID) {
            // Shifts the popup left by a multiple of the anchor's width, 5 with two buttons and 7
            // with three, and lifts it by the anchor's height plus 10px. Example: a 40px-wide
            // button moves it 200px or 280px left.
            popupWindow2.showAsDropDown(view, view.getWidth() * (-5), -view.getHeight() - 10);
        } else {
            popupWindow2.showAsDropDown(view, view.getWidth() * (-7), -view.getHeight() - 10);
        }
    }


    /**
     * 复制功能
     *
     * @param text
     */
    private void copy(String text) {
        ClipboardManager cmb = (ClipboardManager)
                (mContext).getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the text on the system clipboard as plain text, replacing what was there.
        cmb.setText(text);
    }

    public void setList(ArrayList<WorkRingDetailEntity> list) {
        // Replaces the shared static list but triggers no refresh, so a notify call is needed
        // before the rows change.
        this.mList = list;
    }

    /**
     * 点赞
     *
     * @param article_id
     * @param type
     */
    private void point(int article_id, int type) {
        // Sends the like or unlike for the article through WorkRingLogic; type is 1 to like and 0
        // to unlike.
        WorkRingLogic.newInstance().point(article_id, type);
    }

    /**
     * 查询用户
     *
     * @return
     */
    public Contact getContact(int person_id) {
        // Returns null when the id is not stored in the local contact table; every caller here
        // checks for null.
        Contact contact = dao.queryUserIdData(person_id);
        return contact;
    }

    /**
     * 判断是否点赞
     *
     * @return
     */
    private int checkPoint(ArrayList<WorkRingPointEntity> list) {
        // Returns 1 as soon as the logged-in user's id appears, else 0, including for an empty
        // list.
        int type = 0;
        for (WorkRingPointEntity entity : list) {
            if (entity.person_id == Constants.loginInfo.userID) {//是否有本人的点赞
                type = 1;
                break;
            }
        }
        return type;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: 165dp at density 1.5 is
        // 247.5, plus 0.5 is 248.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 显示删除工作圈的dialog
     *
     * @param position
     */
    private void showDeleteDialog(final int position) {
        // Deleting happens in neutralButtonClick, and positiveButtonClick only dismisses. The
        // dialog cannot be cancelled, so one of these buttons must close it.
        dialog = showConfirmDialog("提示", "确认删除吗？", new String[]{"取消", "删除"}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void neutralButtonClick() {
                // The post index goes into mPosition for the code that handles the delete result.
                WorkRingLogic.newInstance().deleteWorkRing(mList.get(position).article_id);
                mPosition=position;
                dialog.dismiss();
            }

            @Override
            public void negativeButtonClick() {
            }
        }).createDialog();
        dialog.show();
    }

    /**
     * 设置每个点赞人名点击跳转以及颜色
     *
     * @param contact
     * @return
     */
    private SpannableString clickableName(final Contact contact) {
        // The trailing ", " is part of the span; onBindViewHolder strips it from the last name
        // only.
        SpannableString string = new SpannableString(contact.all_name + ", ");
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (contact != null) {
                    intent2ContactsDetail(contact);
                }
            }

            @SuppressLint("ResourceType")
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the name in the comment name color with no underline, unlike a default
                // link.
                ds.setColor(mContext.getResources().getColor(R.color.comment_name_color));
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(span, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * 跳到联系人详情界面
     *
     * @param contact
     */
    private void intent2ContactsDetail(Contact contact) {
        // The contact goes to the details screen as the "asd" extra, the same key the avatar click
        // uses.
        Intent intent = new Intent(mContext, ContactsDetailsActivity.class);
        intent.putExtra("asd", contact);
        mContext.startActivity(intent);
    }

    /**
     * 创建确认对话框
     */
    private CustomAlertDialog.Builder showConfirmDialog(String title, String message, String[] buttonString, CustomAlertDialog.DialogButtonClickListener buttonClickListener) {
        // Returns the builder unbuilt; the caller calls createDialog and show.
        CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(mContext);
        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(title);
        dialogBuilder.setIsLoading(false);
        dialogBuilder.setCancelable(false);
        dialogBuilder.addButton(buttonString, buttonClickListener);
        return dialogBuilder;
    }

    /**
     * Looks up every row widget once in the constructor; onBindViewHolder uses these fields only
     * for normal post rows.
     */
    class WorkRingAllViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_content;
        MyGridView gv_image;
        TextView tv_delete;
        TextView tv_upAndDown;
        TextView tv_time;
        ImageButton btn_function;
        RelativeLayout rl_comment;
        TextView tv_point;
        View line;
        WorkRingChildListView lv_comment;
        WorkRingChildListView lv_reward;
        TextView tv_url_title;
        RelativeLayout rl_url_bg;
        RelativeLayout rl_point_result;

        public WorkRingAllViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head_work_ring_all);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name_work_ring_all);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content_work_ring_all);
            gv_image = (MyGridView) itemView.findViewById(R.id.layout_nine_grid);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_del_work_ring_all);
            tv_upAndDown = (TextView) itemView.findViewById(R.id.tv_up_down_work_ring_all);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time_work_ring_all);
            btn_function = (ImageButton) itemView.findViewById(R.id.btn_function_work_ring_all);
            rl_comment = (RelativeLayout) itemView.findViewById(R.id.rl_comment_detail_work_ring_all);
            tv_point = (TextView) itemView.findViewById(R.id.tv_point_list);
            line = (View) itemView.findViewById(R.id.v_line);
            lv_comment = (WorkRingChildListView) itemView.findViewById(R.id.lv_comment_detail_work_ring_all);
            lv_reward = (WorkRingChildListView) itemView.findViewById(R.id.lv_reward_detail_work_ring_all);
            tv_url_title = (TextView) itemView.findViewById(R.id.tv_url_article_work_ring_all);
            rl_url_bg = (RelativeLayout) itemView.findViewById(R.id.rl_url_article_work_ring_all);
            rl_point_result = (RelativeLayout) itemView.findViewById(R.id.rl_potin_result);

        }
    }
}
