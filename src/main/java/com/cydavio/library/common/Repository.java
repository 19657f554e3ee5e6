/*
 * Mutable holder with one public name field and no behavior.
 */
package com.cydavio.library.common;

/**
 * 栏目（例如'首页'、'新闻'）
 */
public class Repository {

	public String name;
}
