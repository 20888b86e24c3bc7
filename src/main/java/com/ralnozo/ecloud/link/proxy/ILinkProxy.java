package com.ralnozo.ecloud.link.proxy;

/**
 * Marker type with no methods, implemented by AbsLinkProxy.
 */
public interface ILinkProxy {
}
