package com.ralnozo.ecloud.link.proxy;

/**
 * Adds no members of its own; it only inherits the AbsLinkProxy helpers.
 */
public class FileProxy extends AbsLinkProxy {
}
