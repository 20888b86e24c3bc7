package com.ralnozo.ecloud.link.method;

/**
 * Callback that receives two values and returns nothing.
 */
public interface Callback2<K, V> {
    void callback(K k, V v);
}
