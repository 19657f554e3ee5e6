/*
 * Declares the public class SaveUserInfo, which has no members.
 */
package com.ralrevik.ledong.utils;

public class SaveUserInfo {
}
