/*
 * Serializable template post with recipient, template id, URL, WXData payload, title and a scene
 * string.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 订阅号
 *
 */
public class SubscribePost implements Serializable {
    public   String touser;
    public   String template_id;
    public   String url;
    public   WXData data;
    public   String title;
    public   String scene;
}
