/*
 * Holds per-connection settings set through chained setters: one base timeout from which the read
 * and upload timeouts are derived, an optional header map, and a charset that defaults to UTF-8.
 * Both factories return a fresh instance, so callers never share one config.
 */
package com.cydavio.library.http.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpConnectionConfig {
	/**
	 * 默认的超时时间，40秒
	 */
	private static final int CONNECTION_TIMEOUT = 40000;
	/**
	 * 网络连接超时时间
	 */
	private int mConnectionTime = CONNECTION_TIMEOUT;
	/**
	 * 额外的header信息
	 */
	private Map<String, String> mHeaders = null;

	private String mCharset = "UTF-8";

	public HttpConnectionConfig() {
	}

	public static HttpConnectionConfig getDefault() {
		return new HttpConnectionConfig();
	}

	public static HttpConnectionConfig getLoadFile() {
		// 6 * 80000 gives a base of 480000 ms, which makes the read timeout 960000 and the upload
		// timeout 1920000.
		return new HttpConnectionConfig().setConnectionTime(6 * 80000);
	}

	public int getConnectionTimeout() {
		return mConnectionTime;
	}

	/**
	 * 获取网络读取超时时长
	 *
	 * @return 网络读取超时时长（毫秒）
	 */
	public int getSoTimeout() {
		// Derived on each call, so it follows setConnectionTime; the default 40000 gives 80000.
		return mConnectionTime * 2;
	}

	/**
	 * 设置超时时间
	 */
	public HttpConnectionConfig setConnectionTime(int milliscond) {
		mConnectionTime = milliscond;
		return this;
	}

	/**
	 * 获取网络读取数据超时时间
	 *
	 * @return 网络读取数据超时
	 */
	public int getSoUploadTimeout() {
		// Four times the base, e.g. 160000 with the default.
		return mConnectionTime * 4;
	}

	/**
	 * 添加自定标头文content
	 */
	public HttpConnectionConfig addHeader(String key, String value) {
		// Null or empty keys are ignored. The map is created only on the first valid key, so
		// getHeader returns null until then, and a null value is stored as an empty string.
		if (!TextUtils.isEmpty(key)) {
			if (mHeaders == null) {
				mHeaders = new HashMap<String, String>();
			}

			if (value == null) {
				value = "";
			}

			mHeaders.put(key, value);
		}

		return this;
	}

	/**
	 * 获取自定义标头
	 */
	public Map<String, String> getHeader() {
		return mHeaders;
	}

	public String getCharset() {
		return mCharset;
	}

	public HttpConnectionConfig setCharset(String charset) {
		this.mCharset = charset;
		return this;
	}

}
