// Stand-in for the jsbridge library's BridgeHandler: a Java handler the page can call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /** Handles a call from the page; answer it through function (may be ignored if no answer is wanted). */
    void handler(String data, CallBackFunction function);
}
