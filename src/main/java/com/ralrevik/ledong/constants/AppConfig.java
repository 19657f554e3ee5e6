/*
 * Compile-time app settings: the app type as text, an app id, a production flag, the base service
 * URL and the agreement URL.
 */
package com.ralrevik.ledong.constants;

public class AppConfig {
	/** 软件类型 1:免费建 2:自营   */
	public static final String APPTYPE_INFO = "2";
	
	/** 微信appid*/ 
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    
    /*** 生产模型*/
    public static final Boolean PRODUCTION_MODEL = false;

	/**
	 * Ends with a slash, so a relative path can be appended directly.
	 */
	public static final String IP_PORT = "http://www.service-host.example/app-weixin/";

	//注册协议
	public static final String REGISTERAGREEMENTURL = "http://www.service-host.example/";


}
