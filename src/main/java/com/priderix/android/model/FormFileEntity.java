/*
 * Serializable description of one file to upload with a form: path, name, control name, MIME type,
 * zip flag and an optional byte array form.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * FROn表单的文件 生成FormDetailEntity需要上传的文件
 */

public class FormFileEntity implements Serializable {
    public String filePath;// 文件在sd卡里的路径
    public String fileName;//文件名称
    public String mName;  //控件名称
    /**
     * Defaults to the generic binary MIME type unless a caller sets another.
     */
    public String type = "application/octet-stream";
    public boolean isZIP=false;
    public boolean isByte = false;//是否转换为数组
    public byte[] data;//转换之后的字节数组

}
