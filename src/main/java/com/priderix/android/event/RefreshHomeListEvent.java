package com.priderix.android.event;

/**
 * 刷新首页消息列表
 */
public class RefreshHomeListEvent {
}
