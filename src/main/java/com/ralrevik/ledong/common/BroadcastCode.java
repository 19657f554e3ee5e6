/*
 * Three distinct integer codes that report the outcome of a pay action: success, error or cancel.
 */
package com.ralrevik.ledong.common;

public class BroadcastCode {

	public final static int WXPAY_SUCCESS_CODE = 1;
	public final static int WXPAY_ERR_CODE = 2;
	public final static int WXPAY_CANCEL_CODE = 3;
}
