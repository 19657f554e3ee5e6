/*
 * Keeps app settings and login data as key-value pairs in the private SharedPreferences file
 * "DbConfig", accessed through one lazily created instance. Setters write through a single shared
 * editor and call commit(), so each write is flushed before the setter returns. Getters read
 * straight from the preferences and return a fixed default when a key is absent. User and Version
 * objects are kept as JSON strings through GsonUtil, and the login password is stored encoded with
 * BASE64.
 */
package com.ralrevik.ledong.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydavio.library.utils.BASE64;
import com.ralrevik.ledong.app.App;
import com.ralrevik.ledong.bean.User;
import com.ralrevik.ledong.bean.Version;
import com.ralrevik.ledong.utils.GsonUtil;

/**
 * 类描述：本地化管理类。主要是key-value
 */
public class DaoSharedPreferences {
    private static final String AD_FILE_URL = "ad_file_url";
    private static final String AD_LINK_URL = "ad_link_url";
    private static final String START_LOGO_URL = "start_logo_url";
    private static final String USER_ID = "user_id";
    private static final String USER_INFO = "user_info";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_PWD = "user_pwd";
    private static final String CLIENT_ID = "clientid";
    private static final String CITY_ID = "city_id";
    private static final String CITY_NAME = "city_name";
    private static final String PARK_ID = "park_id";
    private static final String PARK_NAME = "park_name";
    private static final String PARK_DO_MAIN = "park_do_main";
    private static final String CURRENT_TOKEN_CODE = "current_token_code";
    private static final String CURRENT_TOKEN_INFO = "current_token_info";
    /**
     * Name of the preferences file, separate from the SQLite database file.
     */
    private static final String NAME = "DbConfig";
    private static final String CITY_CODES = "city_codes";
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String DOWNLOAD_ID = "download_ID";
    private static final String VERSION = "version";
    private static final String VERSION_CODE = "version_code";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DaoSharedPreferences sInstance;

    /**
     * One editor is reused for every write; each commit applies whatever the editor holds at that
     * moment.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;

    private DaoSharedPreferences() {
        // MODE_PRIVATE limits the file to this app.
        mPreferences = App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (mPreferences != null) {
            mEditor = mPreferences.edit();
        }
    }

    public static DaoSharedPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new DaoSharedPreferences();

        }
        return sInstance;
    }

    public void setCurrentTokenInfo(String tokenInfo) {
        mEditor.putString(CURRENT_TOKEN_INFO, tokenInfo);
        // commit() writes to disk before returning. Its boolean result is not checked, here or in
        // the other setters.
        mEditor.commit();
    }

    public String getCurrentTokenInfo() {
        // Returns null when no token info has ever been stored.
        return mPreferences.getString(CURRENT_TOKEN_INFO, null);
    }

    public User getUser() {
        final String userString = mPreferences.getString(USER_INFO, null);
        // Returns null when the stored JSON is missing or empty; otherwise it is parsed into a
        // User. setUserInfo must therefore be given User JSON.
        return !TextUtils.isEmpty(userString) ? GsonUtil.parse(userString, User.class) : null;
    }

    public void setUserInfo(String user) {
        mEditor.putString(USER_INFO, user);
        mEditor.commit();
    }

    public String getLoginName() {
        return mPreferences.getString(LOGIN_NAME, null);
    }

    public void setLoginName(String loginName) {
        mEditor.putString(LOGIN_NAME, loginName);
        mEditor.commit();
    }

    public String getLoginPwd() {
        final String userPwd = mPreferences.getString(LOGIN_PWD, null);
        // A null or empty value is returned unchanged: null when the key is absent, "" after
        // setLoginPwd was given an empty value. Any other value is decoded with BASE64 and turned
        // into a String using the platform default charset.
        return TextUtils.isEmpty(userPwd) ? userPwd : new String(BASE64.decode(userPwd));
    }

    public void setLoginPwd(String pwd) {
        // Null or empty input is stored as "", which getLoginPwd returns as "". Other input is
        // encoded from its default-charset bytes, matching the decode in getLoginPwd.
        mEditor.putString(LOGIN_PWD, TextUtils.isEmpty(pwd) ? "" : new String(BASE64.encode(pwd.getBytes())));
        mEditor.commit();
    }

    public boolean isFirstLogin() {
        // Defaults to true until setIsFirstLogin stores a value.
        return mPreferences.getBoolean(IS_FIRST_LOGIN, true);
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        mEditor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
        mEditor.commit();
    }

    public void setCityCodes(String cityCodes) {
        mEditor.putString(CITY_CODES, cityCodes);
        mEditor.commit();
    }

    public String getCityCodes() {
        return mPreferences.getString(CITY_CODES, null);
    }

    public void setAdFileUrl(String fileUrl) {
        mEditor.putString(AD_FILE_URL, fileUrl);
        mEditor.commit();
    }

    public String getAdFileUrl() {
        return mPreferences.getString(AD_FILE_URL, null);
    }

    public void setStartLogoUrl(String url) {
        mEditor.putString(START_LOGO_URL, url);
        mEditor.commit();
    }

    public String getStartLogoUrl() {
        return mPreferences.getString(START_LOGO_URL, null);
    }

    public void setAdLinkUrl(String fileUrl) {
        mEditor.putString(AD_LINK_URL, fileUrl);
        mEditor.commit();
    }

    public String getAdLinkUrl() {
        return mPreferences.getString(AD_LINK_URL, null);
    }

    public long getDownloadId() {
        // Returns 0 when no download id has been stored.
        return mPreferences.getLong(DOWNLOAD_ID, 0);
    }

    public void setDownloadId(long id) {
        mEditor.putLong(DOWNLOAD_ID, id);
        mEditor.commit();
    }

    public void setVersion(Version version) {
        // Serialized to JSON so that getVersion can parse it back into a Version.
        final String s = GsonUtil.toJson(version);
        mEditor.putString(VERSION, s);
        mEditor.commit();
    }

    public Version getVersion() {
        final String s = mPreferences.getString(VERSION, null);
        // Returns null when no version was stored or the stored text is empty.
        return !TextUtils.isEmpty(s) ? GsonUtil.parse(s, Version.class) : null;
    }

    public void setVersionCode(int code) {
        mEditor.putInt(VERSION_CODE, code);
        mEditor.commit();
    }

    public int getVersionCode() {
        // Defaults to 1000 when nothing is stored, so a caller cannot tell the default from a
        // stored 1000.
        return mPreferences.getInt(VERSION_CODE, 1000);
    }

    public void setClientId(String clientId) {
        mEditor.putString(CLIENT_ID, clientId);
        mEditor.commit();
    }

    public String getClientId() {
        return mPreferences.getString(CLIENT_ID, null);
    }
}
