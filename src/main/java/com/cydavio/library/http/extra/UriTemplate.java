/*
 * Expands a template into a URI by filling slots left to right with encoded values; slot names are
 * ignored.
 */
package com.cydavio.library.http.extra;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址模板，按顺序以编码后的参数替换{name}
 */
public class UriTemplate {
	private static final Pattern SLOT = Pattern.compile("\\{[^/{}]+\\}");
	private final String mTemplate;

	public UriTemplate(String template) {
		this.mTemplate = template;
	}

	public URI expand(Object... values) {
		Matcher matcher = SLOT.matcher(mTemplate);
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (matcher.find()) {
			// The i-th slot takes values[i], so fewer values than slots throws
			// ArrayIndexOutOfBoundsException; for example "/u/{id}" with "a b" gives "/u/a%20b".
			matcher.appendReplacement(sb, Matcher.quoteReplacement(encode(String.valueOf(values[i++]))));
		}
		matcher.appendTail(sb);
		return URI.create(sb.toString());
	}

	private static String encode(String value) {
		try {
			// Form encoding turns spaces into +, while a literal plus is already %2B, so this swap
			// affects only spaces.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
