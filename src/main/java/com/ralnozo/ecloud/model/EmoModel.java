/*
 * Pairs an int emoType with a list of Integer values; the list is stored by reference and is null
 * until setEmos is called.
 */
package com.ralnozo.ecloud.model;

import java.util.List;

public class EmoModel {
	private int emoType;
	private List<Integer> emos;

	public int getEmoType() {
		return emoType;
	}

	public void setEmoType(int emoType) {
		this.emoType = emoType;
	}

	public List<Integer> getEmos() {
		return emos;
	}

	public void setEmos(List<Integer> emos) {
		this.emos = emos;
	}
}
