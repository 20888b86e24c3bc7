/*
 * Carries one chat's read-state record across a Parcel. The Parcel constructor and writeToParcel
 * use the same field order.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat of a read-state sync (Out0186): the chat id, its type (0 single, else group) and the
 * time up to which it was read.
 */
public class ChatSysModel implements Parcelable {
	private int timestamp;
	private int type;
	private String chatid;

	public ChatSysModel() {
	}

	/**
	 * Reads timestamp, type and chatid in the order writeToParcel writes them. Changing one order
	 * without the other would mix up the fields.
	 */
	protected ChatSysModel(Parcel in) {
		timestamp = in.readInt();
		type = in.readInt();
		chatid = in.readString();
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(timestamp);
		dest.writeInt(type);
		dest.writeString(chatid);
	}

	/**
	 * CREATOR is the static field Parcelable requires for rebuilding objects. newArray returns a
	 * typed array whose slots are null.
	 */
	public static final Creator<ChatSysModel> CREATOR = new Creator<ChatSysModel>() {
		@Override
		public ChatSysModel createFromParcel(Parcel in) {
			return new ChatSysModel(in);
		}

		@Override
		public ChatSysModel[] newArray(int size) {
			return new ChatSysModel[size];
		}
	};
}
