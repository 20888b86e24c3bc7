// Stand-in for the settings library's red-packet callback.
package com.maxrocky.settinglibrary.redpacket;

public interface Callback<T> {
    void callback(T t);
}
