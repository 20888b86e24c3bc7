// Stand-in for the Weibo SDK's request error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
