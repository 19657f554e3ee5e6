/*
 * Response envelope whose error and result fields RetrofitBiz reads after a status check.
 */
package com.cydavio.library.retrofit;

/**
 * 所有返回成功共有的字段
 */
@SuppressWarnings("unused")
public class BaseResponse<T,R> {

    public int code;
    public String error;
    public R status;
    //拿到的真正数据
    public T result;
}
