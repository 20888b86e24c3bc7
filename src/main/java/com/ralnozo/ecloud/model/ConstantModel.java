/*
 * Maps face picture ids to names and back, and offers small string helpers. The static block fills
 * both maps once, at class load, from the common and niu arrays, so they are complete before any
 * caller reads them. getGroupId joins a user id with the clock, and two precompiled patterns test
 * strings.
 */
package com.ralnozo.ecloud.model;

import com.ralnozo.ecloud.R;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ConstantModel {

	/** 常用表情（图片资源id），与 common_face_names 一一对应 */
	public static final int[] common_face_array = {
			R.drawable.face_000, R.drawable.face_001, R.drawable.face_002, R.drawable.face_003, R.drawable.face_004,
			R.drawable.face_005, R.drawable.face_006, R.drawable.face_007, R.drawable.face_008, R.drawable.face_009,
			R.drawable.face_010, R.drawable.face_011, R.drawable.face_012, R.drawable.face_013, R.drawable.face_014,
			R.drawable.face_015, R.drawable.face_016, R.drawable.face_017, R.drawable.face_018, R.drawable.face_019,
			R.drawable.face_020, R.drawable.face_021, R.drawable.face_022, R.drawable.face_023, R.drawable.face_024,
			R.drawable.face_025, R.drawable.face_026, R.drawable.face_027, R.drawable.face_028, R.drawable.face_029 };

	private static final String[] common_face_names = {
			"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
			"偷笑", "可爱", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "再见" };

	/** 牛牛表情（图片资源id），与 niu_face_names 一一对应 */
	public static final int[] niu_face_array = {
			R.drawable.niu_000, R.drawable.niu_001, R.drawable.niu_002, R.drawable.niu_003, R.drawable.niu_004,
			R.drawable.niu_005, R.drawable.niu_006, R.drawable.niu_007, R.drawable.niu_008, R.drawable.niu_009,
			R.drawable.niu_010, R.drawable.niu_011, R.drawable.niu_012, R.drawable.niu_013, R.drawable.niu_014,
			R.drawable.niu_015 };

	private static final String[] niu_face_names = {
			"牛开心", "牛大笑", "牛害羞", "牛大哭", "牛生气", "牛惊讶", "牛得意", "牛犯困",
			"牛晕", "牛加油", "牛拜拜", "牛鼓掌", "牛点赞", "牛无语", "牛委屈", "牛睡觉" };

	/** 表情图片资源id -> 表情名，消息中写作 "[/表情名]" */
	public static final HashMap<Integer, String> face_name_mapping = new HashMap<Integer, String>();

	/** 表情名 -> 表情图片资源id */
	public static final HashMap<String, Integer> name_face_mapping = new HashMap<String, Integer>();

	static {
		// Index i pairs each id with the name in the same place. Each name array therefore needs
		// at least as many entries as its id array, or class loading fails.
		for (int i = 0; i < common_face_array.length; i++) {
			face_name_mapping.put(common_face_array[i], common_face_names[i]);
			name_face_mapping.put(common_face_names[i], common_face_array[i]);
		}
		for (int i = 0; i < niu_face_array.length; i++) {
			face_name_mapping.put(niu_face_array[i], niu_face_names[i]);
			name_face_mapping.put(niu_face_names[i], niu_face_array[i]);
		}
	}

	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"_%！￥…（）—【】‘；：”“’。，、？]");

	/**
	 * 讨论组id：创建者id + 当前时间（秒），最长20位（Out0047 的组id字段为20字节）
	 */
	public static String getGroupId(int userid) {
		// The user id and the whole seconds since the epoch are joined with no separator. For
		// example, userid 7 with a ten-digit second count gives an eleven-character id, and two
		// calls for one user in the same second return the same id.
		return String.valueOf(userid) + (System.currentTimeMillis() / 1000L);
	}

	/** 是否含有汉字 */
	public static boolean isChinese(String str) {
		return CHINESE.matcher(str).find();
	}

	/** 搜索框输入检查：不含特殊符号时返回 true，含有时返回 false */
	public static boolean isSymbol(String str) {
		// find looks for one special character anywhere: "a-b" and "a b" return true because
		// hyphen and space are not in the class, while "a_b" returns false.
		return !SPECIAL.matcher(str).find();
	}
}
