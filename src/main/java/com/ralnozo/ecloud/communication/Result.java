/*
 * Defines integer result codes and a table from each code to a Chinese message. Codes 0-17 cover
 * login, group and system-load outcomes, while 20-41 and 60-66 cover SSO checks. The static
 * initializer fills the table once, when the class is first initialized, so callers only read
 * ResultMessage.get(code), which yields null for codes without an entry.
 */
package com.ralnozo.ecloud.communication;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回码枚举. <br>
 * 内容:成功、网络异常、未登陆、重复登陆、无效用户、无效密码、 超过请求时间、消息长度过长、服务返回异常、未知错误
 */
public final class Result {

	/** 未登录 */
	public static final int RESULT_NOLOGIN = 1;
	/** 成功 */
	public static final int RESULT_SUCCESS = 0;
	/** "重复登录" */
	public static final int RESULT_RELOGIN = 2;
	/** 无效密码 */
	public static final int RESULT_INVALIDPASSWD = 3;
	/** 无效用户 */
	public static final int RESULT_INVALIDUSER = 4;
	/** 请求超时 */
	public static final int RESULT_REQTIMEOUT = 5;
	/** 未找到群组 */
	public static final int RESULT_NOGROUP = 6;
	/** 消息长度过长 */
	public static final int RESULT_MSGLEN_OVERLOAD = 7;
	/** "未知错误" */
	public static final int RESULT_UNKNOWN = 8;
	/** "网络异常" */
	public static final int RESULT_NOVGROUP = 9;
	/** 网络异常 */
	public static final int RESULT_NETWORK = 9;
	/** 群组已存在 */
	public static final int RESULT_GROUPEXIST = 10;
	/** 群组创建失败 */
	public static final int RESULT_GROUPCREATE = 11;
	/** 账号已经被禁用 */
	public static final int RESULT_FORBIDDEN = 12;
	/** 无效请求 */
	public static final int RESULT_INCALIDREQ = 13;
	/** 超过整体过载保护（200条/秒） */
	public static final int RESULT_SYSTEM_OVERLOAD = 14;
	/** 系统达到最大连接数 */
	public static final int RESULT_SYSTEM_MAX_CONNECT = 15;
	/** 用户在黑名单中（停止尝试登录） */
	public static final int RESULT_USER_IN_BLACKLIST = 16;
	/** 客户端版本过低(强制升级且是移动端才提示) */
	public static final int RESULT_CLIENT_VERSION_TOO_LITTLE = 17;

