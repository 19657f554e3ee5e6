/*
 * Sets up the global image loader and then calls the subclass `init` hook when the process starts.
 * It also keeps two stacks, one of activities and one of fragments, which screens register and
 * unregister themselves; these can be searched by exact class. When the `CrashHandler` callback
 * fires, `exitApplication` runs. It first calls the subclass `onDestory`, then finishes every
 * tracked activity starting from the top, kills sibling processes that share the package prefix,
 * and finally kills its own process. `getProjectDir` builds and caches the external-storage folder
 * that `cleanCache` deletes.
 */
package com.cydavio.library.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.CrashHandler;
import com.cydavio.library.utils.FileUtil;
import com.cydavio.library.utils.SDCardUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class BaseApplication extends Application implements
		CrashHandler.UncaughtExceptionHanlderListener {
	/**
	 * Filled on the first `getProjectDir` call and reused afterwards, even if SD card availability
	 * changes later.
	 */
	private String mProjectDir;
	private Stack<Activity> mActivities = new Stack<Activity>();
	private Stack<Fragment> mFragments = new Stack<Fragment>();

	@Override
	public void onCreate() {
		super.onCreate();

		initImageLoader();

		init();
	}

	private void initImageLoader() {
		// Images are cached on disk under the library's cache directory. The LIFO order loads the
		// most recently requested images first, and a thread priority of 3 is below
		// `Thread.NORM_PRIORITY`.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.diskCache(
						new UnlimitedDiscCache(StorageUtils
								.getCacheDirectory(getApplicationContext())))
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(300).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Called by `CrashHandler` on an uncaught exception, and shuts down the whole application.
	 */
	@Override
	public void handlerUncaughtException() {
		exitApplication();
	}

	/*
	 * 获得SD卡的跟路径
	 */
	protected String getRootDir() {
		// Returns `<external storage>/<package name>`, or null when no card is available. Unlike
		// `getProjectDir`, it has no fallback and does not cache its result.
		StringBuffer sb = null;
		if (SDCardUtil.isSDCardAvaiable()) {
			sb = new StringBuffer();
			sb.append(Environment.getExternalStorageDirectory().getPath());
			sb.append(File.separator);
			sb.append(this.getPackageName());
			return sb.toString();
		}
		return null;
	}

	/*
	 * 获得主目录(SDCard/xxxxProjectDir)
	 */
	public String getProjectDir() {
		if (this.mProjectDir != null) {
			return this.mProjectDir;
		}
		StringBuffer sb = new StringBuffer();
		if (SDCardUtil.isSDCardAvaiable()) {
			sb.append(Environment.getExternalStorageDirectory().getPath());
			sb.append(File.separator);
			sb.append(this.getPackageName());
		} else {
			// With no card available, the path falls back to the hard-coded `/sdcard/<package
			// name>`.
			sb.append(File.separator);
			sb.append("sdcard");
			sb.append(File.separator);
			sb.append(this.getPackageName());
		}
		mProjectDir = sb.toString();
		return mProjectDir;
	}

	/**
	 * 是否使用透明状态栏
	 */
	public boolean isTranslucentStatus() {
		return true;
	}

	/**
	 * Deletes the whole project directory and returns `FileUtil.deleteDir`'s result.
	 */
	public boolean cleanCache() {
		return FileUtil.deleteDir(getProjectDir());
	}

	public void pushActivity(Activity activity) {
		this.mActivities.push(activity);
	}

	public boolean containActivity(Class<?> cls) {
		Activity act = getActivity(cls);
		if (act == null) {
			return false;
		}
		return true;
	}

	/**
	 * Searches linearly from the oldest pushed activity and returns the first match. The match
	 * compares exact classes with `equals`, so a subclass instance does not match.
	 */
	public Activity getActivity(Class<?> cls) {
		if (this.mActivities != null) {
			Iterator<Activity> iterator = this.mActivities.iterator();
			Activity activity;
			while (iterator.hasNext()) {
				activity = iterator.next();
				if (activity.getClass().equals(cls)) {
					return activity;
				}
			}
		}
		return null;
	}

	public Fragment getFragment(Class<?> cls) {
		if (this.mFragments != null) {
			Iterator<Fragment> iterator = this.mFragments.iterator();
			Fragment fragment;
			while (iterator.hasNext()) {
				fragment = iterator.next();
				if (fragment.getClass().equals(cls)){
					return fragment;
				}
			}
		}
		return null;
	}

	public void pushFragment(Fragment fragment) {
		// On a `Stack`, `add` appends to the top, the same as `push`.
		mFragments.add(fragment);
	}

	public void removeActivity(Activity activity) {
		// `indexOf` uses `equals`, so only the first occurrence is removed; an untracked activity
		// is ignored.
		int index = mActivities.indexOf(activity);
		if (index != -1) {
			this.mActivities.remove(index);
		}
	}

	public void removeFragement(Fragment fragment) {
		int index = mFragments.indexOf(fragment);
		if (index != -1) {
			this.mFragments.remove(index);
		}
	}

	private void finishAllActivityIfExist() {
		if (this.mActivities != null) {
			Activity activity;
			while (!this.mActivities.isEmpty()) {
				// Pops from the top so the newest screens finish first. Each activity leaves the
				// stack before `finish`, so a later `removeActivity` for it finds nothing.
				activity = this.mActivities.remove(this.mActivities.size() - 1);
				activity.finish();
			}
		}
	}

	/*
	 * 关闭
	 */
	public void exitApplication() {
		// Subclass cleanup runs while the activities are still alive.
		onDestory();
		finishAllActivityIfExist();
		String pkgName = this.getPackageName();
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		if (!CollectionUtil.isEmpty(processInfos)) {
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
				// The main process, whose name equals the package name exactly, is skipped.
				// Processes whose names merely start with it, such as `<package>:remote`, are
				// killed. The own process is killed last because killing it ends this loop.
				if (pkgName.equals(processInfo.processName)) {
					continue;
				} else if (processInfo.processName.startsWith(pkgName)) {
					android.os.Process.killProcess(processInfo.pid);
				}
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		// Reached only if `killProcess` returns.
		System.exit(0);
	}

	/**
	 * Called from `onCreate` after the image loader is initialised.
	 */
	protected abstract void init();

	/**
	 * 是否调试版本
	 */
	protected abstract boolean isDebugModel();

	/**
	 * 获得原项目Crash文件目录
	 */
	protected abstract String getCrashLogDir();

	/**
	 * Called at the start of `exitApplication`, before any tracked activity is finished.
	 */
	protected abstract void onDestory();
}
