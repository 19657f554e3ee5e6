/*
 * Passes JSON parsing and serialization straight to the library's JsonParse.
 */
package com.ralrevik.ledong.utils;

import com.cydavio.library.http.parse.JsonParse;

/**
 * Gson读写
 */
public class GsonUtil {

    public static <T> T parse(String json, Class<T> cls) {
        return JsonParse.parse(json, cls);
    }

    public static String toJson(Object object) {
        return JsonParse.toJson(object);
    }
}