	/** SSO 连接问题 */
	public static final int RESULT_CONNECT_SSO_FAIL = 20;
	/** 登录时在AD中不存在 */
	public static final int RESULT_SSO_AD_NOFOUND = 21;
	/** 登录时在数据库中不存在（可能原因是没有从AD中将用户同步过来） */
	public static final int RESULT_SSO_DB_NOFOUND = 22;
	/** Ad密码修改失败 */
	public static final int RESULT_SSO_SET_ADPASSWD_FAIL = 23;
	/** db密码修改失败 */
	public static final int RESULT_SSO_SET_DBPASSWD_FAIL = 24;
	/** rtx密码修改失败 */
	public static final int RESULT_SSO_SET_RTXPASSWD_FAIL = 25;
	/** nc密码修改失败 */
	public static final int RESULT_SSO_SET_NCPASSWD_FAIL = 26;
	/** AD服务器拒绝访问 */
	public static final int RESULT_SSO_VISIT_AD_FAIL = 27;
	/** 原密码错误 */
	public static final int RESULT_SSO_ORI_PASSWD_ERR = 28;
	/** 身份验证失败 */
	public static final int RESULT_SSO_IDENTITY_FAIL = 29;
	/** 当前调用无效 */
	public static final int RESULT_SSO_CALL_FAIL = 30;
	/** 没有足够的内存继续执行程序 */
	public static final int RESULT_SSO_NOMEMORY = 31;
	/** 无法连接AD服务器 */
	public static final int RESULT_SSO_CONNECT_AD_FAIL = 32;
	/** 在更新AD存储区的过程中发生错误 */
	public static final int RESULT_SSO_UPDATE_AD_FAIL = 33;
	/** 其它错误 */
	public static final int RESULT_SSO_OTHER_ERR = 34;
	/** 用户名或密码错误 */
	public static final int RESULT_SSO_USER_OR_PASSWD_ERR = 35;
	/** 用户被禁用 */
	public static final int RESULT_SSO_USER_FORBID_ERR = 36;
	/** 账户已经过期 */
	public static final int RESULT_SSO_USER_EXPIRE_ERR = 37;
	/** 密码仍然为初始密码(123321)必须修改密码之后才能访问 */
	public static final int RESULT_SSO_USER_ORIGINALPASSWD_ERR = 38;
	/** 密码已经过期，需要修改密码后才能登录(用户下次登录必须更改密码) */
	public static final int RESULT_SSO_PASSWD_EXPIRE_NEXT_SET = 39;
	/** 密码已经过期，需要修改密码后才能登录 */
	public static final int RESULT_SSO_PASSWD_EXPIRE_ERR = 40;
	/** 您没有访问该系统的权限 */
	public static final int RESULT_SSO_NO_VISIT_POWER = 41;
	/** 用户名或密码为空 */
	public static final int RESULT_SSO_USER_OR_PASSWD_EMPTY = 61;
	/** 系统代码为空 */
	public static final int RESULT_SSO_SYSCODE_EMPTY = 62;
	/** 不能使用Get获取数据 */
	public static final int RESULT_SSO_HTTP_GET_FORBID = 63;
	/** 不能使用POST获取数据 */
	public static final int RESULT_SSO_HTTP_POST_FORBID = 64;
	/** Content-Type 格式错误 */
	public static final int RESULT_SSO_HTTP_CONTENTTYPE_ERR = 65;
	/** 该功能未启用，无法通过该接口验证用户，请联系管理员 */
	public static final int RESULT_SSO_FUNCTION_FORBID = 66;
	/** 请求IP不在TrustAccessorIPs范围内 */
	public static final int RESULT_SSO_IP_ILLEGAL_ERR = 60;

	/**
	 * Suppresses the Android lint hint that suggests SparseArray for Integer keys, so callers keep
	 * the Map interface.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, String> ResultMessage = new HashMap<Integer, String>();
	static {
		// Each int code is autoboxed to an Integer key here, and get(int) boxes the same way, so
		// get(RESULT_SUCCESS) finds "成功".
		ResultMessage.put(RESULT_SUCCESS, "成功");
		ResultMessage.put(RESULT_NOLOGIN, "未登录");
		ResultMessage.put(RESULT_RELOGIN, "重复登录");
		ResultMessage.put(RESULT_INVALIDPASSWD, "无效密码");
		ResultMessage.put(RESULT_INVALIDUSER, "无效用户");
		ResultMessage.put(RESULT_REQTIMEOUT, "请求超时");
		ResultMessage.put(RESULT_UNKNOWN, "未知错误");
		// RESULT_NOVGROUP and RESULT_NETWORK are both 9, so either code looks up this one entry.
		ResultMessage.put(RESULT_NETWORK, "网络异常");
		// This text for 12 does not last: the later put for RESULT_FORBIDDEN replaces it, since a
		// HashMap keeps one value per key.
		ResultMessage.put(RESULT_FORBIDDEN, "账号已被禁用");

		// Codes 6 (RESULT_NOGROUP) and 7 (RESULT_MSGLEN_OVERLOAD) get no entry anywhere in this
		// block, so get returns null for them.
		ResultMessage.put(RESULT_GROUPEXIST, "群组已存在");
		ResultMessage.put(RESULT_GROUPCREATE, "群组创建失败");
		// This is the second put for key 12, and HashMap.put overwrites, so get(12) yields "禁用用户".
		ResultMessage.put(RESULT_FORBIDDEN, "禁用用户");

		ResultMessage.put(RESULT_INCALIDREQ, "无效请求");
		ResultMessage.put(RESULT_SYSTEM_OVERLOAD, "超过整体过载保护（200条/秒）");
		ResultMessage.put(RESULT_SYSTEM_MAX_CONNECT, "系统达到最大连接数");
		ResultMessage.put(RESULT_USER_IN_BLACKLIST, "用户在黑名单中（停止尝试登录）");
		ResultMessage.put(RESULT_CLIENT_VERSION_TOO_LITTLE,
				"客户端版本过低(强制升级且是移动端才提示)");
		/* sso 校验信息 */
		ResultMessage.put(RESULT_CONNECT_SSO_FAIL, "SSO 连接问题");
		// SSO codes 20 through 41 each receive exactly one entry in this run and the next one.
		ResultMessage.put(RESULT_SSO_AD_NOFOUND, "登录时在AD中不存在");
		ResultMessage.put(RESULT_SSO_DB_NOFOUND,
				"登录时在数据库中不存在（可能原因是没有从AD中将用户同步过来）");
		ResultMessage.put(RESULT_SSO_SET_ADPASSWD_FAIL, "Ad密码修改失败");
		ResultMessage.put(RESULT_SSO_SET_DBPASSWD_FAIL, "db密码修改失败");
		ResultMessage.put(RESULT_SSO_SET_RTXPASSWD_FAIL, "rtx密码修改失败");
		ResultMessage.put(RESULT_SSO_SET_NCPASSWD_FAIL, "nc密码修改失败");
		ResultMessage.put(RESULT_SSO_VISIT_AD_FAIL, "AD服务器拒绝访问");
		ResultMessage.put(RESULT_SSO_ORI_PASSWD_ERR, "原密码错误");
		ResultMessage.put(RESULT_SSO_IDENTITY_FAIL, "身份验证失败");
		ResultMessage.put(RESULT_SSO_CALL_FAIL, "当前调用无效");
		ResultMessage.put(RESULT_SSO_NOMEMORY, "没有足够的内存继续执行程序");
		ResultMessage.put(RESULT_SSO_CONNECT_AD_FAIL, "无法连接AD服务器");
		ResultMessage.put(RESULT_SSO_UPDATE_AD_FAIL, "在更新AD存储区的过程中发生错误");
		ResultMessage.put(RESULT_SSO_OTHER_ERR, "其它错误");

