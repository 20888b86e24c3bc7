package com.ralnozo.ecloud.link.method;

/**
 * Callback that turns two values into a result of type R.
 */
public interface ResponseCallback2<R, K, V> {
    R callback(K k, V v);
}
