/*
 * Process-wide singleton: initManager must run first, and getManager returns null until it has.
 * getDatabase keeps one handle per file name and reopens the file if the cached handle was closed.
 * The handle opens read-write on the copied file, so changes stay in that copy, and a file that
 * already exists is never copied again.
 */
package com.priderix.android.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases shipped in assets: on first use the asset is copied to the app's database
 * directory; opened databases are kept for later calls.
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager manager;

    private Context context;
    private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    public static void initManager(Context context) {
        if (manager == null) {
            // Keeps the application context, so the singleton does not hold on to an activity.
            manager = new AssetsDatabaseManager(context.getApplicationContext());
        }
    }

    public static AssetsDatabaseManager getManager() {
        return manager;
    }

    /**
     * null when the database neither exists nor is in assets.
     */
    public SQLiteDatabase getDatabase(String dbfile) {
        SQLiteDatabase db = databases.get(dbfile);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(dbfile);
        // Only a missing file triggers the copy; an existing file is opened as it is, even if the
        // asset has changed since.
        if (!file.exists()) {
            try {
                copyAsset(dbfile, file);
            } catch (IOException e) {
                // Removes a partly written copy, so the next call tries the copy again instead of
                // opening a broken file.
                file.delete();
                return null;
            }
        }
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        databases.put(dbfile, db);
        return db;
    }

    private void copyAsset(String name, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The database directory may not exist yet on a fresh install.
            dir.mkdirs();
        }
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * 删除 WebView 的数据库（表单数据、HTTP 认证、缓存）
     */
    public void deleteWebViewDB() {
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }
}
