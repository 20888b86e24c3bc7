/*
 * List size helper for callers that may hold no list at all.
 */
package com.ralnozo.ecloud.utils;

import java.util.List;

public class ListUtils {

    /**
     * null 视为空表
     */
    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
