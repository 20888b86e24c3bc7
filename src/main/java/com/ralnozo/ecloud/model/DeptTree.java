/*
 * getOnlineuser hands out the one live set of Integer user ids, so callers change it in place, and
 * a repeated id is kept only once.
 */
package com.ralnozo.ecloud.model;

import java.util.HashSet;

public class DeptTree {
	private HashSet<Integer> onlineuser = new HashSet<Integer>();

	public HashSet<Integer> getOnlineuser() {
		return onlineuser;
	}
}
