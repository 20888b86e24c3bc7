// Stand-in for the jsbridge library's CallBackFunction: receives the answer to one bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
