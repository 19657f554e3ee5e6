package com.cydavio.library.common;

public class Static {
	
	/**
	 * Mutable global app id that stays null until code assigns it.
	 */
	public static String WEIXIN_APP_ID = null;

}
