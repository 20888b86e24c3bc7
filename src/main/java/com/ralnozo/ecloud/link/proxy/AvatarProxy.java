package com.ralnozo.ecloud.link.proxy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.link.method.Callback;
import com.ralnozo.ecloud.link.method.CursorFactory;
import com.ralnozo.ecloud.link.method.CursorParser;
import com.ralnozo.ecloud.link.method.OnAvatarListener;
import com.ralnozo.ecloud.utils.DBLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds local avatar files and asks for missing ones by broadcast. Listeners are kept per Context
 * so clearAvatarListener can drop all of one screen's listeners at once.
 */
public class AvatarProxy extends AbsLinkProxy {
    public static final int MAX_WIDTH = 90;
    public static final int MAX_HEIGHT = 120;
    /**
     * Built when the class loads, so ECloudApp.i() must already return the app.
     */
    public static final String AVATAR_PREFIX
            = Environment.getExternalStorageDirectory() + "/Android/data/" + ECloudApp.i().getPackageName() + "/cache/OaCache/";

    private Map<Context, SparseArray<OnAvatarListener>> mAvatarMap = new HashMap<>();

    /**
     * Returns the local path when the file exists. Otherwise it returns "", including when the
     * user has no row.
     */
    public String getAvatar(Context context, int userid, @Nullable OnAvatarListener listener) {
        String avatarPath = getAvatarPath(context, userid);
        if (!requestIfInvalid(context, userid, avatarPath, listener)) {
            // 头像无效时返回空路径
            avatarPath = "";
        }

        return avatarPath;
    }

    /**
     * Returns true and calls onSuccess(userid, path) when the file exists. Otherwise it calls
     * onFailed at once, stores the listener and broadcasts a request, but only for a non-empty
     * path. A null path (user not found) sends no request.
     */
    public boolean requestIfInvalid(Context context, int userid, String path, @Nullable OnAvatarListener listener) {
        boolean valid;
        if (checkAvatar(path)) {
            if (listener != null) {
                listener.onSuccess(userid, path);
            }
            valid = true;
        } else {
            if (!TextUtils.isEmpty(path)) {
                SparseArray<OnAvatarListener> avatarArray = mAvatarMap.get(context);
                if (avatarArray == null) {
                    avatarArray = new SparseArray<>();
                    mAvatarMap.put(context, avatarArray);
                }
                if (listener != null) {
                    listener.onFailed();
                }
                // One listener per user per Context, so a later call for the same user replaces
                // the earlier one. A null listener is stored too, and getAvatarListener skips it.
                avatarArray.put(userid, listener);
                requestAvatar(context, userid);
            }
            valid = false;
        }
        return valid;
    }

    public void onAvatarSuccess(final int userid) {
        // Notifies the listener for this user in every registered Context.
        getAvatarListener(userid, new Callback<OnAvatarListener>() {
            @Override
            public void callback(OnAvatarListener listener) {
                listener.onSuccess(userid);
            }
        });
    }

    public void onAvatarFailed(final int userid) {
        getAvatarListener(userid, new Callback<OnAvatarListener>() {
            @Override
            public void callback(OnAvatarListener listener) {
                listener.onFailed();
            }
        });
    }

    private void getAvatarListener(final int userid, Callback<OnAvatarListener> callback) {
        for (SparseArray<OnAvatarListener> avatarArray : mAvatarMap.values()) {
            OnAvatarListener listener = avatarArray.get(userid);
            if (listener != null) {
                callback.callback(listener);
            }
        }
    }

    public void clearAvatarListener(Context context) {
        mAvatarMap.remove(context);
    }

    private void removeAvatarListener(int userid) {
        for (SparseArray<OnAvatarListener> avatarArray : mAvatarMap.values()) {
            avatarArray.remove(userid);
        }
    }

    public String getAvatarPath(Context context, final int userid) {
        final ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        // A one-element array lets the anonymous parser hand back its result.
        final String[] avatarPath = new String[1];
        dbAction(new CursorFactory() {
            @Override
            public Cursor getCursor() {
                return contentResolver.query(buildUserUri(userid), new String[]{"userIcon"}, null, null, null);
            }
        }, new CursorParser() {
            @Override
            public void parse(Cursor cursor) {
                if (cursor != null && cursor.moveToNext()) {
                    // The stored userIcon value is a file name relative to AVATAR_PREFIX.
                    avatarPath[0] = AVATAR_PREFIX + cursor.getString(0);
                } else {
                    DBLog.writeV10Mesage("查不到人员信息: " + userid);
                }
            }
        });

        return avatarPath[0];
    }

    private boolean checkAvatar(String path) {
        boolean valid = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // Only checks that a regular file exists; its content is not checked.
            if (file.isFile()) {
                valid = true;
            }
        }
        return valid;
    }

    private void requestAvatar(Context context, int userid) {
        Intent intent = new Intent("com.im.ljth.getavatar.action");
        intent.putExtra("userId", userid);
        context.sendBroadcast(intent);
    }
}
