package com.priderix.android.utility;

import android.content.Context;

import com.priderix.android.R;
import com.priderix.android.model.FileType;

public class FileUtil {

    /**
     * The file categories of {@link HttpUtils#getFileType}, whose codes are the icons of the
     * categories; pictures get theirs too.
     */
    public static FileType getFileType(Context context, String end) {
        FileType fType = HttpUtils.getFileType(context, end);
        if (fType.tCode == 6) {
            fType.tCode = R.drawable.egt;
        }
        return fType;
    }
}
