/*
 * Shares a ShareModel to WeChat through the WeChat SDK, as plain text, an image or a web page
 * link, chosen by the model's message type. initShare builds and registers the IWXAPI handle that
 * share later uses, so it must run first. share works on a background thread because the image and
 * link cases download a thumbnail over the network. Each case then builds a SendMessageToWX
 * request and hands it to that handle.
 */
package com.ralnozo.ecloud.ec.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnozo.ecloud.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WeixinShareTool extends ShareTool {

    /**
     * Created in initShare and null until then, so calling share before initShare fails.
     */
    private IWXAPI api;

    public WeixinShareTool(Context context) {
        super(context);
    }

    /**
     * Opens a stream on the URL, decodes it into a Bitmap and closes the stream in finally, even
     * when decoding throws; the decoder returns null for data it cannot read.
     */
    private static Bitmap decodeUrl(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    @Override
    protected void initShare(ShareModel shareModel) {
        super.initShare(shareModel);
        // The same app id resource is used both to create the handle and to register the app with
        // WeChat.
        api = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.weixin_appid), false);
        api.registerApp(context.getResources().getString(R.string.weixin_appid));
    }

    @Override
    public void share(final int position) {
        // Network reads in decodeUrl are not allowed on Android's main thread, so the whole
        // request is built on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Position 0 posts to a chat and 1 to the timeline; any other position leaves
                // scene at 0.
                int scene = 0;
                if (position == 0) {
                    scene = SendMessageToWX.Req.WXSceneSession;
                } else if (position == 1) {
                    scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                // Message types other than text, image and news match no branch and send nothing.
                if ("text".equals(shareModel.getMessageType())) {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = shareModel.getText();

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = shareModel.getText();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Each request gets a transaction string made from the current time in
                    // milliseconds.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene;

                    api.sendReq(req);

                } else if ("image".equals(shareModel.getMessageType())) {
                    try {
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.imageUrl = shareModel.getImageUrl();
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.title = shareModel.getTitle();
                        msg.mediaObject = imgObj;

                        // The image at the same URL is downloaded for the thumbnail, scaled to 150
                        // by 150 pixels with filtering and then compressed. Both intermediate
                        // bitmaps are recycled only after compress has returned, which leaves just
                        // its result.
                        Bitmap bmp = decodeUrl(shareModel.getImageUrl());
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                        Bitmap bitmap = ShareUtil.compress(thumbBmp, 32);
                        thumbBmp.recycle();
                        bmp.recycle();

                        // Integer division gives whole kilobytes for the log: 90,000 bytes prints
                        // 87.
                        int length = bitmap.getByteCount() / 1024;
                        System.out.println("image size : " + length);

                        msg.thumbData = ShareUtil.bmpToByteArray(bitmap, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = scene;

                        api.sendReq(req);

                    } catch (Exception e) {
                        // Any failure while downloading, decoding or building the message is
                        // printed, and that share is dropped.
                        e.printStackTrace();
                    }

                } else if ("news".equals(shareModel.getMessageType())) {
                    try {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareModel.getUrl();
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = shareModel.getTitle();
                        msg.description = shareModel.getText();

                        // Unlike the image case, the link thumbnail is compressed at its
                        // downloaded size, without first being scaled to 150 by 150.
                        Bitmap thumb = decodeUrl(shareModel.getImageUrl());
                        Bitmap bitmap = ShareUtil.compress(thumb, 32);
                        thumb.recycle();

                        int length = bitmap.getByteCount() / 1024;
                        System.out.println("image size : " + length);

                        msg.thumbData = ShareUtil.bmpToByteArray(bitmap, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = scene;

                        api.sendReq(req);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
