package com.ralnozo.ecloud.link.method;

/**
 * Callback that turns one value into a result of type R.
 */
public interface ResponseCallback<R, V> {
    R callback(V v);
}
