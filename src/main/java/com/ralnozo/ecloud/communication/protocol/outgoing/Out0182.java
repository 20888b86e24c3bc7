/*
 * Encodes function 182, which carries a company id, a user id, a pull type and a list of ids.
 * Unlike 177, it puts companyID first, with a one-byte 1 between it and userID. It tracks the
 * write position in start instead of using fixed offsets.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0182 extends OutgoingMessage {
	private int companyID;
	private int userID;
	private int pullType;
	private int[] idList;

	public Out0182(int companyID, int userID, int pullType, int[] idList) {
		this.functionNo = 182;
		this.companyID = companyID;
		this.userID = userID;
		this.pullType = pullType;
		this.idList = idList;
	}

	@Override
	public byte[] encode() {
		// There are 20 fixed bytes (8 header + 4 + 1 + 4 + 1 + 2 count), plus 4 per id. An empty
		// array gives a 20-byte packet with a count of 0.
		length = 20 + idList.length * 4;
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
		content[start] = 1;
		start += 1;
		intToBytes4(userID, parameter);
		System.arraycopy(parameter, 0, content, start, 4);
		start += 4;
		// Only the low 8 bits of pullType are kept.
		content[start] = (byte) pullType;
		start += 1;
		intToBytes2(idList.length, parameter);
		System.arraycopy(parameter, 0, content, start, 2);
		start += 2;
		// The ids follow the two-byte count, so after the loop start equals length.
		for (int i = 0; i < idList.length; i++) {
			intToBytes4(idList[i], parameter);
			System.arraycopy(parameter, 0, content, start, 4);
			start += 4;
		}
		return content;
	}
}
