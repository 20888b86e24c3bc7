/*
 * Declares the calls a host app can make into the chat module: login and logout, opening chats by
 * user ids or by chat id, online and unread queries, cache size and cleanup, profile and language
 * settings, and forwarding. Most calls return an int whose meaning is set by the implementing
 * class.
 */
package com.ralnozo.ecloud.manager;

import android.content.Context;
import android.content.Intent;

/**
 * 宿主应用调用 IM 模块的接口，由 IMManager 实现
 */
public interface IMInterface {

    int imLogin(String username, String password, boolean isCombineTerminal);

    int imLogout(String username, boolean isCombineTerminal);

    int launchChat(String[] ids, String message, int type, boolean isSelect);

    int launchChat(String[] userIds);

    int launchChatWithChatId(String[] sChatUserId, String sChatId);

    int getOnlineStatus(String[] sUserid);

    int getUnReadCount(Context context, int folk);

    float GetIMBufferSize(int bufferType);

    void CleanIMBuffer(boolean bImage, boolean bFile);

    int setProfile(int[] item, int[] settings);

    void setLanguage(int locale);

    int getAppLinkStatus();

    void openIMSetting(Context context);

    void finishAllRTXActivity();

    void launchFileHelper();

    Intent addMember(Context context, String userId);

    void setMsgSys(String visibility);

    int getMsgSys();

    void forward(String[] sForward);

    String getUserId(String sUserCode);
}
