/*
 * Runs HTTP calls off the calling thread through an inner task, and lets subclasses hook in before
 * the call, after it, and when parsing a successful body. Setter methods fill one shared
 * RequestParams and one lazily built Request. A request or downloadFile call stamps the method,
 * URL and listener into them, then hands them to a new HttpTask, which swaps in fresh objects.
 * Each setter therefore shapes only the next call and must come before it. The task sends once or
 * retries, turns exceptions into numeric error codes on the Response, and then reports to the
 * subclass hook and to the listener.
 */
package com.cydavio.library.http;

import android.text.TextUtils;

import com.cydavio.library.http.config.HttpConnectionConfig;
import com.cydavio.library.http.constants.HttpRemind;
import com.cydavio.library.http.extra.UriTemplate;
import com.cydavio.library.http.listener.OnHttpListener;
import com.cydavio.library.http.listener.OnHttpProgressUpdateListener;
import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.model.Request;
import com.cydavio.library.http.model.RequestParams;
import com.cydavio.library.http.model.Response;
import com.cydavio.library.http.parse.Parse;
import com.cydavio.library.utils.AsyncTaskEx;
import com.cydavio.library.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 执行网络请求
 */
public abstract class HttpManager {
	/**
	 * Pending settings for the next call; replaced with a fresh instance when each task starts, so
	 * nothing carries over between calls.
	 */
	private RequestParams mRequestParams;
    //全局配置
	private HttpConnectionConfig mHttpConnectionConfig = HttpConnectionConfig.getDefault();
	//下载文件特殊配置
	private HttpConnectionConfig mLoadFileHttpConnectionConfig = HttpConnectionConfig.getLoadFile();

	private boolean DEBUG = false;
	private Request mRequest;
	/**
	 * Copied into the params at request time, so setListener affects later calls, not ones already
	 * running.
	 */
	private OnHttpListener mListener;

	public HttpManager(OnHttpListener listener) {
        this.mListener = listener;
        this.mRequestParams = new RequestParams();
    }

	public HttpManager(){
        this(null);
    }

    //Get请求
	public final void request(String path, Object... args) {
		// With no args the varargs array is empty rather than null, so buildURL still expands the
		// path as a template.
		request("GET", buildURL(path, args), new HttpParams());
	}

	//json请求
	public final void request(String requestMethod, String path, JSONObject json) {
		request(requestMethod, path, new HttpParams().setJsonParams(json));
	}

	//表单请求
	public final void request(String requestMethod, String path, Map<String, String> formMap) {
		request(requestMethod, path, new HttpParams().setFormParams(formMap));
	}

	//xml请求
	public final void request(String requestMethod, String path, XmlSerializer serializer) {
		request(requestMethod, path, new HttpParams().setXmlParams(serializer));
	}

	//发起请求
	public final void request(String requestMethod, String path, HttpParams httpParams) {
		// Null params skip only the logging; they are still stored and sent.
		if(null != httpParams) {
			print(path, httpParams.toString());
		}

		mRequestParams.httpMethod = requestMethod;
		mRequestParams.requestUrl = path;
		mRequestParams.httpParams = httpParams;
		mRequestParams.httpListener = mListener;
		// Links the shared Request to this URL and body before the task starts; subclasses may
		// override it to attach more.
		addRequestParams(mRequestParams);

		new HttpTask().execute(mRequestParams);
	}

	private void print(String url, String paramsJson) {
		if (DEBUG) {
			LogUtil.info(getClass(), url);
			LogUtil.info(getClass(), paramsJson);
		}
	}

	//下载文件
	public final void downloadFile(String path, String fileDir) {
		downloadFile(path, fileDir, null);
	}

	/**
	 * A non-empty fileDir is what sends the task down the download branch; a null local_filename
	 * lets Server derive a name from the URL.
	 */
	public final void downloadFile(String path, String fileDir, String local_filename) {
		mRequestParams.httpMethod = "GET";
		mRequestParams.requestUrl = path;
		mRequestParams.httpListener = mListener;
		mRequestParams.fileDir = fileDir;
		mRequestParams.fileName = local_filename;
		addRequestParams(mRequestParams);

		new HttpTask().execute(mRequestParams);
	}

