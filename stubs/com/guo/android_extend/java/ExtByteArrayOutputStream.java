// Stand-in for android_extend's byte stream (a third-party library): a ByteArrayOutputStream
// whose getByteArray() gives the bytes written so far.
package com.guo.android_extend.java;

import java.io.ByteArrayOutputStream;

public class ExtByteArrayOutputStream extends ByteArrayOutputStream {

    public byte[] getByteArray() {
        return toByteArray();
    }
}
