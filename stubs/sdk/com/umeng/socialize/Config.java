/*
 * Stand-in for the Umeng share SDK's Config (no Umeng here): the dialog the app hands in for sharing.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
