/*
 * Serializable message with a URL, title, WXContent body and integer scene.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class SubscribeMsg implements Serializable {
    public   String url;
    public   String title;
    public   WXContent content;
    public   int scene;
}
