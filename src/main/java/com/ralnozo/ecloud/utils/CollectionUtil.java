/*
 * Converts collections to an int array, or to a comma-joined string built from each element's
 * string form.
 */
package com.ralnozo.ecloud.utils;

import java.util.Collection;

public class CollectionUtil {

    /**
     * Copies in iteration order; a null element fails with NullPointerException when it is
     * unboxed.
     */
    public static int[] toArray(Collection<Integer> values) {
        int[] array = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            array[i++] = value;
        }
        return array;
    }

    /**
     * 例如 [3, 5] 得到 "3,5"；null 得到 "null"
     */
    public static String toString(Collection<?> values) {
        if (values == null) {
            return "null";
        }
        // An empty collection yields "", unlike null, which yields "null".
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
