/*
 * Serializable wrapper whose constructor stores the given int array of module ids by reference,
 * without copying.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 业务模块类（若是获取足迹则返回所有类型）
 */

public class Disabled_Modules implements Serializable {
    public int[] disabled_modules;
    public Disabled_Modules(int[] m) {
        this.disabled_modules = m;
    }
}
