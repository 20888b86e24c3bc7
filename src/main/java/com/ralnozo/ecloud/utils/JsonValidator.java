/*
 * Checks that notification message text is a JSON object and reads single string fields from it:
 * valids trims the text and test-parses it, and both parse methods go through field, which turns
 * any parse failure into an empty string.
 */
package com.ralnozo.ecloud.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知（邮件、待办等）以 JSON 对象作为消息内容，含 title、sender 等字段
 */
public class JsonValidator {

    /**
     * 是否为 JSON 对象文本
     */
    public static boolean valids(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String trimmed = text.trim();
        // A cheap brace check rejects arrays and plain text before the full parse; e.g. "
        // {\"a\":1} " passes once trimmed.
        if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
            return false;
        }
        try {
            new JSONObject(trimmed);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 通知的标题（title），没有时为 ""
     */
    public static String parseTitleNotice(String json) {
        return field(json, "title");
    }

    /**
     * 通知的发送人（sender），没有时为 ""
     */
    public static String parseSenderNotice(String json) {
        return field(json, "sender");
    }

    private static String field(String json, String key) {
        try {
            return new JSONObject(json.trim()).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
