/*
 * Static entry points that reach the whole app: exiting goes through BaseApplication, and
 * broadcasts go through LocalBroadcastManager to every live BaseActivity.
 */
package com.cydavio.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.cydavio.library.app.BaseApplication;

public class BaseUtils {

	public static final String ACTION_BROADCAST = "com.cydavio.library.action.BROADCAST";
	/**
	 * BaseActivity's receiver reads these same keys, so renaming one here breaks delivery of the
	 * action or the bundle.
	 */
	public static final String EXTRA_ACTION = "extra:action";
	public static final String EXTRA_BUNDLE = "extra:bundle";

	/**
	 * 退出应用
	 */
	public static void requestExit(Context context) {
		((BaseApplication) context.getApplicationContext()).exitApplication();
	}

	/**
	 * 发送应用内广播，所有存活的BaseActivity在onReceiveBroadcast中收到
	 */
	public static void sendBroadcast(Context context, int action, Bundle bundle) {
		Intent intent = new Intent(ACTION_BROADCAST);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
