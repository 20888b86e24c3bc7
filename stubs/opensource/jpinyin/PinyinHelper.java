// Stand-in for the app's old pinyin helper; hands on to jpinyin (com.github.stuxuhai.jpinyin).
package opensource.jpinyin;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;

public class PinyinHelper {

    /** Initials of each syllable, e.g. "zs" for 张三; the name itself if it can't be converted. */
    public String getPinYin(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        try {
            return com.github.stuxuhai.jpinyin.PinyinHelper.getShortPinyin(name);
        } catch (PinyinException e) {
            return name;
        }
    }

    /** All syllables without tones, joined without separator, e.g. "zhangsan" for 张三. */
    public static String getNamePinYinFull(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        try {
            return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(name, "",
                    PinyinFormat.WITHOUT_TONE);
        } catch (PinyinException e) {
            return name;
        }
    }
}
