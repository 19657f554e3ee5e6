package com.cydavio.library.utils;

import com.cydavio.library.retrofit.BaseResponse;

/**
 * 由调用方判断响应状态
 */
public interface ResponseStatusUtil {

    /**
     * @return 1 成功，2 服务器错误，3 Token过期
     */
    int isOk(BaseResponse response);
}
