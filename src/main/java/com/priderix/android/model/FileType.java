/*
 * Serializable pair of a file type name and an integer type code.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 文件类型
 *
 */

public class FileType implements Serializable {

    public String tName;
    public int tCode;

}
