package com.priderix.android.event;

/**
 * 关闭圈子评论输入框
 */
public class InputShowEvent {
}
