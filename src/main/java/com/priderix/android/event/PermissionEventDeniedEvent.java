/*
 * Holds only the request code, so a receiver can match the denial to the permission request it
 * made.
 */
package com.priderix.android.event;

/**
 * 权限被拒绝，requestCode 为申请时传入的请求码
 */
public class PermissionEventDeniedEvent {
    public int requestCode;

    public PermissionEventDeniedEvent(int requestCode) {
        this.requestCode = requestCode;
    }
}
