/*
 * Three distinct int codes for success, error and cancel results.
 */
package com.cydavio.library.common;

public class BroadcastCode {

	public static final int WXPAY_SUCCESS_CODE = 1;
	
	public static final int WXPAY_ERR_CODE = 2;

	public static final int WXPAY_CANCEL_CODE = 3;
	
}
