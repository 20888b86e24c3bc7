package com.ralnozo.ecloud;

/**
 * 消息
 */
public abstract class IMessage {

    /**
     * 获取消息来源类型
     */
    public abstract int getMessageSource();
}
