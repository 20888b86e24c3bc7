/*
 * Reads user details from a content provider, sends broadcasts carrying a user id or a member
 * list, and turns a picked user list into a chat. notifyContactResult is the entry point after
 * picking. If toContactBook stored an EDIT CurrentChat it calls editGroup; otherwise createChat
 * opens a one-to-one chat, reuses an existing group or calls createGroup. Each call's Callback
 * gets 0 on success or 8 on failure. mCreateCallback, when set, receives the chat id instead of
 * ChatActivity being opened. The one-shot mAfterCallback fires on completion, and recycle shuts
 * down the controllers and clears the create callback and current chat.
 */
package com.ralnozo.ecloud.link.proxy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.maxrocky.settinglibrary.SettingFest;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.controller.CreateChatController;
import com.ralnozo.ecloud.controller.GroupEditController;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.method.Callback;
import com.ralnozo.ecloud.link.method.Callback2;
import com.ralnozo.ecloud.link.method.CursorFactory;
import com.ralnozo.ecloud.link.method.CursorParser;
import com.ralnozo.ecloud.link.model.CurrentChat;
import com.ralnozo.ecloud.link.model.Origin;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.ServerNumberModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.ServerNumberDAO;
import com.ralnozo.ecloud.utils.CollectionUtil;
import com.ralnozo.ecloud.utils.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserProxy extends AbsLinkProxy {

    /**
     * Created lazily by createGroup and initialised with the context of that first call; onDestroy
     * is called on it in recycle.
     */
    private CreateChatController mCreateChatController;

    private GroupEditController mGroupController;

    /**
     * Set only by the five-argument toContactBook and cleared by recycle; when its type is EDIT,
     * notifyContactResult edits that group instead of creating a chat.
     */
    private CurrentChat mCurrentChat;

    /**
     * One-shot listener: notifyComplete fires it and then clears it, so each registration covers
     * one successful completion, while failure paths leave it set.
     */
    private Callback<Void> mAfterCallback;

    /**
     * When set, chat results go here instead of starting ChatActivity: (0, peer or existing group
     * id) or (1, new group id).
     */
    public Callback2<Integer, String> mCreateCallback;

    public UserInfo getUserInfo(Context context, final int userid) {
        final ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

        // A single-element array lets the anonymous parser hand its result back to this method.
        final UserInfo[] userInfo = new UserInfo[1];

        dbAction(new CursorFactory() {
            @Override
            public Cursor getCursor() {
                // Column order matters, because the parser reads these by index 0 to 6.
                return contentResolver.query(buildUserUri(userid), new String[]{
                        "imkey", "fullName", "userIcon", "gender", "phone", "workPhone", "jobLevel"
                }, null, null, null);
            }
        }, new CursorParser() {
            @Override
            public void parse(Cursor cursor) {
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        // Only the first row is used, and the avatar column is prefixed with
                        // AvatarProxy.AVATAR_PREFIX.
                        userInfo[0] = new UserInfo(
                                cursor.getInt(0),
                                cursor.getString(1),
                                AvatarProxy.AVATAR_PREFIX + cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getString(4),
                                cursor.getString(5)
                        );
                        // Users whose jobLevel exceeds SettingFest.jobLevel have both numbers
                        // blanked; e.g. with a threshold of 3, a level-5 user keeps name and
                        // avatar but loses phone and tel.
                        if (cursor.getInt(6) > SettingFest.jobLevel) {
                            userInfo[0].setPhone(null);
                            userInfo[0].setTel(null);
                        }
                    }
                }
            }
        });

        // For ids the provider lacks, a server-number record supplies only the name, with no
        // avatar, gender 0 and empty phones; the method returns null when neither source knows the
        // id.
        if (userInfo[0] == null) {
            ServerNumberModel model = ServerNumberDAO.getInstance().queryServerNumberByUseId(String.valueOf(userid));
            if (model != null) {
                userInfo[0] = new UserInfo(userid, model.getName(), null, 0, "", "");
            }
        }

        return userInfo[0];
    }

    public void toUserDetail(Context context, int userid) {
        // Only the user id travels with this action; the receiver decides what to show.
        Intent intent = new Intent("com.im.ljth.oauerinfo.action");
        intent.putExtra("userid", userid);
        context.sendBroadcast(intent);
        L.test("sendBroadcast");
    }

    public void toContactBook(Context context, int maxSize, boolean unLimit, ArrayList<Integer> currentUsers, CurrentChat currentChat) {
        // Remembered so that the later notifyContactResult can tell an edit of this chat from a
        // new chat.
        mCurrentChat = currentChat;
        evokeContactBook(context, maxSize, unLimit, currentUsers);
    }

    public void toContactBook(Context context, int maxSize, boolean unLimit, ArrayList<Integer> currentUsers) {
        // Leaves mCurrentChat as it was, so a chat stored by an earlier call still applies.
        evokeContactBook(context, maxSize, unLimit, currentUsers);
    }

    public void setCreateCallback(Callback2<Integer, String> callback) {
        mCreateCallback = callback;
    }

    private void evokeContactBook(Context context, int maxSize, boolean unLimit, ArrayList<Integer> currentUsers) {
        Intent intent = new Intent("com.im.ljth.contactrecevier.action");
        // The current member list travels under the key userids.
        intent.putIntegerArrayListExtra("userids", currentUsers);
        context.sendBroadcast(intent);
    }

    public void notifyContactResult(Context context, List<Integer> users, @Nullable Callback<Integer> callback) {
        // The login user's id is dropped from a two-person pick and passed on to createGroup.
        int userid = ECloudApp.i().getLoginInfo().getUserid();

        // Zero entries are removed in place, so users must be mutable and the caller sees the
        // change; e.g. [0, 5, 12] becomes [5, 12].
        for (Iterator<Integer> iterator = users.iterator(); iterator.hasNext(); ) {
            Integer i = iterator.next();
            if (i == 0) {
                iterator.remove();
            }
        }

        if (mCurrentChat != null && mCurrentChat.getType() == Origin.EDIT) {
            L.test("editGroup");
            editGroup(context, userid, users, callback);
        } else {
            createChat(context, userid, users, callback);
        }

    }

    public void setAfterCallback(Callback<Void> afterCallback) {
        mAfterCallback = afterCallback;
    }

    private void createChat(Context context, int userid, List<Integer> users, @Nullable Callback<Integer> callback) {
        L.test(CollectionUtil.toString(users));
        // A null list or one with fewer than two entries reports 8 and opens nothing.
        if (users != null && users.size() >= 2) {
            // Two entries are taken as the login user plus one other person.
            if (users.size() == 2) {
                // The cast selects remove(Object), so the login id is dropped by value, not by
                // index. E.g. users [5, 12] with login 12 leaves [5], and get(0) is 5. If the
                // login id is absent, nothing is removed and the first entry is used.
                users.remove((Integer) userid);
                notifyCallback(callback, 0);

                if (mCreateCallback == null) {
                    UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context, users.get(0));
                    // An unknown id falls back to a fixed placeholder name; chattype 0 uses the
                    // peer's user id as the chat id.
                    toChat(context, userInfo == null ? "未知用户" : userInfo.getUserName(), String.valueOf(users.get(0)), 0);
                } else {
                    mCreateCallback.callback(0, String.valueOf(users.get(0)));
                }

                notifyComplete();
            } else {
                // With more than two members, an existing group with the same members is reused
                // before a new one is created.
                String existChatID = ChatDAO.getInstance().findChatGroupID(CollectionUtil.toArray(users));

                if (!TextUtils.isEmpty(existChatID)) {

                    notifyCallback(callback, 0);

                    L.test("callback: " + mCreateCallback);
                    if (mCreateCallback == null) {
                        ChatModel chatModel = ChatDAO.getInstance().getChatModel(existChatID, userid);
                        // chattype 1 marks a group chat, and a missing ChatModel gives an empty
                        // subject.
                        toChat(context, chatModel == null ? "" : chatModel.getSubject(), existChatID, 1);
                    } else {
                        mCreateCallback.callback(0, existChatID);
                    }

                    notifyComplete();
                } else {
                    // With no match the group is created, and completion is reported from its
                    // callback.
                    createGroup(context, userid, users, callback);
                }
            }

        } else {
            notifyCallback(callback, 8);
        }
    }

    private void editGroup(Context context, int userid, List<Integer> users, Callback<Integer> callback) {
        L.test(userid);
        // Both the existing and the picked member lists need at least two entries; otherwise both
        // are logged and an IllegalArgumentException is thrown.
        if (mCurrentChat.getCurrentUsers() == null || mCurrentChat.getCurrentUsers().size() < 2 || users == null || users.size() < 2) {
            L.test(mCurrentChat.getCurrentUsers() == null);
            if (mCurrentChat.getCurrentUsers() != null) {
                for (Integer integer : mCurrentChat.getCurrentUsers()) {
                    L.test(integer);
                }
            }
            L.test(users == null);
            if (users != null) {
                for (Integer user : users) {
                    L.test(user);
                }
            }
            throw new IllegalArgumentException("Illegal initial member");
        }

        // A two-member chat is one-to-one, so adding people creates a new group from the picked
        // list instead.
        if (mCurrentChat.getCurrentUsers().size() == 2) {
            createGroup(context, userid, users, callback);
        } else {
            Set<Integer> current = new HashSet<Integer>(mCurrentChat.getCurrentUsers());
            Set<Integer> select = new HashSet<Integer>(users);
            // Only newcomers are sent, and members missing from the pick are not removed; e.g.
            // current {1, 2, 3} and picked [2, 3, 4, 5] give {4, 5}.
            select.removeAll(current);
            if (mGroupController == null) {
                mGroupController = new GroupEditController();
                mGroupController.init(context);
            }

            final String groupid = mCurrentChat.getGroupId();

            mGroupController.addGroupMember(mCurrentChat.getGroupId(), CollectionUtil.toArray(select), new Callback2<Integer, String>() {
                @Override
                public void callback(Integer result, String group) {
                    if (result == 0) {
                        // A success reported for a different group id counts as failure 8, yet
                        // notifyComplete still runs.
                        if (group.equals(groupid)) {
                            notifyCallback(callback, 0);
                        } else {
                            notifyCallback(callback, 8);
                        }
                        notifyComplete();
                    } else {
                        notifyCallback(callback, 8);
                    }
                }
            });
        }
    }

    private void createGroup(final Context context, int userid, List<Integer> users, @Nullable final Callback<Integer> callback) {
        if (mCreateChatController == null) {
            mCreateChatController = new CreateChatController();
            mCreateChatController.init(context);
        }
        mCreateChatController.createGroup(userid, users, new Callback2<Integer, String>() {
            @Override
            public void callback(Integer result, String groupid) {
                // An already existing group counts as success, with groupid taken from the
                // response.
                if (result == Result.RESULT_SUCCESS || result == Result.RESULT_GROUPEXIST) {
                    L.test("callback: " + mCreateCallback);
                    // Without a create callback the group chat is opened directly, before the
                    // per-call callback is told 0.
                    if (mCreateCallback == null) {
                        toChat(context, "", groupid, 1);
                    }
                    notifyCallback(callback, 0);
                    if (mCreateCallback != null) {
                        // 1 marks a newly created group, unlike the 0 passed for one-to-one or
                        // reused chats.
                        mCreateCallback.callback(1, groupid);
                    }
                    notifyComplete();
                } else {
                    notifyCallback(callback, 8);
                }
            }
        });
    }

    private void toChat(Context context, String subject, String chatid, int chattype) {
        // Callers pass chattype 0 with a user id or 1 with a group id.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("chatid", chatid);
        intent.putExtra("chattype", chattype);
        context.startActivity(intent);
    }

    private void notifyCallback(@Nullable Callback<Integer> callback, int result) {
        if (callback != null) {
            callback.callback(result);
        }
    }

    /**
     * Called only on success paths; clearing after the call makes mAfterCallback fire at most once
     * per setAfterCallback.
     */
    private void notifyComplete() {
        if (mAfterCallback != null) {
            mAfterCallback.callback(null);
        }
        mAfterCallback = null;
    }

    @Override
    public void recycle() {
        // The controller fields stay non-null after onDestroy, and mAfterCallback is not cleared
        // here.
        if (mCreateChatController != null) {
            mCreateChatController.onDestroy();
        }

        if (mGroupController != null) {
            mGroupController.onDestroy();
        }

        L.test("callback: " + mCreateCallback);

        mCreateCallback = null;

        mCurrentChat = null;
    }
}
