/*
 * Callback that receives a request together with its response in one method.
 */
package com.cydavio.library.http.listener;

import com.cydavio.library.http.model.Request;
import com.cydavio.library.http.model.Response;

public interface OnHttpListener {

	public void onResponse(Request request, Response response);
}
