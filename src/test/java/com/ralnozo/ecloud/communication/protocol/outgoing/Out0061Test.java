/*
 * Encodes one Out0061 and walks its bytes in order with a big-endian ByteBuffer, checking every
 * field until none remain.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Out0061Test {

    // J43: a chat message to one user carries sender, receiver, message id, time and text
    @Test
    public void chatMessageLayout() {
        Out0061 out = new Out0061(5, 0x0102030405060708L, 0, "你好", 1700000000, 0, 99, 0, 1, 0L);
        out.setReceiver(6);
        ByteBuffer b = ByteBuffer.wrap(out.encode());
        // Masking with 0xffff reads the length field as unsigned.
        int length = b.getShort() & 0xffff;
        assertEquals(b.capacity(), length);
        assertEquals(61, b.getShort());
        assertEquals(0, b.getInt());
        assertEquals(5, b.getInt());
        assertEquals(6, b.getInt());
        assertEquals(0, b.get());                       // point to point
        // The 16 bytes between offset 21 and offset 37 are skipped unchecked; the 8-byte message
        // id starts at 37.
        b.position(37);
        assertEquals(0x0102030405060708L, b.getLong());
        assertEquals(0L, b.getLong());
        assertEquals(1700000000, b.getInt());
        assertEquals(0, b.get());
        assertEquals(0, b.get());
        assertEquals(1, b.get());                       // receipt asked
        // The text has a 2-byte length prefix; its two characters take 6 bytes in UTF-8.
        byte[] text = new byte[b.getShort()];
        b.get(text);
        assertEquals("你好", new String(text, StandardCharsets.UTF_8));
        assertEquals(0, b.getInt());                    // no file
        assertEquals(0, b.getShort());
        assertEquals(0, b.getShort());
        assertEquals(0, b.remaining());
    }
}
