/*
 * Holds the menus and the share content (title, text, image URL and link) that a page sends for
 * sharing.
 */
package com.ralrevik.ledong.bean;

import java.util.List;

/**
 * 页面传来的分享参数
 */
public class Share {
    public List<Menus> menus;
    public ShareContent shareContent;

    public static class ShareContent {
        public String title;
        public String content;
        public String imgUrl;
        public String url;
    }
}
