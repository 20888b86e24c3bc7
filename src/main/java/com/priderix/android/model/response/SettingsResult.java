/*
 * Settings response: ids, rn and config strings, an int array of disabled modules and an update
 * time.
 */
package com.priderix.android.model.response;

import java.io.Serializable;

public class SettingsResult extends RequestBaseResult implements Serializable {
	public int id;
	public int person_id;
	public String rn;
	public String config;
	public int[] disabled_modules;
	public String update_time;
}
