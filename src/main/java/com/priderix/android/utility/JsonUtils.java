package com.priderix.android.utility;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.model.ContactsJsonParseEntity;
import com.priderix.android.model.DeleteContactsDept;
import com.priderix.android.model.UpdatedAll;
import com.priderix.android.model.UpdatedContactsDept;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's contact-sync JSON into model objects. Every field is read with a required
 * getter, so one missing key fails the whole parse.
 */
public class JsonUtils {

	/**
	 * 解析。
	 * 
	 * @param result
	 * @return UpdatedAll 解析返回实体
	 */
	public static UpdatedAll getParse(String result) {
		// Returns null when anything is malformed or missing. A partly filled result is never
		// returned, because up is reset to null in the catch.
		UpdatedAll up = null;
		JSONObject json;
		try {
			json = new JSONObject(result);
			String time = json.getString("time");
			up = new UpdatedAll();
			up.time = time;
			JSONObject updates = json.getJSONObject("updates");
			UpdatedContactsDept deptUpdate = new UpdatedContactsDept();
			ArrayList<Dept> depts = parseDept(updates);
			deptUpdate.depts = depts;
			ArrayList<Contact> contacts = parsePerson(updates);
			deptUpdate.persons = contacts;
			up.updates = deptUpdate;

			JSONObject deletes = json.getJSONObject("deletes");
			DeleteContactsDept deleteUpdate = new DeleteContactsDept();
			// The Android org.json getString returns a non-string value as its JSON text. An empty
			// array therefore reads as "[]", so that delete list is skipped and the field is left
			// untouched.
			String deleteDept = deletes.getString("depts");
			if (deleteDept != null
					&& !deleteDept.equals("")
					&& !deleteDept.equals("[]"))
			{
				deleteUpdate.depts = parseDept(deletes);
			}

			String deletePerson = deletes.getString("persons");
			if (deletePerson != null && !deletePerson.equals("")
					&& !deletePerson.equals("[]"))
			{
				deleteUpdate.persons = parsePerson(deletes);
			}
			up.deletes = deleteUpdate;

		} catch (JSONException e) {
			e.printStackTrace();
			up = null;
		}
		return up;
	}

	/**
	 * 解析人员信息
	 * 
	 * @param updates
	 * @return
	 * @throws JSONException
	 */
	private static ArrayList<Contact> parsePerson(JSONObject updates)
			throws JSONException
	{
		// The "persons" array is required even when it is empty, and each entry must carry every
		// key read below.
		JSONArray personJsonArray = updates.getJSONArray("persons");
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		for (int i = 0; i < personJsonArray.length(); i++)
		{
			Contact person = new Contact();
			JSONObject contactJson = personJsonArray.getJSONObject(i);
			person.id = contactJson.getInt("id");
			person.dept_id_mdm = contactJson.getString("dept_id_mdm");
			person.update_time = contactJson.getString("update_time");
			person.first_name = contactJson.getString("first_name");
			person.last_name = contactJson.getString("last_name");
			person.gender = contactJson.getInt("gender");
			person.birthday = contactJson.getString("birthday");
			person.email = contactJson.getString("email");
			person.tel = contactJson.getString("tel");
			person.mobile = contactJson.getString("mobile");
			person.sign = contactJson.getString("sign");
			person.addr = contactJson.getString("addr");
			person.avatar = contactJson.getString("avatar");
			person.status = contactJson.getInt("status");
			person.dept_id = contactJson.getString("dept_id");
			person.dept_name = contactJson.getString("dept_name");
			person.title_id = contactJson.getString("title_id");
			person.title = contactJson.getString("title");
			person.is_delete = contactJson.getInt("is_delete");
			String deleteTime = contactJson.getString("delete_time");
			// A JSON null comes back from getString as the text "null". It is stored as an empty
			// string, the same as a blank time.
			if (deleteTime == null || deleteTime.equals("") || deleteTime.equals("null")) {
				person.delete_time = "";
			} else {
				person.delete_time = deleteTime;
			}

			person.additional_01 = contactJson.getString("additional_01");
			person.additional_02 = contactJson.getString("additional_02");
			person.additional_03 = contactJson.getString("additional_03");
			person.job_level = contactJson.getInt("job_level");
			person.avatar_big = contactJson.getString("avatar_big");
			contacts.add(person);
		}
		return contacts;
	}

	/**
	 * 解析部门信息
	 * 
	 * @param updates
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<Dept> parseDept(JSONObject updates)
			throws JSONException
	{
		// Reads "depts" from whatever object is passed in: the "updates" or "deletes" block in
		// getParse, or the top level in getParseJson.
		JSONArray deptsJsonArray = updates.getJSONArray("depts");
		ArrayList<Dept> depts = new ArrayList<Dept>();
		for (int i = 0; i < deptsJsonArray.length(); i++) {
			Dept dept = new Dept();
			JSONObject deptObject = deptsJsonArray.getJSONObject(i);
			dept.id = deptObject.getInt("id");
			dept.descript = deptObject.getString("descript");
			dept.is_delete = deptObject.getInt("is_delete");
			dept.parent_id = deptObject.getInt("parent_id");
			depts.add(dept);
		}
		return depts;
	}

	/**
	 * 解析请求到的通讯录接口。
	 * 
	 * @param content
	 * @return
	 */
	public static ContactsJsonParseEntity getParseJson(String content)
	{
		// Unlike getParse, this format has time, depts and persons at the top level and has no
		// deletes block. Returns null on any parse error.
		ContactsJsonParseEntity parseEntity = new ContactsJsonParseEntity();
		try {
			JSONObject json = new JSONObject(content);

			// 更新的时间
			parseEntity.time = json.getString("time");

			// 解析部门
			parseEntity.depts = parseDept(json);

			// 解析人员
			parseEntity.persons = parsePerson(json);

		} catch (JSONException e) {
			e.printStackTrace();
			parseEntity = null;
		}

		return parseEntity;
	}
}
