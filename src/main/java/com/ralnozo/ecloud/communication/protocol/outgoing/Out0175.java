/*
 * Encodes the fixed 22-byte request for function 175 at fixed offsets. It holds the usual 8-byte
 * header, the user id, the company id, a version byte, a one-byte request type and a timestamp.
 * encode rebuilds content on each call from the fields set in the constructor.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0175 extends OutgoingMessage {
	private int userid;
	private int companyid;
	private int type;
	private int timestamp;

	public Out0175(int userid, int companyid, int type, int timestamp) {
		this.userid = userid;
		this.companyid = companyid;
		// type is later cast to a byte, so only its low 8 bits reach the packet; a value of 256
		// would be sent as 0.
		this.type = type;
		this.timestamp = timestamp;
		functionNo = 175;
	}

	@Override
	public byte[] encode() {
		// 22 = 8 header + 4 user id + 4 company id + 1 version + 1 type + 4 timestamp.
		length = 22;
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
		// 申请类型
		content[17] = (byte) type;
		// 时间戳
		intToBytes4(timestamp, parameter);
		// The timestamp fills bytes 18–21, which are the last four bytes of the array.
		System.arraycopy(parameter, 0, content, 18, 4);

		return content;
	}
}
