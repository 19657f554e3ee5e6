/*
 * Int codes chosen for Parse.parseType; only JSON triggers conversion in executeParse.
 */
package com.cydavio.library.http.parse;

public class ParseType {

    public static final int JSON = 1;//json解析
    public static final int XML = 2;//xml解析

}
