// Stand-in for the Weibo SDK: the error WeiboAuthListener.onWeiboException receives.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
