// Stand-in for the jsbridge library's BridgeWebView: a WebView with a registry of named Java
// handlers the page can call, and callHandler to call the page's handlers from Java.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    /** Messages sent before the page side of the bridge is loaded; null once it is. */
    private List<Message> startupMessage = new ArrayList<Message>();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), BridgeUtil.NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler handlerName with data; its answer arrives in callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        Message m = new Message();
        m.handlerName = handlerName;
        m.data = data;
        if (callBack != null) {
            String id = "java_cb_" + (++uniqueId);
            callbacks.put(id, callBack);
            m.callbackId = id;
        }
        queueMessage(m);
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /** Delivers a message to the page side of the bridge. */
    public void dispatchMessage(Message m) {
        final String js = "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(m.toJson()) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /** Handles a message posted by the page: an answer to a Java call, or a call of a Java handler. */
    void handleMessageFromJs(String json) {
        final Message m;
        try {
            m = Message.fromJson(json);
        } catch (JSONException e) {
            return;
        }
        if (m.responseId != null) {
            CallBackFunction f = callbacks.remove(m.responseId);
            if (f != null) {
                f.onCallBack(m.responseData);
            }
            return;
        }
        CallBackFunction reply = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (m.callbackId != null) {
                    Message r = new Message();
                    r.responseId = m.callbackId;
                    r.responseData = data;
                    queueMessage(r);
                }
            }
        };
        BridgeHandler h = m.handlerName != null ? handlers.get(m.handlerName) : null;
        if (h == null) {
            h = defaultHandler;
        }
        if (h != null) {
            h.handler(m.data, reply);
        }
    }

    /** Object the page script posts to; calls arrive on a background thread and move to the UI thread. */
    private class NativeSide {

        @JavascriptInterface
        public void postMessage(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(json);
                }
            });
        }
    }
}
