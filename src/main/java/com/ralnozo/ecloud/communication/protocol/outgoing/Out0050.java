/*
 * Declares an outgoing message whose encode returns null rather than a frame.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0050 extends OutgoingMessage {

    @Override
    public byte[] encode() {
        return null;
    }
}
