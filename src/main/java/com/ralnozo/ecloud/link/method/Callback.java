package com.ralnozo.ecloud.link.method;

/**
 * Callback that receives one value and returns nothing.
 */
public interface Callback<T> {
    void callback(T t);
}
