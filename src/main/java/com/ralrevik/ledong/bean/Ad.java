/*
 * Holds an ad's picture URL and link, filled by AppAdListBiz from the response data via JsonParse.
 */
package com.ralrevik.ledong.bean;

/**
 * 广告
 */
public class Ad {
    public String adPicUrl;
    public String adUrl;
}
