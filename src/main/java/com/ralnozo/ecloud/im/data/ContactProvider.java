/*
 * Serves the im_user table through Android's content-provider interface. The static matcher maps
 * ecloud_user to the whole table and ecloud_user/# to the rows whose user_id equals that number.
 * Query, update and delete handle both forms, insert handles only the table form, and any other
 * URI throws IllegalArgumentException. onCreate takes the shared DatabaseHelper instance, each
 * data method opens the database through it, and a write that changes at least one row calls
 * notifyChange.
 */
package com.ralnozo.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.ralnozo.ecloud.store.DatabaseHelper;

public class ContactProvider extends ContentProvider {

	private DatabaseHelper mHelper;

	private static final UriMatcher sMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final int URI_CONRACT = 1;
	private static final int URI_CONRACT_ITEM = 2;

	static {

		// Registered in a static block, so the matcher is filled once when the class loads, before
		// any provider call reads it.
		sMatcher.addURI(Contact.AUTHORITY, "ecloud_user", URI_CONRACT);

		sMatcher.addURI(Contact.AUTHORITY, "ecloud_user/#", URI_CONRACT_ITEM);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db= mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		int ret = 0;
		switch (sMatcher.match(uri)) {
		case URI_CONRACT:
			ret = db.delete(
					"im_user", selection,
					selectionArgs);

			break;
		case URI_CONRACT_ITEM:
			// The item id comes from path segment 1 (ecloud_user/42 gives 42). Because # matches
			// digits only, the check here just rules out 0, and ecloud_user/0 deletes nothing and
			// returns 0.
			long id = Long.valueOf(uri.getPathSegments().get(1));
			if (id > 0) {
				ret = db.delete(
						"im_user",
						Contact.ContactColumns.USER_ID + "=" + uri.getLastPathSegment()
								+ parseSelection(selection), selectionArgs);
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified only when rows were actually removed, so a delete that matches
		// nothing triggers no refresh.
		if (ret > 0) {
			Context context = getContext();
			ContentResolver resolver = context.getContentResolver();
			// The request URI itself is sent, so an observer registered on the table URI with
			// notifyForDescendants set also hears about item deletes.
			resolver.notifyChange(uri, null);
		}

		return ret;
	}

	@Override
	public String getType(Uri uri) {
		String ret = null;
		switch (sMatcher.match(uri)) {
		case URI_CONRACT:
			ret = Contact.Contacts.CONTENT_TYPE;
			break;
		case URI_CONRACT_ITEM:
			ret = Contact.Contacts.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		Uri ret = null;
		long id = 0;
		if (sMatcher.match(uri) == URI_CONRACT) {
			id = db.insert(
					"im_user", null, values);
			ret = ContentUris.withAppendedId(Contact.Contacts.CONTENT_URI,
					id);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// db.insert returns -1 on failure, so this check keeps a failed insert from notifying
		// observers. The URI is still returned, with -1 appended.
		if (id > 0) {
			// Send broadcast to registered ContentObservers, to refresh UI
			Context context = getContext();
			ContentResolver resolver = context.getContentResolver();

			resolver.notifyChange(ret, null);
		}

		return ret;
	}

	@Override
	public boolean onCreate() {
		// Only the helper reference is taken here; each query, insert, update or delete call then
		// asks the helper for the database.
		mHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor c = null;
		switch (sMatcher.match(uri)) {
		case URI_CONRACT:
			c = db.query(
					"im_user", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_CONRACT_ITEM:
			// Unlike delete, the query path has no positive-id check, so ecloud_user/0 runs a
			// query for user_id=0.
			String id = uri.getPathSegments().get(1);
			c = db.query(
					"im_user",
					projection,
					Contact.ContactColumns.USER_ID + "=" + id
							+ parseSelection(selection), selectionArgs, null,
					null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return c;
	}

	/**
	 * Returns an empty string for a null or empty selection. Otherwise it returns " AND (" +
	 * selection + ")", so OR clauses in the caller's condition stay grouped and cannot widen the
	 * user_id match.
	 */
	private static String parseSelection(String selection) {
		return (selection != null && !TextUtils.isEmpty(selection)) ? " AND ("
				+ selection + ")" : "";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		int ret = 0;
		String id = null;
		switch (sMatcher.match(uri)) {
		// The table form updates every row that selection matches; a null selection updates the
		// whole table.
		case URI_CONRACT:
			ret = db.update(
					"im_user", values,
					selection, selectionArgs);
 			break;
		case URI_CONRACT_ITEM:
			 id = uri.getPathSegments().get(1);

			ret = db.update(
					"im_user",
					values,
					Contact.ContactColumns.USER_ID + "=" + id
							+ parseSelection(selection), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (ret > 0) {
			// Send broadcast to registered ContentObservers, to refresh UI
			Context context = getContext();
			ContentResolver resolver = context.getContentResolver();
			// As in delete, observers are told about the URI that was written, and only when at
			// least one row changed.
			resolver.notifyChange(uri, null);
		}

		return ret;
	}
}
