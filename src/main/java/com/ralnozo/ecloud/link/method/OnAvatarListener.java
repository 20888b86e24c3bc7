package com.ralnozo.ecloud.link.method;

/**
 * Avatar results: onSuccess(int) comes after a requested fetch, and onSuccess(int, String) when
 * the file already exists.
 */
public interface OnAvatarListener {
    /**
     * 头像获取成功
     */
    void onSuccess(int userid);

    /**
     * 头像已存在, 返回头像路径
     */
    void onSuccess(int userid, String avatarPath);

    /**
     * 头像获取失败
     */
    void onFailed();
}
