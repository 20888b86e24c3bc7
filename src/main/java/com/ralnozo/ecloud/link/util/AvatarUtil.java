/*
 * Loads avatar bitmaps into ImageViews through a process-wide LRU memory cache and asks
 * LinkManager's avatar proxy for the file on a miss. loadSingle tags the view with the requested
 * id before any asynchronous work, so a late result is applied only while the view still carries
 * that tag. loadGroup reads a cached group bitmap or else collects member avatar paths, and clear
 * delegates to the proxy's clearAvatarListener.
 */
package com.ralnozo.ecloud.link.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.method.OnAvatarListener;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvatarUtil {

    /**
     * User ids and group ids share this cache as string keys.
     */
    private static LruCache<String, Bitmap> mImageCache;

    static {
        // Capacity is one eighth of the maximum heap, in KB to match sizeOf; e.g. a 256 MB limit
        // gives 262144 KB and a 32768 KB cache.
        final long MAX_MEM = Runtime.getRuntime().maxMemory() / 1024;
        mImageCache = new LruCache<String, Bitmap>((int) (MAX_MEM / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static void loadSingle(final Context context, final int userid, final ImageView view, int sex) {
        view.setTag(String.valueOf(userid)); // 表示当前正在设置Avatar的原始用户
        // The placeholder is shown at once and kept for ids of zero or below.
        view.setImageResource(R.drawable.man);

        if (userid > 0) {
            Bitmap bitmap = mImageCache.get(String.valueOf(userid));
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                LinkManager.getAvatarProxy().getAvatar(context, userid, new OnAvatarListener() {

                    @Override
                    public void onSuccess(int userid) {
                        onSuccess(userid, LinkManager.getAvatarProxy().getAvatarPath(context, userid));
                    }

                    @Override
                    public void onSuccess(int userid, String path) {
                        // A result is skipped if the view has since been tagged for another id, as
                        // happens when list rows are reused.
                        if (view.getTag().equals(String.valueOf(userid))) {
                            // The cache is checked again because another request may have filled
                            // it in the meantime.
                            Bitmap bitmap = mImageCache.get(String.valueOf(userid));
                            if (bitmap == null) {
                                // The file is scaled to 90 by 120 with corner radius 10; a null
                                // result is not cached and the placeholder is shown instead.
                                bitmap = ImageUtil.resizeBitmap(new File(path), 90, 120);
                                bitmap = ImageUtil.toRoundCorner(bitmap, 10);

                                if (bitmap != null) {
                                    mImageCache.put(String.valueOf(userid), bitmap);
                                }
                            }
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            } else {
                                view.setImageResource(R.drawable.man);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (view.getTag().equals(String.valueOf(userid))) {
                            view.setImageResource(R.drawable.man);
                        }
                    }
                });
            }
        }
    }

    public static void loadGroup(Context context, String groupid, List<Integer> users, ImageView view) {
        // Group bitmaps are cached and tagged under the group id rather than a user id.
        view.setTag(groupid);

        Bitmap bitmap = mImageCache.get(groupid);
        if (bitmap == null) {
            /** 取得头像路径 **/
            List<String> pathList = new ArrayList<String>();
            for (Integer user : users) {
                // With a null listener, the return value serves as the path, and empty paths are
                // skipped.
                String path = LinkManager.getAvatarProxy().getAvatar(context, user, null);

                if (!TextUtils.isEmpty(path)) {
                    pathList.add(path);
                }

                // At most four member paths are collected.
                if (pathList.size() == 4) {
                    break;
                }
            }

            if (users.size() > 3) {

            } else {

            }
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    public static void clear(Context context) {
        LinkManager.getAvatarProxy().clearAvatarListener(context);
    }

}
