package com.priderix.android.event;

/**
 * 圈子评论已删除
 */
public class WorkRingDeleteCommentEvent {
}
