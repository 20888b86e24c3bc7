package com.ralnozo.ecloud.communication.protocol.outgoing;

import static org.junit.Assert.assertEquals;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

/** The byte layouts of the encoders the IM jobs send through; see each encode()'s comment. */
public class OutgoingLayoutTest {

    private static final long ID = 0x0102030405060708L;

    /** Checks the header (length field == byte count, function number, transaction id 0). */
    private static ByteBuffer frame(OutgoingMessage out, int functionNo) {
        ByteBuffer b = ByteBuffer.wrap(out.encode());
        assertEquals(b.capacity(), b.getShort() & 0xffff);
        assertEquals(functionNo, b.getShort());
        assertEquals(0, b.getInt());
        return b;
    }

    private static String str2(ByteBuffer b) {
        byte[] s = new byte[b.getShort()];
        b.get(s);
        return new String(s, StandardCharsets.UTF_8);
    }

    private static String gid20(ByteBuffer b) {
        byte[] g = new byte[20];
        b.get(g);
        int n = 0;
        while (n < 20 && g[n] != 0) {
            n++;
        }
        return new String(g, 0, n, StandardCharsets.UTF_8);
    }

    // J43: the ack of a received message and the read receipt name the message by its 8-byte id
    @Test
    public void receivedAckAndReadReceipt() {
        ByteBuffer ack = frame(new Out0064(6, ID, 77), 64);
        assertEquals(6, ack.getInt());
        assertEquals(ID, ack.getLong());
        assertEquals(77, ack.getInt());
        assertEquals(0, ack.remaining());

        ByteBuffer read = frame(new Out0073(5, 6, ID, 1700000000, 2), 73);
        assertEquals(5, read.getInt());
        assertEquals(6, read.getInt());
        assertEquals(ID, read.getLong());
        assertEquals(1700000000, read.getInt());
        assertEquals(2, read.get());
        assertEquals(0, read.remaining());
    }

    // J50: one broadcast frame carries every receiver (ids stored as numbers or numeric strings)
    // and the file fields after the text
    @Test
    public void broadcastLayout() throws Exception {
        Out0069 out = new Out0069(5, new JSONArray("[6,\"7\"]"), 2, ID, 1700000000, 3, 1, 42L, "通知");
        out.setFileValue(1024, "a.doc", "http://f/a");
        ByteBuffer b = frame(out, 69);
        assertEquals(5, b.getInt());
        assertEquals(ID, b.getLong());
        assertEquals(42L, b.getLong());
        assertEquals(1700000000, b.getInt());
        assertEquals(3, b.get());
        assertEquals(1, b.get());
        assertEquals(2, b.getShort());
        assertEquals(6, b.getInt());
        assertEquals(7, b.getInt());
        assertEquals("通知", str2(b));
        assertEquals(1024, b.getInt());
        assertEquals("a.doc", str2(b));
        assertEquals("http://f/a", str2(b));
        assertEquals(0, b.remaining());
    }

    // J46/J49: quitting a group and telling recent contacts and groups of a changed profile field;
    // group ids are zero-padded (or cut) to 20 bytes
    @Test
    public void quitGroupAndInfoChange() {
        ByteBuffer quit = frame(new Out0089(5, "g-1"), 89);
        assertEquals(5, quit.getInt());
        assertEquals("g-1", gid20(quit));
        assertEquals(0, quit.remaining());

        ByteBuffer info = frame(new Out0093(5, 2, "新签名", new java.util.ArrayList<Integer>(Arrays.asList(6, 7)),
                new java.util.ArrayList<String>(Arrays.asList("g-1", "123456789012345678901234"))), 93);
        assertEquals(5, info.getInt());
        assertEquals(2, info.get());
        assertEquals("新签名", str2(info));
        assertEquals(2, info.getShort());
        assertEquals(6, info.getInt());
        assertEquals(7, info.getInt());
        assertEquals(2, info.getShort());
        assertEquals("g-1", gid20(info));
        assertEquals("12345678901234567890", gid20(info));
        assertEquals(0, info.remaining());
    }

    // J53: publishing a schedule (members, then id, title, content) and deleting one without a group
    @Test
    public void publishAndDeleteSchedule() {
        ByteBuffer pub = frame(new Out0102(5, "s-9", "周会", "议程", "g-1", 1700000000, 1700003600, 2, 1,
                new int[] {6, 7}), 102);
        assertEquals(5, pub.getInt());
        assertEquals("g-1", gid20(pub));
        assertEquals(1700000000, pub.getInt());
        assertEquals(1700003600, pub.getInt());
        assertEquals(2, pub.get());
        assertEquals(1, pub.get());                     // create
        assertEquals(2, pub.getShort());
        assertEquals(6, pub.getInt());
        assertEquals(7, pub.getInt());
        assertEquals("s-9", str2(pub));
        assertEquals("周会", str2(pub));
        assertEquals("议程", str2(pub));
        assertEquals(0, pub.remaining());

        ByteBuffer del = frame(new Out0109(5, "s-9", null), 109);
        assertEquals(5, del.getInt());
        assertEquals("", gid20(del));                   // no group: all zero
        assertEquals("s-9", str2(del));
        assertEquals(0, del.remaining());
    }

    // J52: a service-account message carries the platform transaction id the reply brings back
    @Test
    public void platformMessage() {
        ByteBuffer b = frame(new Out0097(1, "zhangsan", 31, "<xml>你好</xml>", "upMessage"), 97);
        assertEquals(1, b.get());
        assertEquals(31, b.getInt());
        assertEquals("zhangsan", str2(b));
        assertEquals("upMessage", str2(b));
        assertEquals("<xml>你好</xml>", str2(b));
        assertEquals(0, b.remaining());
    }

    // J41/J47: the sync requests after login (fixed groups, server time, frequent contacts,
    // contacts update, special/white lists) and the special-list notice ack
    @Test
    public void syncRequests() {
        ByteBuffer fixed = frame(new Out0081(5, 1699999999), 81);
        assertEquals(5, fixed.getInt());
        assertEquals(1699999999, fixed.getInt());
        assertEquals(0, fixed.remaining());

        assertEquals(0, frame(new Out0083(), 83).remaining());

        ByteBuffer frequent = frame(new Out0085(5), 85);
        assertEquals(5, frequent.getInt());
        assertEquals(0, frequent.remaining());

        ByteBuffer contacts = frame(new Out0106(), 106);
        assertEquals(Out0106.getTypeDept(), contacts.get());
        assertEquals(Out0106.getTypeDeptUser(), contacts.get());
        assertEquals(Out0106.getTypeUser(), contacts.get());
        assertEquals(0, contacts.remaining());

        ByteBuffer special = frame(new Out0130(5, 1, new int[] {11, 12}, 100, 200, 1), 130);
        assertEquals(5, special.getInt());
        assertEquals(1, special.get());
        assertEquals(100, special.getInt());
        assertEquals(200, special.getInt());
        assertEquals(1, special.get());
        assertEquals(2, special.getShort());
        assertEquals(11, special.getInt());
        assertEquals(12, special.getInt());
        assertEquals(0, special.remaining());

        ByteBuffer ack = frame(new Out0133(ID, 5, 0), 133);
        assertEquals(ID, ack.getLong());
        assertEquals(5, ack.getInt());
        assertEquals(0, ack.get());
        assertEquals(0, ack.remaining());
    }
}
