/*
 * Encodes the fixed 22-byte request for function 190, which carries a company id, a user id, two
 * single-byte values (1 then 0) and the current time. The time is read when encode runs, not when
 * the message is built, so encoding twice can give different bytes.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0190 extends OutgoingMessage {
	private int companyID;
	private int userID;

	public Out0190(int companyID, int userID) {
		this.functionNo = 190;
		this.companyID = companyID;
		this.userID = userID;
	}

	@Override
	public byte[] encode() {
		// 22 = 8 header + 4 company id + 4 user id + 1 + 1 + 4 time.
		length = 22;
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
		intToBytes4(companyID, parameter);
		System.arraycopy(parameter, 0, content, start, 4);
		start += 4;
		intToBytes4(userID, parameter);
		System.arraycopy(parameter, 0, content, start, 4);
		start += 4;

		content[start] = 0x01;
		start += 1;
		content[start] = 0x00;
		start += 1;
		
		// This is seconds since the epoch, cast to int.
		int time = (int)(System.currentTimeMillis() / 1000);
		intToBytes4(time, parameter);
		System.arraycopy(parameter, 0, content, start, 4);
		start += 4;
		

		return content;
	}
}
