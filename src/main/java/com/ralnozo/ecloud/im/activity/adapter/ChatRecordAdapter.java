/*
 * Binds each conversation row in the chat list: an avatar or group icon chosen by chat type and
 * group type, a notify marker, the subject, a content preview and a relative timestamp. getView
 * reuses a ConversationHolder stored in the row's tag and resets the icons it may change before
 * filling them in. The notify marker comes from the app's hide-status map, read once in the
 * constructor and consulted on every bind. Timestamps are formatted with the shared pattern and
 * then rewritten by formatTime into today, yesterday, same-year or full forms, and preview icons
 * come from HTML image tags resolved by imageGetter.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.function.FunctionConfig;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.store.PlatFormDao;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatRecordAdapter extends ArrayAdapter<ChatModel> {
    private ECloudApp app;
    private LayoutInflater mInflater;
    /**
     * Keyed by chat id; only a stored value of 1 makes the notify icon visible, and any other
     * value or a missing key leaves it hidden.
     */
    private HashMap<String, Integer> hideStatus;
    /**
     * formatTime splits its input at '-' and ' ', so it depends on this exact pattern.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private PlatFormDao platformDAO;

    public ChatRecordAdapter(Context context, List<ChatModel> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        platformDAO = PlatFormDao.getInstance();
        app = (ECloudApp) context.getApplicationContext();
        hideStatus = app.getHideStatus();
    }

    /**
     * A recycled row still shows the previous chat's icons, so the leave icon, notify icon and
     * logo are cleared before each branch sets only what applies to this chat.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_contact_main_item, null);
            ConversationHolder holder = new ConversationHolder(convertView);
            convertView.setTag(holder);
        }
        ConversationHolder holder = (ConversationHolder) convertView.getTag();
        ChatModel chat = getItem(position);
        if (chat != null) {
            holder.getLeaveIco().setVisibility(View.GONE);
            holder.getNotifyicon().setVisibility(View.GONE);
            holder.getContactLogo().setImageDrawable(null);

            // The containsKey test comes first because the map holds Integer values, and unboxing
            // a missing entry into an int would throw a NullPointerException.
            if (hideStatus.containsKey(chat.getChatid())) {//设置消息提示状态
                int status = hideStatus.get(chat.getChatid());
                if (status == 1) {
                    holder.getNotifyicon().setVisibility(View.VISIBLE);
                }
            }
            // Chat type picks the logo source: type 1 uses fixed icons by group type, types 100
            // and 6 use fixed icons, and types 7 and 0 use a user's avatar with an online-state
            // marker.
            if (chat.getChattype() == 1) {//讨论组聊天
                if (chat.getGrouptype() == 3) {//公司讨论组
                    holder.getContactLogo().setImageResource(R.drawable.group_default);
                } else if (chat.getGrouptype() == 1) {//公告讨论组、特别关注、贺卡
                    holder.getContactLogo().setImageResource(R.drawable.face_sgroup_icon);
                    // A positive platform unread count is written into the ChatModel itself, so it
                    // stays on that list item after this bind.
                    int unReadCount = platformDAO.getPlatGroupUnReadCount(app.getLoginInfo().getUserid());
                    if (unReadCount > 0) {
                        chat.setUnReadCount(unReadCount);
                    }
                } else if (chat.getGrouptype() == 0) {//应用服务
                    holder.getContactLogo().setImageResource(R.drawable.service_default_ico);
                }
            } else if (chat.getChattype() == 100) {//不存在的讨论组
                holder.getContactLogo().setImageResource(R.drawable.invalid_group_icon);
            } else if (chat.getChattype() == 6) {
                // Only group type 5 sets an icon here; any other group type keeps the logo cleared
                // above.
                if (chat.getGrouptype() == 5) {
                    holder.getContactLogo().setImageResource(R.drawable.csair_hot_icon);
                }
            } else if (chat.getChattype() == 7) {//临时讨论组
                // A type-7 chat shows its creator's avatar, using the same steps as the
                // single-chat branch below.
                int userid = chat.getCreatorid();
                int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
                int logintype = app.getUserLogintype(userid);
                Bitmap album = null;
                // The stored avatar is read only when an update time above zero is recorded. A
                // login type of 0 renders it in gray, and the result gets corners of radius 10.
                if (localalbumtime > 0) {
                    album = FileHelper.readUserAlbum(userid, 90, 120, 1);
                    if (album != null) {
                        if (logintype == 0) {
                            album = ImageUtil.getGray(album);
                        }
                        album = ImageUtil.toRoundCorner(album, 10);
                        holder.getContactLogo().setImageBitmap(album);
                    }
                }
                // The status resource is the fallback both when no update time exists and when the
                // avatar file cannot be read.
                if (album == null) {
                    int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
                    holder.getContactLogo().setImageResource(resid);
                }

                // 显示离开状态
                int onlinetype = ECloudApp.i().getUserOnLineType(userid);
                // Only online type 2 shows the leave icon; both remaining branches hide it.
                if (onlinetype == 2) {//离开状态
                    holder.getLeaveIco().setVisibility(View.VISIBLE);
                    holder.getLeaveIco().setImageResource(R.drawable.state_leave);
                } else if (logintype == 1 || logintype == 2) {
                    holder.getLeaveIco().setVisibility(View.GONE);
                } else {
                    holder.getLeaveIco().setVisibility(View.GONE);
                }
            } else if (chat.getChattype() == 0) {//单人聊天
                // For single chats the chat id is the peer's user id, so a non-numeric id throws
                // NumberFormatException here.
                int userid = Integer.parseInt(chat.getChatid());
                int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
                int logintype = app.getUserLogintype(userid);
                Bitmap album = null;
                if (localalbumtime > 0) {
                    album = FileHelper.readUserAlbum(userid, 90, 120, 1);
                    if (album != null) {
                        if (logintype == 0) {
                            album = ImageUtil.getGray(album);
                        }
                        album = ImageUtil.toRoundCorner(album, 10);
                        holder.getContactLogo().setImageBitmap(album);
                    }
                }
                if (album == null) {
                    int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
                    holder.getContactLogo().setImageResource(resid);
                }

                // 显示离开状态
                int onlinetype = ECloudApp.i().getUserOnLineType(userid);
                if (onlinetype == 2) {//离开状态
                    holder.getLeaveIco().setVisibility(View.VISIBLE);
                    holder.getLeaveIco().setImageResource(R.drawable.state_leave);
                } else if (logintype == 1 || logintype == 2) {
                    holder.getLeaveIco().setVisibility(View.GONE);
                } else {
                    holder.getLeaveIco().setVisibility(View.GONE);
                }
            }

            holder.getContactName().setText(chat.getSubject());

            //内容
            if (chat.getContenttype() == 1) {
                // The img src carries the drawable resource id as a decimal string, and
                // imageGetter parses it back into an int. These content types set the text to
                // an icon only.
                holder.getContent().setText(Html.fromHtml("<img src='" + R.drawable.chat_image_icon + "'/>", imageGetter, null));
            } else if (chat.getContenttype() == 2) {
                holder.getContent().setText(Html.fromHtml("<img src='" + R.drawable.chat_talk_icon + "'/>", imageGetter, null));
            } else if (chat.getContenttype() == 4) {
                holder.getContent().setText(Html.fromHtml("<img src='" + R.drawable.attachment_icon + "'/>", imageGetter, null));
            } else if (chat.getContenttype() == 50) {
                // Recall messages carry a marker text: group chats (types 1 and 2) replace it with
                // a plain recall notice, single chats prefix the notice with the chat subject, and
                // other chat types show the text unchanged.
                String text = chat.getContent();
                if (chat.getChattype() == 2 || chat.getChattype() == 1) {
                    if (text.contains("@\"recall msg\"")) {
                        text = text.replace("@\"recall msg\"", "撤回一条消息");
                    }
                } else if (chat.getChattype() == 0) {
                    text = text.replace("@\"recall msg\"", chat.getSubject() + "撤回一条消息");
                }
                holder.getContent().setText(FunctionConfig.toContent(text));
            } else {
                // For other content types the last stored message is read from the database on
                // every bind, and the model's own content is used only when nothing is found.
                ChatContentModel contentModel = ChatDAO.getInstance().loadLastChatContent(chat.getChatid(), app.getLoginInfo().getUserid());
                if (contentModel != null) {//设置最后一条消息条消息
                    holder.getContent().setText(FunctionConfig.toContent(contentModel.getContent()));
                } else {
                    holder.getContent().setText(FunctionConfig.toContent(chat.getContent()));
                }
            }
            //时间
            String time = "";
            // Chat time is in seconds, so it is scaled by 1000 to milliseconds for Date; a zero
            // time leaves the label empty.
            if (chat.getChattime() != 0) {
                time = sdf.format(new Date(chat.getChattime() * 1000l));
                time = formatTime(time);
            }
            holder.getTime().setText(time);
            //未读消息条数
            holder.getUnReadCount().setVisibility(View.GONE);


        }
        return convertView;
    }


    /**
     * Parses a "yyyy-MM-dd HH:mm" string and returns "" if it lacks a '-' or a space. For example,
     * an input from the current year that is neither today nor yesterday, such as one ending in
     * "05-03 14:20", is cut to "05-03 14:20".
     */
    private String formatTime(String date) {
        String resultTime = "";
        if (date.indexOf("-") != -1 && date.indexOf(" ") != -1) {
            Calendar instance = Calendar.getInstance();
            int tYear = instance.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so 1 is added to compare with the month parsed from
            // the string.
            int tMonth = instance.get(Calendar.MONTH) + 1;
            int tDay = instance.get(Calendar.DAY_OF_MONTH);
            // Today's fields are captured before this step; the calendar is then moved back one
            // day so the next comparison tests yesterday, with month and year rollover handled by
            // Calendar.
            instance.add(Calendar.DATE, -1);

            int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
            // The month is the text between the first and last '-', and the day runs from the last
            // '-' to the space.
            int month = Integer.valueOf(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1, date.indexOf(" ")));
            String time = date.substring(date.indexOf(" ") + 1);

            if (tYear == year && tMonth == month && tDay == day) {
                //今天
                resultTime = "今天  " + time;
            } else if (instance.get(Calendar.YEAR) == year && instance.get(Calendar.MONTH) + 1 == month && instance.get(Calendar.DAY_OF_MONTH) == day) {
                //昨天
                resultTime = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
            } else if (tYear == year) {
                //今年
                resultTime = date.substring(date.indexOf("-") + 1);
            } else {
                //去年
                resultTime = date;
            }
        }
        return resultTime;
    }

    /**
     * Turns the decimal resource id in an image tag back into a drawable; a source that is not an
     * integer throws NumberFormatException. Bounds are set to the intrinsic size so the drawable
     * has a size when placed in the text.
     */
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable drawable = getContext().getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
}
