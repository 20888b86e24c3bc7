/*
 * Copies one app contact into the Android system contacts through the ContentResolver. The
 * constructor captures name, mobile, email, desk phone, avatar file and title, and queryContacts
 * is the entry point. If the mobile number already matches a system contact, only a missing photo,
 * desk phone, email or job title is added to that contact's first raw contact. Otherwise a new raw
 * contact is created with name and mobile, followed by the other details. The outcome is reported
 * as a resource message string. Every add helper shares cr and the single ContentValues instance,
 * so they work only after queryContact has assigned cr.
 */
package com.priderix.android.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class AddContacts {
	/**
	 * This one instance is reused for every insert; each helper clears it before and after use so
	 * that columns do not leak between rows.
	 */
	private ContentValues values;
	private Context context;
	private String name;
	private String phone;
	private String email;
	private String tel;
	private String avatar;
	private String path;
	/**
	 * The constructor sets this to the success message, and later branches overwrite it with the
	 * update, failure or missing-phone text.
	 */
	private String msgString = "";
	private String imageDownloadTAG;
	private String job;
	private Uri dataUri = ContactsContract.Data.CONTENT_URI;
	/**
	 * Null until queryContact assigns it, so the add helpers cannot be called first.
	 */
	private ContentResolver cr; // 解析对象
	private BitmapCache cache;

	/**
	 * A mobile that is null, blank or the literal text "null" skips every database work and
	 * returns the missing-phone message.
	 */
	public String queryContacts() {
		if (phone != null && !phone.trim().equals("") && !phone.equals("null")) {
			queryContact();
		} else {
			msgString = context
					.getString(R.string.contact_add_phoneNUll);
		}
		return msgString;
	}

	public AddContacts(String imageDownloadTAG, Context context,
			Contact personsEntity) {
		super();
		this.imageDownloadTAG = imageDownloadTAG;
		this.context = context;
		msgString = context.getString(R.string.contact_add_phone);
		name = Utils.jointName(personsEntity.last_name,
				personsEntity.first_name);
		phone = personsEntity.mobile;
		email = personsEntity.email;
		tel = personsEntity.tel;
		avatar = personsEntity.avatar;
		// The avatar value is treated as a file name inside the cache directory, and this path is
		// what the photo helpers check.
		path = Constants.CACHE_STORE_PATH + avatar;
		job = personsEntity.title;
		values = new ContentValues();
	}

	public void queryContact() {
		cr = context.getContentResolver();
		// The phone filter URI returns contacts whose numbers match, and the first row decides
		// whether this is an update or a new contact.
		Uri uri = Uri.parse("content://com.android.contacts/"
				+ "data/phones/filter" + "/" + phone);

		Cursor cursor = cr.query(uri, new String[] { ContactsContract.Data.CONTACT_ID }, null, null,
				null);
		String rawContact_id = "";
		if (cursor.moveToFirst()) { // 说明该联系人已经存在
			String contact_id = cursor.getString(0);
			cursor.close();

			Cursor rawContactsCursor = cr
					.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=?",
							new String[] { contact_id }, null);
			// The loop breaks after one pass, so only the first raw contact is used; if there is
			// none, rawContact_id stays empty.
			while (rawContactsCursor.moveToFirst()) {
				rawContact_id = rawContactsCursor.getString(rawContactsCursor
						.getColumnIndex(ContactsContract.Data._ID));
				break;
			}
			rawContactsCursor.close();

			String photo_id = null;
			String where = "_id = " + contact_id;
			Cursor photo_cursor = cr.query(
					ContactsContract.Contacts.CONTENT_URI, null, where, null,

					null);
			if (photo_cursor.getCount() > 0) {
				photo_cursor.moveToFirst();
				photo_id = photo_cursor.getString(photo_cursor
						.getColumnIndex("photo_id"));
			}
			photo_cursor.close();
			// A photo is added only when the contact has none, and addPhoto further requires the
			// cached avatar file.
			if (photo_id == null) {
				addPhoto(rawContact_id);
			}

			// 添加Phone
			if (!TextUtils.isEmpty(tel)) {

				Uri telUri = Uri.parse("content://com.android.contacts/"
						+ "data/phones/filter" + "/" + tel);
				// This lookup searches all contacts, so the desk phone is skipped if any contact
				// already has that number, not only this one.
				Cursor telCursor = cr.query(telUri, new String[] { ContactsContract.Data.CONTACT_ID }, null,
						null, null);
				Boolean telBoolean = true;
				if (telCursor.moveToFirst()) {
					telBoolean = false;
				}
				if (telBoolean) {
					addTel(rawContact_id);
				}

				telCursor.close();
			}

			// 添加email
			if (!TextUtils.isEmpty(email)) {

				Uri phoneUri = Uri.parse("content://com.android.contacts/"
						+ "data/emails/filter" + "/" + email);
				// As with the desk phone, the email is skipped if any contact already holds it.
				Cursor phoneCursor = cr.query(phoneUri, new String[] { ContactsContract.Data.CONTACT_ID }, null,
						null, null);
				Boolean emailBoolean = true;
				if (phoneCursor.moveToFirst()) {
					emailBoolean = false;
				}
				if (emailBoolean) {
					addEmail(rawContact_id);
				}

				phoneCursor.close();

			}

			// 添加job
			if (!TextUtils.isEmpty(job)) {
				// Unlike the phone and email checks, the organization check is limited to this
				// contact's own rows.
				String where2 = ContactsContract.Data.CONTACT_ID
						+ " = ? AND " + ContactsContract.Data.MIMETYPE
						+ " = ?";
				String[] params = new String[] { contact_id,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }; // 匹配条件
				Cursor phoneCursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
						where2, params, null);
				Boolean jobBoolean = true;
				if (phoneCursor.moveToFirst()) {
					jobBoolean = false;
				}

				if (jobBoolean) {
					addjob(rawContact_id);
				}
				phoneCursor.close();

			}

			// The update message is set even when no detail needed adding.
			msgString = context.getString(R.string.contact_update_phone);

		} else {
			// 添加联系人
			addContact();

			cursor.close();

		}

	}

	// 添加照片
	public void addPhoto(String id) {
		// Nothing is downloaded here: with no cached file, only the cache directory is created and
		// no photo row is written.
		if (avatar != null && !avatar.trim().equals("")) {
			File file = new File(path);
			if (!file.exists()) {

				File dirFile = new File(Constants.CACHE_STORE_PATH);
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					dirFile.mkdir();
				}

			} else {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, id);
				values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				// The cached image is decoded and re-encoded as PNG bytes at quality 100 before it
				// is stored.
				values.put(Photo.PHOTO, getDrawableToByte(path));
				cr.insert(dataUri, values);
				values.clear();

			}
		}
	}

	// 添加Phone
	public void addTel(String id) {
		if (!TextUtils.isEmpty(tel)) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
			// The desk phone is stored as a work number, while addContact stores the mobile as
			// TYPE_MOBILE.
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			cr.insert(dataUri, values);
			values.clear();
		}
	}

	// 添加job
	public void addjob(String id) {
		if (!TextUtils.isEmpty(job)) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Organization.TITLE, job);
			values.put(
					ContactsContract.CommonDataKinds.Organization.TYPE,
					ContactsContract.CommonDataKinds.Organization.TYPE_WORK); // 工作
			cr.insert(dataUri, values);
			values.clear();
		}
	}

	// 添加email
	public void addEmail(String id) {
		if (!TextUtils.isEmpty(email)) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, email);
			values.put(Email.TYPE, Email.TYPE_WORK); // 工作
			cr.insert(dataUri, values);
			values.clear();
		}
	}

	// 添加联系人
	public void addContact() {
		try {
			// values is still empty on this path because no helper has run yet, so the raw contact
			// is inserted with no columns set.
			Uri rawContactInsertUri = cr
					.insert(ContactsContract.RawContacts.CONTENT_URI, values);
			long rawContact_Id = ContentUris.parseId(rawContactInsertUri);

			// 添加联系人名字

			if (name.contains("null")) {
				// Every occurrence of "null" is removed; for example, "Li null" becomes "Li ".
				name = name.replace("null", "");
			}

			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContact_Id);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			// The whole joined name goes into GIVEN_NAME, and no family-name column is written.
			values.put(StructuredName.GIVEN_NAME, name);
			cr.insert(dataUri, values);
			values.clear();

			// 添加联系人phone
			values.put(Data.RAW_CONTACT_ID, rawContact_Id);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			cr.insert(dataUri, values);
			values.clear();

			// The numeric raw contact id is converted to a string because every add helper takes
			// string ids.
			loadHeadIcon(avatar, rawContact_Id + "");

		} catch (Exception e) {
			// Any exception, including a failed insert or id parse, replaces the message with the
			// failure text; rows inserted before the failure remain.
			msgString = context.getString(R.string.contact_add_phone_failed);

		}

	}

	// 添加头像（本地已缓存时）及其他联系信息
	public void loadHeadIcon(String avatarUrl, String rawContactId) {

		// All three branches add the desk phone, email and job, and the photo is added only when
		// the cached file exists. The check uses the path field rather than avatarUrl.
		if (avatarUrl != null && !avatarUrl.trim().equals("")) {
			File file = new File(path);
			if (!file.exists()) {

				File dirFile = new File(Constants.CACHE_STORE_PATH);
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					dirFile.mkdir();
				}
				addTel(rawContactId);
				addEmail(rawContactId);
				addjob(rawContactId);

			} else {
				addPhoto(rawContactId);
				addTel(rawContactId);
				addEmail(rawContactId);
				addjob(rawContactId);
			}

		} else {
			addTel(rawContactId);
			addEmail(rawContactId);
			addjob(rawContactId);
		}
	}

	/**
	 * 将图片文件转为PNG格式的byte
	 * 
	 * @param iconUrl
	 * @return bytes
	 */
	private byte[] getDrawableToByte(String iconUrl) {

		Bitmap bitmap = BitmapFactory.decodeFile(iconUrl);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The bitmap is compressed to PNG at quality 100 into memory, and the resulting bytes are
		// returned for the Photo.PHOTO column.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] avatar = os.toByteArray();
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return avatar;
	}

}
