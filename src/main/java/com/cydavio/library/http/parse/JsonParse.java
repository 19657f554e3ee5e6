/*
 * Thin static wrappers over Gson that turn JSON text into an object or list and back; each call
 * builds its own Gson, so no instance is shared between threads. Syntax errors are logged and
 * turned into a null result rather than thrown.
 */
package com.cydavio.library.http.parse;

import com.cydavio.library.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonParse {

    /**
     * 解析json
     */

    public static final <T> T parse(String json, Class<T> cls) {
        // Stays null when Gson rejects the text, so callers must null-check; only
        // JsonSyntaxException is caught here.
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            LogUtil.error(cls, e.getMessage());
        }
        return t;
    }

    public static final <T> List<T> parseList(String json, TypeToken token) {
        List<T> t = null;
        try {
            Gson gson = new Gson();
            // The target type comes from the token, e.g. new TypeToken<List<User>>(){}, because a
            // plain Class cannot carry the element type.
            t = gson.fromJson(json, token.getType());
        } catch (JsonSyntaxException e) {
            LogUtil.error(JsonParse.class, e.getMessage());
        }
        return t;
    }

    public static final <T> ArrayList<T> parseArrayList(String json, TypeToken token) {
        ArrayList<T> t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, token.getType());
        } catch (JsonSyntaxException e) {
            LogUtil.error(JsonParse.class, e.getMessage());
        }
        return t;
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

}
