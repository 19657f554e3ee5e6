/*
 * Error codes stored in NetException.errorCode; RetrofitBiz raises SERVER_ERROR, TOKEN_TIME_OUT
 * and NO_DATA, and BaseSubscriber.onError branches on those three.
 */
package com.cydavio.library.retrofit;

public class ExceptionConstans {

    /**
     * server错误
     */
    public static final int SERVER_ERROR = 101;
    /**
     * Token 已经过期
     */
    public static final int TOKEN_TIME_OUT = 193;
    /**
     * 数据为空
     */
    public static final int NO_DATA = 192;

    public static final String NO_DATA_MSG = "数据为空";
    public static final int CONNECT_TIMEOUT = 199;
    public static final int REQUEST_TIMEOUT = 408;
}
