/*
 * Holds the parse settings for one response and converts its raw string body to a typed result
 * through JsonParse.
 */
package com.cydavio.library.http.parse;

import com.google.gson.reflect.TypeToken;

public class Parse {
    public int parseType = ParseType.JSON;
    public TypeToken typeToken;
    public Class<?> parCls;

    public Parse() {

    }

    public Object executeParse(String data) {
        // Without a token, a null or String class means no conversion: the body text is the
        // result.
        if (typeToken == null && (parCls == null || parCls == String.class)) {
            return data;
        }
        switch (parseType) {
            case ParseType.JSON:
                // When both are set the token wins and parseList is used.
                return typeToken == null ? JsonParse.parse(data, parCls)
                        : JsonParse.parseList(data, typeToken);
            case ParseType.XML:
                break;
        }
        return data;
    }
}
