/*
 * Binds Desktop entries to grid tiles that show a name, an icon and a count badge, and routes taps
 * to screens. getView refreshes the to-do count from MessageOperateDao for type 991, then uses num
 * to choose a numeric badge, a plain dot or none. A tap moves the module id to the front of the
 * shared Constants.commentDesk list and saves that list per user. It then opens attendance for
 * type 201, the to-do screen for 991, or otherwise clears the badge and opens HtmlViewActivity.
 * With isEnd set, the last tile opens DeskTopActivity instead.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.R;
import com.priderix.android.activity.AttendanceActivity;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.DeskTopActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class WorkPlatformBaseAdapter extends BaseAdapter {

    private Context mContext;
    public List<Desktop> datas;
    /**
     * When true, the tile at the last position opens DeskTopActivity instead of its own module.
     */
    public boolean isEnd = false;

    private int ivWidth;                                                // 记录 图片的宽度
    private int ivHeight;                                               // 记录 图片的高度

    public WorkPlatformBaseAdapter(Context mContext, List<Desktop> datas, int ivWidth, int ivHeight) {
        super();
        this.mContext = mContext;
        this.datas = datas;
        this.ivWidth = ivWidth;
        this.ivHeight = ivHeight;
    }

    public WorkPlatformBaseAdapter(Context mContext, List<Desktop> datas, int ivWidth, int ivHeight, boolean isEnd) {
        super();
        this.mContext = mContext;
        this.datas = datas;
        this.ivWidth = ivWidth;
        this.ivHeight = ivHeight;
        this.isEnd = isEnd;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHeadler vHeadler = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.work_gridview_item, null);
            vHeadler = new ViewHeadler(convertView);
            convertView.setTag(vHeadler);
        } else {
            vHeadler = (ViewHeadler) convertView.getTag();
        }

        Desktop desktop = datas.get(position);
        vHeadler.tv_word_item.setText(desktop.getName());

        // Icons are looked up by desktop_icon with a leading slash. The tile with _id -1 uses the
        // local "more" drawable instead.
        String imgUrl = "/" + desktop.desktop_icon;
        if (desktop._id == -1) {
            vHeadler.iv_image_item.setImageResource(R.drawable.quick_more);
        } else {

            // Tagging the view with the URL before loading ties the reused ImageView to the icon
            // it should show now.
            vHeadler.iv_image_item.setTag(imgUrl);
            ImageUtils.loadPathIcon("FragmentSecond",
                    imgUrl, vHeadler.iv_image_item, -1);
        }

        // The to-do tile reads its count from the database on every bind. A zero count sets num
        // to "0", which hides the badge.
        if (desktop.type == 991) {

            MessageOperateDao dao = new MessageOperateDao(mContext);

            // The count is for the logged-in user, so Constants.loginInfo must be set before the
            // grid is drawn.
            int todoCount = dao.getToDoCount(Constants.loginInfo.userID);

            if (todoCount > 0) {
                desktop.num = todoCount + "";
            } else {
                desktop.num = "0";
            }

        }

        // A null num hides both badges.
        if (desktop.num != null) {
            // 点击对应的item,num为1时候显示红点
            if (desktop._id == -1 && desktop.num.equals("1")) {
                // The _id -1 tile with num "1" shows only the plain dot.
                vHeadler.tv_badge_item.setVisibility(View.GONE);
                vHeadler.tv_badge_item2.setVisibility(View.VISIBLE);

            } else {
                // 抽取出来角标数字
                int f = Integer.parseInt(desktop.num);
                // num must be an integer string here, or the parse above throws. Values 1 to 99
                // show as they are, and 100 or more show "99+" (150 shows "99+"). Zero, or the -1
                // set after a tap, hides both badges.
                if (f > 0) {
                    if (f > 0 && f < 100) {
                        vHeadler.tv_badge_item.setText(f + "");
                    } else {
                        vHeadler.tv_badge_item.setText("99+");
                    }
                    vHeadler.tv_badge_item2.setVisibility(View.GONE);
                    vHeadler.tv_badge_item.setVisibility(View.VISIBLE);
                } else {
                    vHeadler.tv_badge_item2.setVisibility(View.GONE);
                    vHeadler.tv_badge_item.setVisibility(View.GONE);
                }
            }

        } else {
            vHeadler.tv_badge_item2.setVisibility(View.GONE);
            vHeadler.tv_badge_item.setVisibility(View.GONE);
        }

        // 点击其中的一个block跳转到对应的页面 设置点击事件
        vHeadler.rl_height_width.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is captured per bind, and the list size is read at tap time.
                if (isEnd && datas.size() == position + 1) {

                    Intent intent = new Intent(mContext, DeskTopActivity.class);
                    mContext.startActivity(intent);

                } else {

                    // The entry is read again at tap time instead of reusing the one bound above.
                    Desktop desktop = datas.get(position);

                    // Sends an analytics event that carries the module name.
                    HashMap<String, String> videoClick = new HashMap<String, String>();
                    videoClick.put("module_name", desktop.getName());
                    MobclickAgent.onEvent(mContext, "business_module_click", videoClick);

                    // An id already in the list is removed and then re-inserted at index 0, and a
                    // new id is simply inserted at index 0, so the tapped module leads the list.
                    if (Constants.commentDesk.contains(desktop.module_id)) {
                        Constants.commentDesk.remove(desktop.module_id);
                        Constants.commentDesk.add(0, desktop.module_id);
                    } else {
                        Constants.commentDesk.add(0, desktop.module_id);
                    }
                    BaseFragment bFragment = new BaseFragment();
                    // The list is stored as its toString text under "desktop" plus the user id, so
                    // each user keeps a separate order.
                    bFragment.saveData("desktop" + Constants.loginInfo.userID, Constants.commentDesk.toString());


                    if (desktop.type == 201) {
                        Intent intent = new Intent(mContext, AttendanceActivity.class);
                        mContext.startActivity(intent);

                    } else if (desktop.type == 991) {

                        Intent intent = new Intent(mContext, ToDoToReadActivity.class);
                        mContext.startActivity(intent);

                    } else {

                        // Marks the tile "-1" locally and asks the server to hide the badge. A
                        // tile already at "-1" skips the request. No redraw is requested here, so
                        // the badge goes away on the next bind.
                        if (desktop.num != null && !desktop.num.equals("-1")) {
                            desktop.num = "-1";
                            hideBadge(desktop);
                        }
                        intent2Html(desktop);
                    }
                }
            }

        });

        return convertView;
    }

    public void hideBadge(Desktop desktop) {
        // Both callbacks are empty, so neither success nor error changes the UI.
        DesktopLogic logic = new DesktopLogic() {
            @Override
            public void updateUIBySucess(String object) {


            }

            @Override
            public void updateUIByError(RequestBaseResult result) {

            }
        };

        logic.hideDesktopBadgeView(desktop.module_id);
    }

    public void intent2Html(Desktop desktop) {

        // The page gets its URL, name and type as extras. FLAG_ACTIVITY_CLEAR_TOP closes
        // activities above an HtmlViewActivity already in the task.
        Intent intent = new Intent(mContext, HtmlViewActivity.class);
        intent.putExtra("gotoURL", desktop.biz_module_url);
        intent.putExtra("moduleName", desktop.getName());
        intent.putExtra("typeID", desktop.type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    class ViewHeadler {

        public ImageView iv_image_item;
        public TextView tv_word_item;
        public TextView tv_badge_item;      // 文字小红点
        public TextView tv_badge_item2;     // 红点
        public RelativeLayout rl_height_width;

        /**
         * Sizes the icon to a square 3/5 of ivWidth using integer maths (200 gives 120 by 120),
         * and the whole cell to ivWidth by ivHeight. Both badges start hidden until getView
         * decides.
         */
        public ViewHeadler(View view) {
            iv_image_item = (ImageView) view.findViewById(R.id.iv_image_item);
            ViewGroup.LayoutParams ivlp = iv_image_item.getLayoutParams();
            ivlp.height = ivWidth * 3 / 5;
            ivlp.width = ivWidth * 3 / 5;
            iv_image_item.setLayoutParams(ivlp);               // 设置图片的宽度

            tv_word_item = (TextView) view.findViewById(R.id.tv_word_item);
            tv_badge_item = (TextView) view.findViewById(R.id.tv_badge_item);
            tv_badge_item2 = (TextView) view.findViewById(R.id.tv_badge_item2);
            // 设置小红点
            tv_badge_item.setVisibility(View.GONE);
            tv_badge_item2.setVisibility(View.GONE);
            rl_height_width = (RelativeLayout) view.findViewById(R.id.rl_height_width);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ivWidth, ivHeight);
            rl_height_width.setLayoutParams(params);

        }
    }

}
