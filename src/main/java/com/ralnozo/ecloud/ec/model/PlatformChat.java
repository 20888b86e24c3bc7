package com.ralnozo.ecloud.ec.model;

/**
 * 与一个服务号的会话（ec.data.PlatformChat 表），PlatformChatScreen 以它刷新界面
 */
public class PlatformChat {
}
