/*
 * Describes one request with a caller-chosen code, parameters, URL and a free tag object; the
 * factories set only the code and leave the other fields null.
 */
package com.cydavio.library.http.model;

public class Request {

	private static final int REQUEST_CODE_DEFAULT = -8802712;
	/**
	 * 请求码
	 */
	public int requestCode = REQUEST_CODE_DEFAULT;

	/**
	 * 使用Form表单发送的请求参数
	 */
	public HttpParams httpParams;

	/**
	 * 请求路径
	 */
	public String requestUrl;
	/**
	 * 自定义标识对象
	 */
	public Object tag;

	public static Request createInstance() {
		return createInstance(REQUEST_CODE_DEFAULT);
	}

	/**
	 * 生成请求对象
	 */
	public static Request createInstance(int requestCode) {
		Request r = new Request();
		r.requestCode = requestCode;
		return r;
	}

}
