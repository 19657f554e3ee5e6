/*
 * Base class for screens. onCreate records the activity in BaseApplication's stack and listens for
 * the in-app broadcast that BaseUtils.sendBroadcast sends, then hands over to the subclass's
 * two-argument onCreate. When the subclass calls setContentView(int) there, its layout is wrapped
 * in a shared frame that holds a progress view, and findView and then initialize run. onDestroy
 * undoes both registrations.
 */
package com.cydavio.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.cydavio.library.R;
import com.cydavio.library.app.BaseApplication;
import com.cydavio.library.utils.PermissionUtil;

/**
 * 所有界面的基类：维护界面栈、加载视图、应用内广播
 */
public abstract class BaseActivity extends FragmentActivity {

	protected String TAG = getClass().getSimpleName();

	private View mProgressView;

	/**
	 * Unpacks the two extras that BaseUtils.sendBroadcast writes; a missing action arrives as 0
	 * and a missing bundle as null.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveBroadcast(intent.getIntExtra(BaseUtils.EXTRA_ACTION, 0),
					intent.getBundleExtra(BaseUtils.EXTRA_BUNDLE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) getApplication()).pushActivity(this);
		// Registered before any subclass code runs, so a subclass can receive broadcasts from its
		// first setup step onward.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
				new IntentFilter(BaseUtils.ACTION_BROADCAST));
		onCreate(savedInstanceState, TAG);
	}

	/**
	 * findView and initialize are called only from setContentView(int), so a subclass that never
	 * calls it here gets neither.
	 */
	public abstract void onCreate(Bundle savedInstanceState, String tag);

	public abstract void findView();

	public abstract void initialize();

	/**
	 * 布局外层包一层带加载视图的基础布局，然后查找控件并初始化
	 */
	@Override
	public void setContentView(int layoutResID) {
		View baseView = getLayoutInflater().inflate(R.layout.base_activity, null);
		// The subclass layout goes inside base_content of the shared frame; mProgressView stays
		// null until this method runs, which is why show and dismiss check it.
		getLayoutInflater().inflate(layoutResID, (ViewGroup) baseView.findViewById(R.id.base_content), true);
		mProgressView = baseView.findViewById(R.id.base_progress_view);
		super.setContentView(baseView);
		findView();
		initialize();
	}

	public void showLoadingProgress() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}

	public void dismissLoadingProgress() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
		}
	}

	public void actionFinish(View v) {
		finish();
	}

	public void startIntent(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 接收BaseUtils发出的应用内广播，子类按需重写
	 */
	public void onReceiveBroadcast(int action, Bundle bundle) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Subclasses that override this must call super for PermissionUtil listeners to fire.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
