package com.ralrevik.ledong.bean;

/**
 * 保存的用户信息（DaoSharedPreferences以Gson读写）
 */
public class User {
}
