package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 通讯录更新请求：三个标志分别表示部门、部门员工、员工数据（1 为请求）. The flags are static
 * because CommunicationService reads them through its field message106, which it never assigns.
 */
public final class Out0106 extends OutgoingMessage {
    private static int typeDept;
    private static int typeDeptUser;
    private static int typeUser;

    public Out0106() {
        super();
        functionNo = 106;
    }

    public static int getTypeDept() {
        return typeDept;
    }

    public static int getTypeDeptUser() {
        return typeDeptUser;
    }

    public static int getTypeUser() {
        return typeUser;
    }

    @Override
    public byte[] encode() {
        // 11 bytes: 8-byte header, dept flag (1) at 8, dept-user flag (1) at 9, user flag (1) at 10.
        length = 11;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        content[8] = (byte) typeDept;
        content[9] = (byte) typeDeptUser;
        content[10] = (byte) typeUser;
        return content;
    }
}
