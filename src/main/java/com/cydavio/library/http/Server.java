/*
 * Wraps HttpURLConnection for one exchange per call. request applies the method, Content-Type,
 * config headers and timeouts, and writes a body for POST, PUT and DELETE. It returns a Response
 * holding either the decoded body or an error text, plus any session cookie. loadFile streams a
 * GET to a file in fileDir, reporting progress after each chunk and stopping when the listener
 * asks. Both close the stream and disconnect on every exit, and I/O failures propagate to the
 * caller.
 */
package com.cydavio.library.http;

import android.text.TextUtils;

import com.cydavio.library.http.config.HttpConnectionConfig;
import com.cydavio.library.http.model.RequestParams;
import com.cydavio.library.http.model.Response;
import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 网络请求封装类
 */
class Server {
	private static final int BUFFER_SIZE = 8096;

	private Server() {
	}

	public static Response request(RequestParams requestParams, HttpConnectionConfig httpConnectionConfig) throws IOException {
		InputStream is = null;
		HttpURLConnection connection = null;
		Response httpResponse = new Response();
		try {
			//GET, POST ,PUT ,DELETE 必须是大写
			URL url = new URL(requestParams.requestUrl);
			connection = (HttpURLConnection) url.openConnection();
			// 允许提交内容(GET不提交，否则会被当作POST发出)
			connection.setDoOutput(!"GET".equals(requestParams.httpMethod));
			// 可以从服务器接受内容
			connection.setDoInput(true);
			connection.setRequestMethod(requestParams.httpMethod);
			// 不使用cache
			connection.setUseCaches(false);
			// 是否按照HTTP 1.1 请求重定向
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("connection", "Keep-Alive");
			// 设置Content-Type header
			if (requestParams.httpParams != null){
				// Whitespace is stripped, so "application/json; charset=utf-8" is sent as
				// "application/json;charset=utf-8".
				connection.setRequestProperty("Content-Type", requestParams.httpParams.getRequestType().replaceAll("\\s", ""));
			}
			// 设置配置中的header
			Map<String,String> headerMap = httpConnectionConfig.getHeader();
			if(headerMap != null && headerMap.size() > 0){
				for (Map.Entry<String,String> header : headerMap.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			connection.setConnectTimeout(httpConnectionConfig.getConnectionTimeout());
			connection.setReadTimeout(httpConnectionConfig.getSoTimeout());
			connection.connect();
			// The body is written after connect, and only for these three methods.
			switch (requestParams.httpMethod) {
				case "POST":
				case "PUT":
				case "DELETE":
					DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
					try {
						// A write failure is only logged; the stream is still flushed and closed,
						// so the request goes out with whatever was written.
						ds = requestParams.httpParams.writeParams(ds, httpConnectionConfig.getCharset());
					} catch (Exception e) {
						LogUtil.error(Server.class, e.getMessage());
					}
					ds.flush();
					ds.close();
					break;
				case "GET":
				default:
					break;
			}
			httpResponse.responseCode = connection.getResponseCode();
			String contentEncoding = connection.getContentEncoding();
			// Any 2xx status fills data; other statuses read the error stream into error, prefixed
			// by the status message.
			if (httpResponse.responseCode >= 200 && httpResponse.responseCode < 300) {
				is = new BufferedInputStream(connection.getInputStream());
				// Compressed bodies are inflated before being decoded with the config charset.
				if ("gzip".equals(contentEncoding)) {
					GZIPInputStream gzin = new GZIPInputStream(is);//解压缩
					httpResponse.data = readInStream(gzin, httpConnectionConfig.getCharset());
				} else {
					httpResponse.data = readInStream(is, httpConnectionConfig.getCharset());
				}
			} else {
				is = new BufferedInputStream(connection.getErrorStream());
				if ("gzip".equals(contentEncoding)) {
					GZIPInputStream gzin = new GZIPInputStream(is);//解压缩
					httpResponse.error = connection.getResponseMessage() + ": " +
							readInStream(gzin, httpConnectionConfig.getCharset());
				} else {
					httpResponse.error = connection.getResponseMessage() + ": " +
							readInStream(is, httpConnectionConfig.getCharset());
				}
			}
			// When several cookies arrive, the last one containing JSESSIONID is kept; sessionId
			// is the part before the first semicolon, so "JSESSIONID=ab12; Path=/" gives
			// "JSESSIONID=ab12".
			List<String> cookies = connection.getHeaderFields().get("set-cookie");
			if(!CollectionUtil.isEmpty(cookies)){
				for(int i=0;i < cookies.size();i++){
					if(cookies.get(i).contains("JSESSIONID")) {
						httpResponse.cookie = cookies.get(i);
						httpResponse.sessionId = httpResponse.cookie.split(";")[0];
					}
				}
			}else {
                // Falls back to the single header value when no cookie list was found under that
                // key.
                httpResponse.cookie = connection.getHeaderField("set-cookie");
                if(!TextUtils.isEmpty(httpResponse.cookie)) {
                    httpResponse.sessionId = httpResponse.cookie.split(";")[0];
                }
            }
		} finally {
			if (is != null) {
				is.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return httpResponse;
	}

	public static Response loadFile(RequestParams requestParams, HttpConnectionConfig httpConnectionConfig,
									OnDownLoadFileListener onDownLoadListener) throws IOException {
		FileOutputStream fileOutputStream = null;
		BufferedInputStream is = null;
		HttpURLConnection connection = null;
		File file = null;
		Response response = new Response();
		requestParams.response = response;
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			URL url = new URL(requestParams.requestUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(httpConnectionConfig.getConnectionTimeout());
			connection.setReadTimeout(httpConnectionConfig.getSoTimeout());
			connection.connect();
			File fileDir = new File(requestParams.fileDir);
			// A directory that cannot be created ends the call with code 90003 before any body is
			// read.
			if (!fileDir.exists()) {
				boolean flag = fileDir.mkdirs();
				if (!flag) {
					response.responseCode = 90003;
					return response;
				}
			}

			int code = connection.getResponseCode();
			response.responseCode = code;
			// Only 200 counts as success here, unlike request, which accepts any 2xx.
			if (code == 200) {
				if (TextUtils.isEmpty(requestParams.fileName)) {
					// Without a given name, the name is the text after the last slash, then after
					// the last equals sign: "/dl/get?name=a.apk" gives "a.apk".
					String filename = connection.getURL().getFile();
					filename = filename.substring(filename.lastIndexOf("/") + 1);
					filename = filename.substring(filename.lastIndexOf("=") + 1);
					requestParams.fileName = filename;
				}
				file = new File(requestParams.fileDir + "/" + requestParams.fileName);
			} else {
				is = new BufferedInputStream(connection.getErrorStream());
				response.error = connection.getResponseMessage() + ": " + readInStream(is, httpConnectionConfig.getCharset());
				return response;
			}

			// Removes any earlier file with that name before writing starts.
			file.delete();

			is = new BufferedInputStream(connection.getInputStream());
			fileOutputStream = new FileOutputStream(file.getPath());
			int numread;
			long downloadBytes = 0;//已经下载好的大小
			// HttpURLConnection gives -1 when the length is unknown, and the listener receives
			// that value as is.
			long fileSize = connection.getContentLength();//要下载的文件的大小
			boolean interceptFlag = false;
			// The listener is asked after every written chunk, and a true answer stops reading at
			// once.
			while ((numread = is.read(buf)) > 0){
				fileOutputStream.write(buf, 0, numread);
				downloadBytes += numread;
				if (onDownLoadListener != null) {
					interceptFlag = onDownLoadListener.onProgressUpdate(downloadBytes, fileSize);
				}
				if (interceptFlag) {
					break;
				}
			}

			// A cancelled download gets code 90002, loses its partial file and leaves
			// response.file unset.
			if(interceptFlag) {
				response.responseCode = 90002;
				file.delete();
			} else {
				response.file = file;
			}
		} catch (IOException e) {
			// A failed transfer leaves no partial file; the exception is rethrown for the caller's
			// error mapping and retry.
			if (file!=null) {
				file.delete();
			}
			throw e;
		} finally {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			if (is != null) {
				is.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private static String readInStream(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}

		// The whole stream is gathered before decoding, so multibyte characters split across
		// 1024-byte reads still decode correctly.
		return new String(baos.toByteArray(), charset);
	}

	/**
	 * 下载文件回调
	 */
	public interface OnDownLoadFileListener {
		/**
		 * 下载文件回调
		 *
		 * @param downloadBytes 已下载的大小
		 * @param fileSize 文件总大小
		 * @return true 中断下载
		 */
		boolean onProgressUpdate(long downloadBytes, long fileSize);
	}
}
