/*
 * Has the same single field as the denied event, so receivers tell a grant from a denial by the
 * event's class alone.
 */
package com.priderix.android.event;

/**
 * 权限已授予，requestCode 为申请时传入的请求码
 */
public class PermissionEventGrantedEvent {
    public int requestCode;

    public PermissionEventGrantedEvent(int requestCode) {
        this.requestCode = requestCode;
    }
}
