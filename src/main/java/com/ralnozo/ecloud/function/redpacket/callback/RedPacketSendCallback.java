/*
 * Declares a callback type with no methods, so implementers take on no obligations.
 */
package com.ralnozo.ecloud.function.redpacket.callback;

public interface RedPacketSendCallback {
}
