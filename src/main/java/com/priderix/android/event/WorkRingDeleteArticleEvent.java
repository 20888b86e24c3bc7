package com.priderix.android.event;

/**
 * 圈子动态已删除
 */
public class WorkRingDeleteArticleEvent {
}
