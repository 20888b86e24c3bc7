package com.ralnozo.ecloud.im.fragment;

/**
 * IM 首页。ralnozoToken 为服务器经 Set-Cookie 返回的令牌（CommunicationService 取到后写入），
 * 内置浏览器打开页面时作为 cookie 带上；未取到时为空串。
 */
public class HomeFragment extends BaseFragment {

	public static String ralnozoToken = "";
}
