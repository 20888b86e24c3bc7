package com.ralnozo.ecloud.communication.exception;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 消息未能发送: carries the outgoing message that could not be written to the server.
 */
public class MessageNotSendException extends Exception {

	private final OutgoingMessage eCloudMessage;

	public MessageNotSendException(OutgoingMessage eCloudMessage, Throwable cause) {
		super(cause);
		this.eCloudMessage = eCloudMessage;
	}

	public OutgoingMessage getECloudMessage() {
		return eCloudMessage;
	}
}
