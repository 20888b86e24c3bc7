// Stand-in for the old WeChat SDK's image content.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imageUrl;
}
