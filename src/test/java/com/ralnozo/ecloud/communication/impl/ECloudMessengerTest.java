/*
 * Tests ECloudMessenger against a real loopback socket. A local ServerSocket acts as the server,
 * and a dynamic proxy records every CommunicationEvent callback into a blocking queue. next()
 * takes the recorded callbacks in order. frame() writes server replies in the same layout as
 * outgoing messages: a 2-byte total length, a 2-byte function number, a 4-byte zero, then the
 * ints.
 */
package com.ralnozo.ecloud.communication.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnozo.ecloud.communication.event.CommunicationEvent;
import com.ralnozo.ecloud.communication.exception.MessageNotSendException;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0027;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ECloudMessengerTest {

    /**
     * Filled by the messenger's callbacks and drained by the test thread; the blocking queue lets
     * next() wait for a callback that has not come yet.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

    /** Records each callback as {name, args...}. */
    private CommunicationEvent recorder() {
        return (CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CommunicationEvent.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Each call becomes {method name, args...}; for example onAlive(0) is
                        // stored as {"onAlive", 0}. A call with no arguments gives a one-element
                        // array.
                        Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                        call[0] = method.getName();
                        if (args != null) {
                            System.arraycopy(args, 0, call, 1, args.length);
                        }
                        calls.add(call);
                        return null;
                    }
                });
    }

    private Object[] next() throws InterruptedException {
        // Waits at most 5 s, then fails with "no callback" instead of hanging the test.
        Object[] call = calls.poll(5, TimeUnit.SECONDS);
        if (call == null) {
            throw new AssertionError("no callback");
        }
        return call;
    }

    private static void frame(DataOutputStream out, int functionNo, int... ints) throws Exception {
        // The length counts the whole frame, the 8-byte header plus 4 bytes per int; frame(out,
        // 28, 0) writes 12.
        out.writeShort(8 + 4 * ints.length);
        out.writeShort(functionNo);
        out.writeInt(0);
        for (int i : ints) {
            out.writeInt(i);
        }
        out.flush();
    }

    // J41: the heartbeat goes out framed, the server's replies reach their callbacks,
    // and a connection the server drops is reported
    @Test
    public void framesGoOutAndRepliesReachTheirCallbacks() throws Exception {
        // Port 0 picks any free port; a backlog of 1 is enough for the single connection.
        ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        ECloudMessenger messenger = new ECloudMessenger();
        messenger.setCommunicationEvent(recorder());
        // start() returns true once it has connected; accept() then yields the server end of that
        // same connection.
        assertTrue(messenger.start("127.0.0.1", server.getLocalPort()));
        Socket peer = server.accept();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());

        messenger.send(new Out0027(7));
        byte[] heartbeat = new byte[12];
        in.readFully(heartbeat);
        // Length 12, function 27, transaction id 0, then the int 7, all big-endian.
        assertArrayEquals(new byte[] {0, 12, 0, 27, 0, 0, 0, 0, 0, 0, 0, 7}, heartbeat);

        // A function-28 reply with int 0 comes back as onAlive(0).
        frame(out, 28, 0);
        Object[] alive = next();
        assertEquals("onAlive", alive[0]);
        assertEquals(0, alive[1]);

        // a wrong password: the login reply carries the result code and no employee
        frame(out, 22, 3);
        Object[] login = next();
        assertEquals("onLogin", login[0]);
        assertEquals(3, login[1]);
        assertNull(login[2]);

        // Closing the server end makes the messenger see end of stream, which it reports as
        // onDisconnected.
        peer.close();
        assertEquals("onDisconnected", next()[0]);
        messenger.destroy();
        server.close();
    }

    // J41: a message that can't be sent is handed back through exceptionCaught
    @Test
    public void sendingWithoutConnectionReportsTheMessage() throws Exception {
        ECloudMessenger messenger = new ECloudMessenger();
        messenger.setCommunicationEvent(recorder());
        // Nothing is expected to listen on port 1 on this machine, so the connection fails and
        // start() returns false.
        assertFalse(messenger.start("127.0.0.1", 1));
        Out0027 heartbeat = new Out0027(7);
        messenger.send(heartbeat);
        Object[] call = next();
        assertEquals("exceptionCaught", call[0]);
        assertEquals(27, call[1]);
        // The exception hands back the very instance passed to send, which is why the check uses
        // == and not equals.
        assertTrue(((MessageNotSendException) call[2]).getECloudMessage() == heartbeat);
    }
}
