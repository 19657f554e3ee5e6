/*
 * Result of one call held in public fields. The factories fill only the payload or the error pair,
 * and success is judged from responseCode alone.
 */
package com.cydavio.library.http.model;

import java.io.File;

/**
 * 服务器返回，解析后的包体。
 */
public class Response {

	/**
	 * 页面返回码
	 */
	public int responseCode;
	/**
	 * session
	 */
	public String sessionId;
	/**
	 * cookie
	 */
	public String cookie;
	
	/**
	 * 客户端返填错误码
	 */
	public String custCode;

	/**
	 * 错误信息
	 */
	public String error;
	/**
	 * 数据信息
	 */
	public String data;
	public Object targetData;

	public File file;

	@Override
	public String toString() {
		// targetData and file are not included.
		return "responseCode:" + responseCode + " custCode:" + custCode + " data:" + data + " error:" + error + " cookie:" + cookie + " sessionId:" + sessionId;
	}

	/**
	 * responseCode stays 0 here, so isResponseFail returns true unless the caller sets a 2xx code.
	 */
	public static Response createInstance(Object targetData) {
		Response r = new Response();
		r.targetData = targetData;
		return r;
	}

	public static Response createInstance(File f) {
		Response r = new Response();
		r.file = f;
		return r;
	}

	public static Response createErrorInstance(String error) {
		// Uses code 90001, which lies outside 200–299, so isResponseOK reports failure.
		return createErrorInstance(90001, error);
	}

	public static Response createErrorInstance(int responseCode, String error) {
		Response r = new Response();
		r.responseCode = responseCode;
		r.error = error;
		return r;
	}

	public boolean isResponseOK() {
		return responseCode >= 200 && responseCode < 300;
	}

	public boolean isResponseFail() {
		return !isResponseOK();
	}
}
