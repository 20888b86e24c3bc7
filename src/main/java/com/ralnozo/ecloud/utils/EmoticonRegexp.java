/*
 * Rewrites emoticon tokens in message text, either into img tags for HTML rendering or into
 * bracketed names for plain text. Both methods scan with the same pattern and leave unknown tokens
 * unchanged by appending the whole match back.
 */
package com.ralnozo.ecloud.utils;

import com.ralnozo.ecloud.model.ConstantModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息中的表情写作 "[/表情名]"（见 ConstantModel.face_name_mapping）
 */
public class EmoticonRegexp {
    /**
     * Group 1 is the name between "[/" and "]", which may not contain "[", "]" or "/". For
     * example, "hi [/smile]" gives "smile", while "[/a/b]" does not match.
     */
    private static final Pattern EMOTICON = Pattern.compile("\\[/([^\\[\\]/]+)\\]");

    /**
     * 把已知表情换成 &lt;img src="表情名"/&gt;，交给 Html.fromHtml 的 ImageGetter 按名字取图；
     * 未知的名字原样保留
     */
    public static String findEmoticon(String content) {
        // content must not be null here, unlike in findNotifictionEmoticon.
        Matcher m = EMOTICON.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String replacement = ConstantModel.name_face_mapping.containsKey(name)
                    ? "<img src=\"" + name + "\"/>" : m.group();
            // quoteReplacement is needed because appendReplacement treats "$" and "\" as group
            // references and escapes, and the matched text could contain them.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 通知等纯文本处显示用："[/微笑]" 变为 "[微笑]"
     */
    public static String findNotifictionEmoticon(String content) {
        if (content == null) {
            return "";
        }
        Matcher m = EMOTICON.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String replacement = ConstantModel.name_face_mapping.containsKey(name) ? "[" + name + "]" : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
