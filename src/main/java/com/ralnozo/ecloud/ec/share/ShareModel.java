/*
 * Serializable bundle of share content, read through getters: message type, title, text, link and
 * image URL. The class has no setters, and the fixed serialVersionUID keeps the serialized form's
 * version constant.
 */
package com.ralnozo.ecloud.ec.share;

import java.io.Serializable;

/**
 * 要分享的内容。messageType 为 "text"、"image" 或 "news"（网页：标题、摘要、链接和缩略图）
 */
public class ShareModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageType;
    private String title;
    private String text;
    private String url;
    private String imageUrl;

    public String getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
