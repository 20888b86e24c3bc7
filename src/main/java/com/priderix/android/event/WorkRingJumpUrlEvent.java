/*
 * Wraps the shared link address in a public field set once.
 */
package com.priderix.android.event;

/**
 * 打开圈子分享的链接
 */
public class WorkRingJumpUrlEvent {
    public String url;

    public WorkRingJumpUrlEvent(String url) {
        this.url = url;
    }
}
