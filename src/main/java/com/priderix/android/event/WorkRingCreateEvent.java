package com.priderix.android.event;

/**
 * 点击发布圈子动态
 */
public class WorkRingCreateEvent {
}
