/*
 * Serializable holder for the single id string of a desktop entry to hide.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 隐藏桌面
 *
 */
public class HideDesktop implements Serializable {
    public String id;
}