	//请求相关
	public Request getRequest() {
		// Created on first use so addRequestCode and setTag can fill it before a request; it is
		// cleared when a task starts, so the next call builds a new one.
		if (mRequest == null) {
			mRequest = new Request();
		}
		return mRequest;
	}

	//添加请求参数
	public void addRequestParams(RequestParams requestParams) {
		requestParams.request = getRequest();
		requestParams.request.requestUrl = requestParams.requestUrl;
		requestParams.request.httpParams = requestParams.httpParams;
	}

	//请求之前做的事情
	public void onPreExecute(Request request) {
	}

	//请求完成后做的事情
	public void onPostExecute(Request request, Response response) {
	}

	//解析响应数据-子类重写即可
	public Response parseResponse(Response response)throws JSONException {
		// The default returns null, which send's finally block then replaces with an empty
		// Response, so an override must return a Response for parsed data to reach the listener.
		return null;
	}

	public static String buildURL(String path, Object... args) {
		String url = path;
		// Null args return the path unchanged; otherwise the path is expanded as a URI template
		// with args.
		if (null != args) {
			UriTemplate uriTemplate = new UriTemplate(path);
			URI expandedUri = uriTemplate.expand(args);
			url = expandedUri.toString();
		}

		return url;
	}

    public HttpConnectionConfig getHttpConnectionConfig() {
        return mHttpConnectionConfig;
    }

	public HttpConnectionConfig getLoadFileHttpConnectionConfig() {
		return mLoadFileHttpConnectionConfig;
	}

	//添加请求码
	public void addRequestCode(int requestCode) {
		Request request = getRequest();
		request.requestCode = requestCode;
	}

	//设置请求的重试次数或者是重试时间(单位毫秒)
	public void setRequstConnection(int sum) {
		this.setRequstConnection(sum, 0);
	}

	public void setRequstConnection(int sum, int time) {
		// reTry counts extra attempts: with sum 2, a call that keeps timing out is sent three
		// times before its error is reported.
		this.mRequestParams.reTry = sum;
		this.mRequestParams.reTryTime = time;
	}

	//设置请求TAG
	public void setTag(Object object) {
		Request request = getRequest();
		request.tag = object;
	}

	//设置解析class
    public void setParseCls(int parseType, Class<?> cls) {
        Parse parse = new Parse();
        parse.parseType = parseType;
        parse.parCls = cls;
		// Replaces any earlier parse setting, so only one target type applies per call.
		mRequestParams.parse = parse;
    }

    //设置解析List<XXX>
    public <T> void setParseListCls(int parseType, TypeToken token) {
        Parse parse = new Parse();
        parse.parseType = parseType;
        parse.typeToken = token;
		mRequestParams.parse = parse;
    }

	/**
	 * 设置是否打印请求log
	 *
	 * @param isDebug true显示，false不显示
	 */
	public void setDebug(boolean isDebug) {
		DEBUG = isDebug;
	}

	public void setListener(OnHttpListener listener) {
		mListener = listener;
	}

	/**
	 * 监听http下载进度
	 */
	public void setHttpProgressUpdateListener(OnHttpProgressUpdateListener listener) {
		mRequestParams.httpProgressUpdateListener = listener;
	}

    private class HttpTask extends AsyncTaskEx<RequestParams, Object, RequestParams> {

        @Override
        protected void onPreExecute() {
            // Passes the Request built for this call before the fields are cleared, so the hook
            // sees the right one.
            HttpManager.this.onPreExecute(mRequest);
			// The task keeps its own reference through the execute argument, while the manager is
			// freed to be configured for a next call.
			mRequestParams = new RequestParams();
            mRequest = null;
        }

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// The values come from publishProgress in the download callback: the params, the bytes
			// done and the total length, both as Long.
			RequestParams requestParams = (RequestParams) values[0];
			long completedSize = (Long) values[1];
			long totalLength = (Long) values[2];
			if (requestParams.httpProgressUpdateListener!=null) {
				// Storing the listener's answer in interceptFlag is how a download is cancelled;
				// Server's read loop gets it back through the callback after each chunk.
				requestParams.interceptFlag = requestParams.httpProgressUpdateListener.onProgressUpdate(requestParams.request,completedSize,totalLength);
			}
		}

