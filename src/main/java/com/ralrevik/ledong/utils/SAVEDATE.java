/*
 * Groups string key constants; as interface fields they are implicitly public, static and final,
 * referenced as SAVEDATE.APPTOKEN and so on.
 */
package com.ralrevik.ledong.utils;

public interface SAVEDATE {
    String APPTOKEN = "appToken";
    String PUSHURL = "pushUrl";
    String UNIONID = "unionId";
    String USERALLSITE = "userAllSite";
    String ALLSITE = "allSite";
    String SITENAME = "siteName";
    String SITEID = "siteID";
    String APPTYPE = "appType";
    String DOMAINNAME = "domainName";
    String ACCOUNT = "account";

    String LOGINBGFILEID = "loginBgFileId";

    String LASERTABEL = "LASTLOOK";
    String TABEL = "LOOK";



}
