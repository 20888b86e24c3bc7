// Stand-in for the jsbridge library's BridgeUtil: injects the page side of the bridge
// (window.WebViewJavascriptBridge) or another script from assets into a WebView.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BridgeUtil {

    static final String BRIDGE_JS_FILE = "WebViewJavascriptBridge.js";
    /** Name of the Java object the page script posts its messages to. */
    static final String NATIVE_NAME = "_jsBridgeNative";

    /**
     * Page side of the bridge: registerHandler/callHandler/send/init for the page, messages go to
     * Java through NATIVE_NAME.postMessage(json) and come back through _handleMessageFromNative(json).
     */
    static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function str(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "function post(m){window." + NATIVE_NAME + ".postMessage(JSON.stringify(m));}"
            + "function doSend(m,cb){if(cb){var id='js_cb_'+(++seq);callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){doSend({handlerName:n,data:str(d)},cb);},"
            + "send:function(d,cb){doSend({data:str(d)},cb);},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j);"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(c){c(m.responseData);}return;}"
            + "var reply=function(r){if(m.callbackId){post({responseId:m.callbackId,responseData:str(r)});}};"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;"
            + "if(h){h(m.data,reply);}else{reply(null);}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    /** Runs the named script in the view: the bridge file is built in, anything else is read from assets. */
    public static void webViewLoadLocalJs(WebView view, String path) {
        String js = BRIDGE_JS_FILE.equals(path) ? BRIDGE_JS : readAsset(view, path);
        if (js != null) {
            view.evaluateJavascript(js, null);
        }
    }

    private static String readAsset(WebView view, String path) {
        InputStream in = null;
        try {
            in = view.getContext().getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
