/*
 * Collects request parameters as a JSON object, form fields, files, an XML serializer or a raw
 * string, and writes one of them as the request body. writeParams renders JSON, form fields or XML
 * into the raw string mStrParams. When files exist, it writes a multipart body instead.
 * getRequestType reports the matching content type. mStrParams persists between calls, so text
 * from setParam or from an earlier render can be written again later.
 */
package com.cydavio.library.http.model;

import com.cydavio.library.utils.CollectionUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class HttpParams {

	/**
	 * The boundary here equals BOUNDARY; writeFileParams puts "--" before it on every delimiter
	 * line, as multipart framing needs.
	 */
	public static final String REQUEST_TYPE_FILE = "multipart/form-data;boundary=--BOUNDARY--";
	public static final String REQUEST_TYPE_FORM = "application/x-www-form-urlencoded";
	public static final String REQUEST_TYPE_JSON = "application/x-javascript";
	public static final String REQUEST_TYPE_XML = "text/xml";
	public static final String BOUNDARY = "--BOUNDARY--";

	private JSONObject mJsonParams = new JSONObject();

	private Map<String, String> mFormParams = new HashMap<String, String>();

	/**
	 * Keys compare by reference, not equals, so one field name can carry several files, and
	 * lookups must use the exact key instance.
	 */
	private Map<String, File> mFileParams = new IdentityHashMap<String, File>();

	private XmlSerializer mXmlParams;

	/**
	 * Raw body text, set by setParam or overwritten when writeParams or getRequestType renders
	 * JSON, form fields or XML.
	 */
	private String mStrParams;

	public HttpParams setParam(String str) {
		this.mStrParams = str;
		return this;
	}

	/**
	 * 添加JSON参数
	 *
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addJsonParam(String name, boolean value) {
		try {
			mJsonParams.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	/**
	 * 添加JSON参数
	 *
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addJsonParam(String name, double value) {
		// A JSONException, e.g. for a NaN or infinite value, is swallowed, so the parameter is
		// silently not added.
		try {
			mJsonParams.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	/**
	 * 添加JSON参数
	 *
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addJsonParam(String name, int value) {
		try {
			mJsonParams.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	/**
	 * 添加JSON参数
	 *
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addJsonParam(String name, long value) {
		try {
			mJsonParams.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	/**
	 * 添加JSON参数
	 *
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addJsonParam(String name, Object value) {
		try {
			// With org.json, a null value removes any existing mapping for the name instead of
			// storing null.
			mJsonParams.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	/**
	 * 设置JSON请求参数，可批量设置参数
	 * 
	 * @param params
	 *            为null时清空参数
	 */
	public HttpParams setJsonParams(JSONObject params) {
		if (params == null) {
			mJsonParams = new JSONObject();
		} else {
			// Keeps the caller's object itself, so later changes made by either side are shared.
			mJsonParams = params;
		}
		return this;
	}

	/**
	 * 判断一个参数是否不存在或为null
	 */
	public boolean isJsonKeyNull(String key) {
		// True both for a missing key and for one mapped to JSONObject.NULL.
		return mJsonParams.isNull(key);
	}

	/**
	 * 清除JSON参数列表
	 */
	public void cleanJsonParams() {
		mJsonParams = new JSONObject();
	}
	
	/**
	 * 添加formData参数
	 * 
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addFormParam(String name, int value) {
		mFormParams.put(name, String.valueOf(value));
		return this;
	}

	/**
	 * 添加formData参数
	 * 
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addFormParam(String name, String value) {
		mFormParams.put(name, value);
		return this;
	}

	/**
	 * 添加formData参数
	 */
	public HttpParams addFormParam(String name, Object value) {
		// A null value becomes the text "null", unlike the String overload, which stores null
		// itself.
		mFormParams.put(name, String.valueOf(value));
		return this;
	}

	/**
	 * 添加formData参数
	 */
	public HttpParams addFormParams(Map<String, String> params) {
		// Merges into the existing fields and replaces values for equal names.
		mFormParams.putAll(params);
		return this;
	}

	/**
	 * 添加formData参数(替换旧的参数)
	 */
	public HttpParams setFormParams(Map<String, String> params) {
		mFormParams.clear();
		if (params != null)
			mFormParams.putAll(params);
		return this;
	}

	public void cleanFormParams() {
		mFormParams.clear();
	}

	public boolean isFormKeyNull(String key) {
		// True for a missing name and also for one stored with a null value through
		// addFormParam(String, String).
		return mFormParams.get(key) == null;
	}
	/**
	 * 添加Xml参数
	 */
	public HttpParams setXmlParams(XmlSerializer params) {
		mXmlParams = params;
		return this;
	}

	/**
	 * 添加file参数
	 * 
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addFileParam(String name, int value) {
		// Despite the name, the int and String overloads add plain form fields; only the File
		// overload uses mFileParams.
		addFormParam(name, value);
		return this;
	}

	/**
	 * 添加file参数
	 * 
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addFileParam(String name, String value) {
		addFormParam(name, value);
		return this;
	}

	/**
	 * 添加file参数
	 * 
	 * @param name
	 *            请求的名字
	 * @param value
	 *            请求值
	 */
	public HttpParams addFileParam(String name, File value) {
		// 新建String实例，使IdentityHashMap中同名的文件参数可以并存
		mFileParams.put(new String(name), value);
		return this;
	}

	/**
	 * 添加file参数
	 */
	public HttpParams addFileParams(Map<String, File> params) {
		// Keys go in as the same instances the source map holds, so an entry replaces an existing
		// one only when it is that very key object.
		mFileParams.putAll(params);
		return this;
	}

	/**
	 * 添加file参数(替换旧的参数)
	 */
	public HttpParams setFileParams(Map<String, File> params) {
		mFileParams.clear();
		if (params != null)
			mFileParams.putAll(params);
		return this;
	}

	/**
	 * 清空所有file参数
	 */
	public void cleanFileParams() {
		mFileParams.clear();
	}

	public Map<String, String> getFormParams() {
		return mFormParams;
	}

	public Map<String, File> getFileParams() {
		return mFileParams;
	}

	public DataOutputStream writeParams(DataOutputStream ds, String charset) throws Exception {
		// Renders the first non-empty source among JSON and form fields into mStrParams, or XML
		// only when no files exist. For example, fields a=1 and b="x y" become a=1&b=x+y, in map
		// iteration order.
		if (mJsonParams.length() > 0) {
			setParam(mJsonParams.toString());
		} else if (mFormParams.size() > 0) {
			if (!CollectionUtil.isEmpty(mFormParams)) {
				StringBuilder params = new StringBuilder();
				for (Map.Entry<String, String> entry : mFormParams.entrySet()) {
					params.append(encode(entry.getKey(), charset));
					params.append("=");
					// A null field value turns into the text "null" before it is encoded.
					params.append(encode(String.valueOf(entry.getValue()), charset));
					params.append("&");
				}
				// Drops the "&" that was appended after the last pair.
				setParam(params.subSequence(0, params.length() - 1).toString());
			}
		} else if (mFileParams.size() <= 0 && mXmlParams != null) {
			final StringWriter sw = new StringWriter();
			try {
				// The serializer is pointed at a fresh StringWriter and flushed, and whatever it
				// emits there becomes the body. An IOException is only printed and leaves
				// mStrParams unchanged.
				mXmlParams.setOutput(sw);
				mXmlParams.flush();
				setParam(sw.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// When files exist, the multipart writer emits the form fields and the files, and any JSON
		// rendered above is not written. Otherwise mStrParams is written in the given charset,
		// even if it was left from an earlier call; a null string writes nothing.
		if (!CollectionUtil.isEmpty(mFileParams)) {
			ds = writeFileParams(ds, charset);

		} else if (mStrParams != null) {
			ds.write(mStrParams.getBytes(charset));
		}
		return ds;
	}

	private DataOutputStream writeFileParams(DataOutputStream ds, String charset) throws Exception {
		byte[] data;
		byte[] end_data = ("\r\n" + "--" + BOUNDARY + "--" + "\r\n").getBytes();// 数据结束标志
		DataInputStream in;
		int bytes = 0;
		final Set<String> keyStringSet = this.mFormParams.keySet();
		// Each form field becomes its own part with a URL-encoded value; field names are written
		// unencoded.
		for (final Iterator<String> it = keyStringSet.iterator(); it.hasNext();) {
			String name = it.next();
			String value = this.mFormParams.get(name);
			// 写入分割标志"--"+boundary+"\r\n"
			ds.writeBytes("--" + BOUNDARY + "\r\n");
			// 写入参数描述头信息 Content-Disposition: form-data; name="参数名"
			ds.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
			// 换行
			ds.writeBytes("\r\n");
			// 写入参数值，先进行URL编码，考虑值为中文的情况
			ds.writeBytes((encode(value, charset)) + "\r\n");
		}
		final Set<String>keySet = this.mFileParams.keySet();
		for (final Iterator<String> it = keySet.iterator(); it.hasNext();) {
			String name = it.next();
			// The lookup works because the iterated key is the identical instance stored in the
			// IdentityHashMap.
			File value = this.mFileParams.get(name);
			// 写入分割标志
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append("\r\n");
			// 写入Content-Disposition: form-data;name="参数名";filename="文件名"及数据入二进制描述头信息
			// Content-Type: application/octet-stream
			sb.append("Content-Disposition: form-data;name=\"").append(name).append("\";filename=\"").append(encode(value.getName(), charset)).append("\"\r\n");
			sb.append("Content-Type:").append("application/octet-stream").append("\r\n\r\n");
			System.out.println("writeFileParams== " + sb.toString());
			data = sb.toString().getBytes();
			ds.write(data);
			// 文件数据
			in = new DataInputStream(new FileInputStream(value));
			byte[] bufferOut = new byte[1024];
			try {
				while ((bytes = in.read(bufferOut)) != -1) {
					ds.write(bufferOut, 0, bytes);
				}
			} finally {
				in.close();
			}
			ds.writeBytes("\r\n");
		}
		ds.write(end_data);

		return ds;

	}

	/**
	 * 对包含中文的字符串进行转码
	 */
	private String encode(String value, String charset) throws Exception {
		// An unknown charset name throws UnsupportedEncodingException, which propagates out of
		// writeParams.
		return URLEncoder.encode(value, charset);
	}

	public HttpParams getHttpParams() {
		return this;
	}

	/**
	 * 获取该参数使用的是什么格式
	 * 
	 * @return json form file xml
	 */
	public String getRequestType() {
		String requestType;
		// Matches what writeParams writes: files first, then JSON, form fields and XML; with
		// nothing set it still reports the form type. A JSON match also stores the JSON text in
		// mStrParams.
		if (this.mFileParams.size() > 0) {
			requestType = REQUEST_TYPE_FILE;
		} else if (this.mJsonParams.length() > 0) {
			requestType = REQUEST_TYPE_JSON;
			setParam(mJsonParams.toString());
		} else if (this.mFormParams.size() > 0) {
			requestType = REQUEST_TYPE_FORM;
		} else if (mXmlParams != null) {
			requestType = REQUEST_TYPE_XML;
		} else {
			requestType = REQUEST_TYPE_FORM;
		}
		return requestType;
	}

	/**
	 * 日志使用，所有参数内容
	 */
	@Override
	public String toString() {
		// Shows only the first non-empty source, in the order JSON, form fields, files, XML, raw
		// string; here JSON wins over files.
		return mJsonParams.length() > 0 ? mJsonParams.toString() : mFormParams.size() > 0 ? mFormParams.toString() : mFileParams.size() > 0 ? mFileParams.toString() : mXmlParams != null ? mXmlParams.toString() : mStrParams;
	}

}
