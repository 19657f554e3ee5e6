/*
 * Mutable holder for everything one call needs: method (GET by default), parameters, URL, download
 * name and directory, parser, retry settings, an interception flag, both listeners, and the
 * Request and Response pair. It has no behaviour of its own.
 */
package com.cydavio.library.http.model;

import com.cydavio.library.http.listener.OnHttpListener;
import com.cydavio.library.http.listener.OnHttpProgressUpdateListener;
import com.cydavio.library.http.parse.Parse;

/**
 * 请求参数
 */
public class RequestParams {

	/**
	 * Same value as the default code in Request.
	 */
	public static final int REQUEST_CODE_DEFAULT = -8802712;

	/**
	 * 请求方法
	 */
	public String httpMethod = "GET";

	/**
	 * 请求参数
	 */
	public HttpParams httpParams;

	/**
	 * 请求路径
	 */
	public String requestUrl;

	public String fileName;
	/**
	 * 文件下载路径
	 */
	public String fileDir;

	/**
	 * 解析类
	 */
	public Parse parse;

	/**
	 * 重试请求的次数，默认是-1
	 */
	public int reTry = -1;

	/**
	 * 重试请求的间隔时间，默认是200
	 */
	public int reTryTime = 200;

	/**
	 * 对数据进行拦截
	 */
	public boolean interceptFlag = false;
	
	/**
	 * 回调
	 */
	public OnHttpListener httpListener;

	public OnHttpProgressUpdateListener httpProgressUpdateListener;

	public Request request;
	public Response response;
	
}
