/*
 * Image upload response, adding a list of strings named contents to the shared fields.
 */
package com.priderix.android.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * 图片上传结果
 */
public class ImageUpLoadResult extends RequestBaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<String> contents;
}
