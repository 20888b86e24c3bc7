package com.ralnozo.ecloud.link.proxy;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.maxrocky.settinglibrary.SettingFest;
import com.ralnozo.ecloud.link.method.CursorFactory;
import com.ralnozo.ecloud.link.method.CursorParser;

public abstract class AbsLinkProxy implements ILinkProxy {
    /**
     * Releases what a proxy holds; proxies that hold nothing keep this.
     */
    public void recycle() {
    }

    protected Uri buildUserUri(int id) {
        Uri contactUri = Uri.parse(String.format("content://" + SettingFest.MyContentProvider_Authority + "/Contact/%s", id));
        return contactUri;
    }

    protected void dbAction(@NonNull CursorFactory factory, @NonNull CursorParser parser) {
        dbAction(factory, parser, null, null);
    }

    protected void dbAction(@NonNull CursorFactory factory, @NonNull CursorParser parser, @Nullable Runnable exception) {
        dbAction(factory, parser, exception, null);
    }

    /**
     * Errors from getCursor or parse are printed and then passed to exception. The cursor is
     * closed, and fin runs after that in every case.
     */
    protected void dbAction(@NonNull CursorFactory factory, @NonNull CursorParser parser, @Nullable Runnable exception, @Nullable Runnable fin) {
        Cursor cursor = null;
        try {
            cursor = factory.getCursor();
            parser.parse(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            if (exception != null) {
                exception.run();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (fin != null) {
                fin.run();
            }
        }
    }
}
