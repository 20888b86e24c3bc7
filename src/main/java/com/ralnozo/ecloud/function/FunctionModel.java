/*
 * Numeric type codes from 1 to 9 that each function message reports through getFunctionType, which
 * FunctionConfig switches on to cast and render it.
 */
package com.ralnozo.ecloud.function;

public interface FunctionModel {

    static final int REPLY_TO = 1;
    static final int LOCATION = 2;
    static final int RED_PACKET = 3;
    static final int RED_PACKET_ACTION = 4;
    static final int SECRET = 5;
    static final int MEETING = 6;
    static final int BACKLOG = 7;
    static final int NEWS = 8;
    static final int RDP = 9;

    public int getFunctionType();
}
