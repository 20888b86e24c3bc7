package com.priderix.android.utility;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.db.DatabaseHelper;

/**
 * Read-only provider: delete and update report 0 rows and insert returns null. Only query does any
 * work.
 */
public class MyContentProvider extends ContentProvider {
		private static final String TABLE_C = "Contact" + "/#";
		private static final String TABLE_D = "Department" + "/#";
		private static final int TEST_C = 100;
		private static final int TEST_D = 101;
		private DatabaseHelper dbhelper;

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public boolean onCreate() {
			dbhelper = DatabaseHelper.getInstance(getContext());
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			Cursor cursor = null;
			// Unmatched URIs return a null cursor. The "#" patterns match only a numeric last
			// segment, which parseId reads as a long before it goes into the where clause.
			switch (buildUriMatcher().match(uri)) {
			case TEST_C:
				long imkey = ContentUris.parseId(uri);
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("Contact");
				qb.setStrict(true);
				// The caller's selection is ANDed with this id filter, so results stay limited to
				// that one key.
				qb.appendWhere("imkey" + "=" + imkey);
				cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case TEST_D:
				long d_id = ContentUris.parseId(uri);
				SQLiteQueryBuilder qb2 = new SQLiteQueryBuilder();
				qb2.setTables("Department");
				qb2.setStrict(true);
				qb2.appendWhere("deptID" + "=" + d_id);
				cursor = qb2.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				break;
			}
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		
		/**
		 * Rebuilt on every query call. The authority must match the one this provider is
		 * registered under, or nothing matches.
		 */
		static UriMatcher buildUriMatcher()
		{
		    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		    String authority = SettingFest.MyContentProvider_Authority;
		    matcher.addURI(authority, TABLE_C, TEST_C);
		    matcher.addURI(authority, TABLE_D, TEST_D);
		    return matcher;
		}
}
