/*
 * Event object for EventBus; AllSiteActivity fills every field from a chosen SiteBean.
 */
package com.ralrevik.ledong.Event;

/**
 * 注册流程的事件：Type 1 带回选中的站点，Type 2 关闭注册界面
 */
public class EventRegist {
    public int Type;
    public String name;
    public String unionId;
    public String loginBgFileld;
    public String domainName;
    public String id;
    public String appType;
}
