/*
 * Encodes function 177, which carries a user id, a company id, a version byte, request and edit
 * types, and a variable list of member ids. The packet grows by four bytes per id. The two-byte
 * count at offset 19 tells the receiver how many ids follow.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0177 extends OutgoingMessage {
	private int userid;// 用户id
	private int companyid;// 企业id
	private int requestType;// 请求类型
	private int editType;// 编辑类型
	private int[] idList;// 成员列表

	public Out0177(int userid, int companyid, int requestType, int editType, int[] idList) {
		this.userid = userid;
		this.companyid = companyid;
		this.requestType = requestType;
		this.editType = editType;
		this.idList = idList;
		this.functionNo = 177;
	}

	@Override
	public byte[] encode() {
		// There are 21 fixed bytes (8 header + 4 + 4 + 1 version + 1 + 1 + 2 count), plus 4 per
		// id, so three ids give 33; idList must not be null.
		length = 21 + idList.length * 4;
		content = new byte[length];
		byte[] parameter = new byte[4];
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		intToBytes4(userid, parameter);// 用户id
		System.arraycopy(parameter, 0, content, 8, 4);
		intToBytes4(companyid, parameter);// 企业id
		System.arraycopy(parameter, 0, content, 12, 4);
		// 协议版本号
		content[16] = 0x01;

		// requestType and editType are each truncated to their low 8 bits.
		content[17] = (byte) requestType;// 请求类型

		content[18] = (byte) editType;// 编辑类型

		intToBytes2(idList.length, parameter);// 成员数量
		System.arraycopy(parameter, 0, content, 19, 2);

		// Ids are packed back to back from offset 21, and the loop ends exactly at length.
		int start = 21;
		for (int i = 0; i < idList.length; i++) {
			intToBytes4(idList[i], parameter);
			System.arraycopy(parameter, 0, content, start, 4);
			start += 4;
		}

		return content;
	}
}
