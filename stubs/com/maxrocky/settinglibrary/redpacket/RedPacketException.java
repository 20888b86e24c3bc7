// Stand-in for the settings library's red-packet error.
package com.maxrocky.settinglibrary.redpacket;

public class RedPacketException extends Exception {
    public RedPacketException(String message, Throwable cause) {
        super(message, cause);
    }
}
