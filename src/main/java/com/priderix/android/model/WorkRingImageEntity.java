/*
 * Serializable image record; only width and height have getters, and the paths are read from the
 * public fields.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 圈子图片：缩略图和原图路径，原图宽高
 */
public class WorkRingImageEntity implements Serializable {
    public String file_path;
    public String small_file_path;
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
