/*
 * Fixed Chinese messages for timeout, no connection, unparseable data and a general error.
 */
package com.cydavio.library.http.constants;

public final class HttpRemind {

	public final static String ERROR_TIMEOUT = "网络超时";
	public final static String ERROR_FAIL_CONNECTION = "无法连接到网络，请检查网络设置。";
	public final static String ERROR_PARSE = "无法解析数据";
	public final static String ERROR_OTHER = "出现错误了";
}