		ResultMessage.put(RESULT_SSO_USER_OR_PASSWD_ERR, "用户名或密码错误");
		ResultMessage.put(RESULT_SSO_USER_FORBID_ERR, "用户被禁用");
		ResultMessage.put(RESULT_SSO_USER_EXPIRE_ERR, "账户已经过期");
		ResultMessage.put(RESULT_SSO_USER_ORIGINALPASSWD_ERR,
				"密码仍然为初始密码(123321)必须修改密码之后才能访问");
		ResultMessage.put(RESULT_SSO_PASSWD_EXPIRE_NEXT_SET,
				"密码已经过期，需要修改密码后才能登录(用户下次登录必须更改密码)");
		ResultMessage.put(RESULT_SSO_PASSWD_EXPIRE_ERR, "密码已经过期，需要修改密码后才能登录");
		ResultMessage.put(RESULT_SSO_NO_VISIT_POWER, "您没有访问该系统的权限");
		// Insertion order has no effect on HashMap lookup, so 60 placed among the 20-41 entries
		// still resolves normally.
		ResultMessage.put(RESULT_SSO_IP_ILLEGAL_ERR, "请求IP不在TrustAccessorIPs范围内");

		// 61 to 66 complete the table; no constant lies between 42 and 59, so such values look up
		// null.
		ResultMessage.put(RESULT_SSO_USER_OR_PASSWD_EMPTY, "用户名或密码为空");
		ResultMessage.put(RESULT_SSO_SYSCODE_EMPTY, "系统代码为空");
		ResultMessage.put(RESULT_SSO_HTTP_GET_FORBID, "不能使用Get获取数据");
		ResultMessage.put(RESULT_SSO_HTTP_POST_FORBID, "不能使用POST获取数据");
		ResultMessage.put(RESULT_SSO_HTTP_CONTENTTYPE_ERR, "Content-Type 格式错误");
		ResultMessage.put(RESULT_SSO_FUNCTION_FORBID, "该功能未启用，无法通过该接口验证用户，请联系管理员");
	}
}
