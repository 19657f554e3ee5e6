/*
 * Integer codes that name refresh, login and logout events. The values run 1 to 9, 16, 17 and 19
 * to 24, leaving gaps.
 */
package com.ralrevik.ledong.constants;

/**
 * These numbers overlap those in common.BroadcastCode: 3 is LOGIN here and WXPAY_CANCEL_CODE
 * there. A receiver must know which set a code came from.
 */
public class BroadCastCode {
	/**
	 *头像改变
	 */
	public final static int REFRESHPHOTO = 1;
	/**
	 *昵称改变
	 */
	public final static int REFRESHNICKNAME = 2;

	/**
	 * 登陆
	 */
	public final static int LOGIN = 3;
	
	/**
	 * 刷新车场地址
	 */
	public final static int REFRESH_ADDR = 4;

	/**
	 * 切换车场刷新
	 */
	public final static int REFRESH_ORGN = 5;

	/**
	 * 解除绑定
	 */
	public final static int REFRESH_UNBIND_ORGN = 6;
	
	public final static int REFRESH_STORE = 7;
	
	public final static int REFRESH_CHECK_MY = 8;
	
	public final static int REFRESH_SECOND_LIST = 9;

    /** 退出*/
    public final static int LOGINOUT = 16;
    /**
     * 刷新城市帖子列表
     */
    public final static int REFRESH_POST_LIST = 17;
    
    /**
     * Takes 19; this class assigns no constant to 18.
     */
    public final static int REFRESH_ACTION_LIST = 19;

    /**
     * web 登陆
     */
    public final static int WEB_LOGIN = 20;

    /**
     * 刷新活动帖子列表
     */
    public final static int REFRESH_POST_CODE = 21;
    /**
     *  消息读取
     */
    public final static int MSG_READ_CODE = 22;

    /**
     * 需要重新控制
     */
    public final static int NEED_SERVER_CONTROL = 23;

    /**
     * 个人信息页面改变
     */
    public final static int PERSON_CODE = 24;
}
