package com.cydavio.library.http.listener;

import com.cydavio.library.http.model.Request;

public interface OnHttpProgressUpdateListener {

	/**
	 * 进度改变，当上传和下载进行中时触发。
	 * 
	 * @param request
	 * @param current
	 * @param total
	 */
	public boolean onProgressUpdate(Request request, long current, long total);
}
