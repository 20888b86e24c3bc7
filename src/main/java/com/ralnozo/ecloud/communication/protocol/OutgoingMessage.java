package com.ralnozo.ecloud.communication.protocol;

/**
 * 出站交易的基类. Every frame starts with the header: total length (2 bytes), function number
 * (2), transaction id (4), then the body. All numbers are big-endian (network byte order).
 */
public abstract class OutgoingMessage {

    protected int functionNo;
    protected int length;
    protected byte[] content;
    /** Set by the messenger before encoding when the message supports a transaction id. */
    public int transactionId;

    /** Whether the server answers this request with the same transaction id. */
    public boolean isSupportTransactionId() {
        return false;
    }

    public abstract byte[] encode();

    /** Writes the low 16 bits of value into buffer[0..1]. */
    protected static void intToBytes2(int value, byte[] buffer) {
        buffer[0] = (byte) (value >> 8);
        buffer[1] = (byte) value;
    }

    /** Writes value into buffer[0..3]. */
    protected static void intToBytes4(int value, byte[] buffer) {
        buffer[0] = (byte) (value >> 24);
        buffer[1] = (byte) (value >> 16);
        buffer[2] = (byte) (value >> 8);
        buffer[3] = (byte) value;
    }
}
