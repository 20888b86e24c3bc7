/*
 * Encodes function 186, which reports a timestamp for each of one user's chat sessions. Each
 * session takes a fixed 25-byte record: a 4-byte timestamp, a type byte (1 for point-to-point, 2
 * for group) and a 20-byte id field. At most cMaxCount (50) sessions go into one packet, and any
 * later entries in the list are not sent by this message.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;
import com.ralnozo.ecloud.service.aidl.ChatSysModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Out0186 extends OutgoingMessage {
	private int cTerminalType = 1;// 终端类型
	private int cMaxCount = 50;// 一条186消息可设置的聊天会话的最大数目
	private int userID;// 用户ID
	private int cType;// 聊天会话类型：0x01---点到点消息 0x02---群消息
	private ArrayList<ChatSysModel> ChatSysModels;

	/**
	 * The list is cast to ArrayList, so callers must pass an ArrayList; any other List
	 * implementation fails here with ClassCastException.
	 */
	public Out0186(int userID, List<ChatSysModel> ChatSysModels) {
		functionNo = 186;
		this.userID = userID;
		this.ChatSysModels = (ArrayList<ChatSysModel>) ChatSysModels;
	}

	@Override
	public byte[] encode() {
		// There are 15 fixed bytes (8 header + 4 user id + 1 + 2 count), plus 25 per session sent.
		// For 60 sessions the count is capped at 50, giving 15 + 1250 = 1265.
		length = 15;
		if (ChatSysModels.size()>cMaxCount) {
			length += cMaxCount*25;
		} else {
			length += ChatSysModels.size()*25;
		}
		System.out.println("186content======================>>>>>>>>>>>>>>>length;" + length);
		content = new byte[length];
		byte[] parameter = new byte[4];
		int start = 0;
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, start, 2);
		start += 2;
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, start, 2);
		start += 2;
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, start, 4);
		start += 4;
		intToBytes4(userID, parameter);
		System.arraycopy(parameter, 0, content, start, 4);
		start += 4;
		content[start] = 1;
		start++;
		// This count must equal the number of records the loop writes, and that loop also stops at
		// cMaxCount.
		int wNum = Math.min(ChatSysModels.size(), cMaxCount);
		intToBytes2(wNum, parameter);
		System.arraycopy(parameter, 0, content, start, 2);
		start += 2;
		for (int i = 0; i < ChatSysModels.size(); i++){
			if (i>= cMaxCount) {
				break;
			}
			ChatSysModel mode = ChatSysModels.get(i);
			int dwTimestamp = mode.getTimestamp();
			int chatType = mode.getType(); //0表示点到点消息，其他表示群消息
			String chatid = mode.getChatid();
			intToBytes4(dwTimestamp, parameter);
			System.arraycopy(parameter, 0, content, start, 4);
			start += 4;
			// A model type of 0 becomes wire type 1, and every other value becomes 2.
			if (chatType == 0) {
				cType = 1;
			}else {
				cType = 2;
			}
			content[start] = (byte) cType;
			start++;
			// A point-to-point chatid is parsed as an integer, so it must be numeric. Its 4 bytes
			// are written, and the other 16 bytes of the 20-byte slot stay zero.
			if (cType == 1) {
				intToBytes4(Integer.valueOf(chatid), parameter);
				System.arraycopy(parameter, 0, content, start, 4);
				start +=20;
			}else {
				// A group id is copied as default-charset bytes into a zeroed 20-byte slot, so it
				// must not exceed 20 bytes. An empty id leaves the slot all zero.
				byte[] _groupid = new byte[20];
				if (chatid.length()>0) {
					byte[] _groupidbytes = chatid.getBytes();
					System.arraycopy(_groupidbytes, 0,_groupid,0, _groupidbytes.length);
					System.arraycopy(_groupid, 0, content, start, 20);
				}
				// 每个会话固定占20字节的ID字段
				start += 20;
			}
		}
		System.out.println("186content======================>>>>>>>>>>>>>>>" + Arrays.toString(content));
		return content;
	}
}
