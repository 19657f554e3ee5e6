/*
 * Integer request codes from 1 to 14, each distinct, that identify which screen or action an
 * activity request belongs to.
 */
package com.ralrevik.ledong.constants;

/**
 * Codes are matched by number, so a new code needs an unused value; a duplicate would make two
 * requests indistinguishable.
 */
public class ActivityRequestCode {
    /** 本地图片选取 */
    public static final int PICTURE_LOCAL_CODE = 1;
    /**头像裁剪*/
    public static final int PHOTO_CUT_CODE = 2;
    /** 拍照 */
    public static final int TAKE_PHOTO_CODE = 3;
    /**个人信息 修改昵称 */
    public static final int MODIFY_NICKNAME_CODE = 4;
    /** 优先加载的 main fragment */
    public static final int NO_MAIN_CODE = 5;
    /** 切换车场 */
    public static final int SWITCH_PARK = 6;
    /** 添加附加功能 */
    public static final int ADD_FUNCTION = 7;
    /** 消息列表*/
    public static final int MESSAGE_CODE = 8;
    /**相册*/
    public static final int PHOTO_CODE = 9;
    /** 发表信息 */
    public static final int POST_INFO_CODE = 10;
    /**城市选择*/
    public static final int CITY_CHOICE_CODE = 11;
    /** 登录*/
    public static final int LOGIN_CODE = 12;
    /** 支付*/
    public static final int PAY_CODE = 13;
    /** 网点*/
    public static final int SITE_CODE = 14;


}