		@Override
		protected RequestParams doInBackground(RequestParams... params) {
			RequestParams requestParams = params[0];
			// 失败且可重试时，间隔reTryTime后重发同一请求，只回调最后一次结果
			while (send(requestParams)) {
				try {
					Thread.sleep(requestParams.reTryTime);
				} catch (InterruptedException e) {
					// An interruption stops retrying and returns the last failed response.
					break;
				}
			}
			return requestParams;
		}

		//发送一次请求，返回是否需要重试
		private boolean send(RequestParams requestParams) {
			boolean retry = false;
			Integer errorCode = null;
			boolean errorFlag = false;
			String errorMsg = null;
			Response response = null;

			try {
				if (TextUtils.isEmpty(requestParams.fileDir)) {
					response = Server.request(requestParams, mHttpConnectionConfig);
					// 如果正常, 解析成需要数据
					if (response.isResponseOK()) {
						// Parsing runs only on OK responses; other responses reach the listener as
						// Server built them.
						response = parseResponse(response);
						//解析成目标数据
						if (null != requestParams.parse) {
							response.targetData = requestParams.parse.executeParse(response.data);
						}
					}
				} else {
					response = Server.loadFile(requestParams, mLoadFileHttpConnectionConfig,
							new Server.OnDownLoadFileListener() {
								@Override
								public boolean onProgressUpdate(long downloadBytes, long fileSize) {
									HttpTask.this.publishProgress(requestParams, downloadBytes, fileSize);
									return requestParams.interceptFlag;
								}
							});
					requestParams.response = response;
				}
			} catch (JSONException e) {
				errorFlag = true;
				errorCode = 90101;
				errorMsg = HttpRemind.ERROR_PARSE;
			} catch (UnknownHostException e) {
				// Only unknown-host, timeout and refused-connection failures spend the retry
				// budget; these catches must stay above IOException, their common parent type, or
				// the code would not compile.
				errorFlag = true;
				errorCode = 90004;
				errorMsg = HttpRemind.ERROR_FAIL_CONNECTION;
				retry = reTry(requestParams);
			} catch (SocketTimeoutException e) {
				errorFlag = true;
				errorCode = 90005;
				errorMsg = HttpRemind.ERROR_TIMEOUT;
				retry = reTry(requestParams);
			} catch (ConnectException e) {
				errorFlag = true;
				errorCode = 90006;
				errorMsg = HttpRemind.ERROR_FAIL_CONNECTION;
				retry = reTry(requestParams);
			} catch (IOException e) {
				// Other I/O errors, including those from a download, are reported without a retry.
				errorFlag = true;
				errorCode = 90007;
				errorMsg = HttpRemind.ERROR_FAIL_CONNECTION;
			} catch (RuntimeException e) {
				errorFlag = true;
				errorCode = 90008;
				errorMsg = HttpRemind.ERROR_OTHER;
			} catch (Exception e) {
				errorFlag = true;
				errorCode = 90001;
				errorMsg = HttpRemind.ERROR_OTHER;
			} finally {
				// The listener therefore always receives a non-null Response; on error, the
				// numeric code replaces any HTTP status.
				if (response == null) {
					response = new Response();
				}
				if (errorFlag) {
					response.responseCode = errorCode;
					response.error = errorMsg;
				}
				requestParams.response = response;
			}

			return retry;
		}

        private boolean reTry(RequestParams requestParams) {
            // One budget is shared across all three retryable failure kinds within one call.
            if (requestParams.reTry > 0) {
                requestParams.reTry--;
                return true;
            }
            return false;
        }

		@Override
		protected void onPostExecute(RequestParams requestParams) {
			// The subclass hook runs first, then the listener, both given the task's own params
			// rather than the manager's fields, which already belong to the next call.
			HttpManager.this.onPostExecute(requestParams.request, requestParams.response);

			if (null != requestParams.httpListener) {
				requestParams.httpListener.onResponse(requestParams.request, requestParams.response);
			}
		}
	}
}
