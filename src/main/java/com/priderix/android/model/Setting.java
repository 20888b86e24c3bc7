/*
 * Plain settings row with public fields and two constructors.
 */
package com.priderix.android.model;

/**
 * 设置项：orderIndex 为模块id，isOpen 1开 0关
 */
public class Setting {
    public int id;
    public String title;
    public int isOpen;
    public int orderIndex;

    public Setting() {
    }

    /**
     * Leaves id at 0; only title, isOpen and orderIndex are set here.
     */
    public Setting(String title, int isOpen, int orderIndex) {
        this.title = title;
        this.isOpen = isOpen;
        this.orderIndex = orderIndex;
    }
}
