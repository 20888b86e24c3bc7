/*
 * Encodes the fixed 17-byte request for function 193: the header, the user id, a timestamp
 * supplied by the caller, and a trailing byte of 1.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0193 extends OutgoingMessage {
	private int userID;
	private int timeStamp;

	public Out0193(int userID, int timeStamp) {
		this.functionNo = 193;
		this.userID = userID;
		this.timeStamp = timeStamp;
	}

	@Override
	public byte[] encode() {
		// 17 = 8 header + 4 user id + 4 timestamp + 1.
		length = 17;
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
		intToBytes4(timeStamp, parameter);
		System.arraycopy(parameter, 0, content, start, 4);
		start += 4;
		// The trailing byte fills offset 16, the last slot of the array.
		content[start] = 1;
		start += 1;

		return content;
	}
}
