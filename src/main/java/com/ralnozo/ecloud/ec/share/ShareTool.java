/*
 * Base for per-platform sharers: it holds the Context given at construction and the ShareModel
 * stored by initShare, which share(int) implementations read.
 */
package com.ralnozo.ecloud.ec.share;

import android.content.Context;

/**
 * 分享到某个平台的工具：先 initShare 设定内容，再 share(position) 发出（position 为平台内的分享目标）
 */
public abstract class ShareTool {
    protected Context context;
    protected ShareModel shareModel;

    public ShareTool(Context context) {
        this.context = context;
    }

    protected void initShare(ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    public abstract void share(int position);
}
