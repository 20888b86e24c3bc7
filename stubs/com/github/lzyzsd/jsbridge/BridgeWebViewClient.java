// Stand-in for the jsbridge library's BridgeWebViewClient: injects the page side of the bridge
// when a page finishes and then delivers the messages queued while it loaded.
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bridge traffic goes through a JavaScript interface; "yy:" bridge URLs are never loaded as pages.
        if (url != null && url.startsWith("yy:")) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The new page has no bridge yet: hold messages until it finishes.
        if (webView.getStartupMessage() == null) {
            webView.setStartupMessage(new ArrayList<Message>());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        BridgeUtil.webViewLoadLocalJs(view, BridgeUtil.BRIDGE_JS_FILE);
        List<Message> pending = webView.getStartupMessage();
        webView.setStartupMessage(null);
        if (pending != null) {
            for (Message m : pending) {
                webView.dispatchMessage(m);
            }
        }
    }
}
