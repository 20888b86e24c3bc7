/*
 * Builds the fixed 21-byte request for function 159, which carries a user id, an enterprise id and
 * a timestamp. encode writes the shared header into bytes 0–7: the total length, the function
 * number and transactionId. The two ids follow at offsets 8 and 12, then a one-byte 1 at offset
 * 16, then the timestamp in bytes 17–20.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0159 extends OutgoingMessage {
	private final int mUserid;// 用户id
	private final int menterpriseid;// 企业id
	private final int mDtimestamp;// 时间戳

	public Out0159(int userid, int enterpriseid, int dtimestamp) {
		mUserid = userid;
		menterpriseid = enterpriseid;
		mDtimestamp = dtimestamp;
		functionNo = 159;
	}

	@Override
	public byte[] encode() {
		// The total counts the 8-byte header as well: 8 + 4 + 4 + 1 + 4 = 21.
		length = 21;
		content = new byte[length];
		byte[] parameter = new byte[4];
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		intToBytes4(mUserid, parameter);// 用户id
		System.arraycopy(parameter, 0, content, 8, 4);
		intToBytes4(menterpriseid, parameter);// 企业id
		System.arraycopy(parameter, 0, content, 12, 4);

		byte[] versionBype = new byte[1];
		versionBype[0] = 1;
		// The version byte sits between the enterprise id and the timestamp, so the timestamp
		// starts at 17 and ends on the array's last byte.
		System.arraycopy(versionBype, 0, content, 16, 1);
		intToBytes4(mDtimestamp, parameter);// 时间戳
		System.arraycopy(parameter, 0, content, 17, 4);
		return content;
	}
}
