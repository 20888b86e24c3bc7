// Stand-in for the jsbridge library's DefaultHandler: fallback for page messages that name no
// registered handler; it answers with an empty response so the page's callback still runs.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
