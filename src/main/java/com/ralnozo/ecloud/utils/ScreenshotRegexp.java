/*
 * Removes inline screenshot markers from chat text and collects them into a map supplied by the
 * caller.
 */
package com.ralnozo.ecloud.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本消息中夹带的截图写作 "[img:文件名.扩展名]"，文件名（不含扩展名）即服务器上的文件token
 */
public class ScreenshotRegexp {
    /**
     * Group 1 holds no brackets and must end in a dot plus word characters, so "[img:abc]" stays
     * as plain text.
     */
    private static final Pattern IMAGE = Pattern.compile("\\[img:([^\\[\\]]+\\.\\w+)\\]");

    /**
     * 把截图标记从文本中取出放入 images（token -> 文件名），返回去掉标记后的文本；
     * 只有截图的消息返回 ""。例如 "看[img:ab12.jpg]" 返回 "看"，images 得到 ab12 -> ab12.jpg
     */
    public static String findImages(String content, Map<String, String> images) {
        if (content == null) {
            return "";
        }
        Matcher m = IMAGE.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            // lastIndexOf keeps inner dots in the token, so "a.b.jpg" maps to "a.b"; a repeated
            // token keeps a single entry.
            images.put(name.substring(0, name.lastIndexOf('.')), name);
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        String text = sb.toString();
        return text.trim().length() == 0 ? "" : text;
    }
}
