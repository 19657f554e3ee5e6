/*
 * Form parameters with addPart shortcuts that return FormBody for chaining.
 */
package com.cydavio.library.http.model;

import java.io.File;

public class FormBody extends HttpParams {

	public FormBody() {
		super();
	}

	public FormBody addPart(String name, File file) {
		super.addFileParam(name, file);
		return this;
	}

	/**
	 * Adds a plain form field, not a file.
	 */
	public FormBody addPart(String name, String params) {
		super.addFileParam(name, params);
		return this;
	}

}
