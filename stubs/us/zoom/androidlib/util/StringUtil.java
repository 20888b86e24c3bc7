// Stand-in for the meeting SDK's string helper (a host SDK that needs a licence).
package us.zoom.androidlib.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }
}
