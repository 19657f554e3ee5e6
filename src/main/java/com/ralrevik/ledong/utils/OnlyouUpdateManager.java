/*
 * Checks version data against the installed version code, shows an update dialog, downloads the
 * APK with the system DownloadManager and offers to install it once the archive's package name and
 * signatures match this app. The caller sets version data and calls showRemindDialog. Confirming
 * runs showDownloadDialog and downloadForSys, which enqueue the request and register a
 * ContentObserver; each change it sees runs queryDownloadStatus to report progress, success or
 * failure. The static isDownloading flag and the download id kept in DaoSharedPreferences are
 * shared across instances, so a new instance resumes watching an existing download. When
 * minVersion exceeds the installed code, the update is forced.
 */
package com.ralrevik.ledong.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.cydavio.library.activity.BaseUtils;
import com.cydavio.library.utils.DialogUtil;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.library.widget.HorizontalProgressBar;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.db.DaoSharedPreferences;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本更新
 * 使用DownloadManager下载
 */

public class OnlyouUpdateManager<V extends OnlyouUpdateManager.Version> {
    /**
     * Filled from the installed package in the constructor and shown in the "not newest" message.
     */
    private String mVersionName;
    /**
     * Built from the app label plus ".apk". If the label lookup fails, the name is just ".apk". It
     * names the file saved in the public downloads directory.
     */
    private String mApkName = null;
    private Context mContext;
    /**
     * Update data, which may be null. In that case checkNeedUpdate reports a failure, while
     * checkMinVersion and ignoreVersion read its fields directly.
     */
    private Version mVersion;
    /**
     * Receives progress percentages and failure messages. It is set through listener().
     */
    private UpdateListener checkVisonlistener;
    /**
     * 下载任务id
     */
    private long mDownloadId = 0;
    /**
     * Installed version code. It stays 0 if the package lookup fails, so any positive lastVersion
     * then counts as newer.
     */
    private int mVersionCode = 0;
    private DownloadManager mDownloadManager;
    private String mAppName = "";
    private Drawable mIconDrawable;
    /**
     * 保存文件路径
     */
    private static final String mSavePath = Environment.DIRECTORY_DOWNLOADS;

    /**
     * 缓存当前应用的版本号
     */
    private static int mCurrVersionCode = 0;

    /*--------------------对话框-----------------*/
    private Dialog mVersionDialog;
    /**
     * These views are looked up once, when getVersionDialog inflates the layout. They are null
     * until then, so code that touches them must call getVersionDialog first.
     */
    private TextView mContentTv;
    private TextView mTitleTv;
    private HorizontalProgressBar mUpdateProgressBar;
    private TextView mCancelBtn, mConfirmBtn;

    /**
     * Reads the label, icon, version code and version name of the running package. The dialogs and
     * the permission request later cast the context to Activity, so an Activity must be passed.
     */
    public OnlyouUpdateManager(Context context, V version) {
        mContext = context;
        mVersion = version;
        try {
            //获得应用名称和版本号
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            mVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            mVersionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            mAppName = packageManager.getApplicationLabel(applicationInfo).toString();
            mIconDrawable = applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Fixed at construction, so the download title and file name always use the label read
        // above.
        mApkName = mAppName + ".apk";
    }

    /**
     * Creates a manager with no version data. setVersion must be called before any method that
     * reads mVersion fields.
     */
    public OnlyouUpdateManager(Context context) {
        this(context, null);
    }

    /*--------------------------设置数据-----------------------------*/

    /**
     * 设置版本更新数据
     *
     * @param version
     */
    public void setVersion(V version) {
        mVersion = version;
    }

    /**
     * 设置版本更新数据
     *
     * @param lastVersion
     * @param lastVersionName
     * @param minVersion
     * @param updateUrl
     * @param updateContext
     */
    public void setVersion(int lastVersion, String lastVersionName, int minVersion, String updateUrl, String updateContext) {
        // Replaces any earlier data with a fresh object whose fields are copied one by one from
        // the arguments.
        mVersion = new Version();
        mVersion.lastVersion = lastVersion;
        mVersion.lastVersionName = lastVersionName;
        mVersion.minVersion = minVersion;
        mVersion.updateUrl = updateUrl;
        mVersion.updateContext = updateContext;
    }

    public static final int getVersionCode(Context context) {
        // Caches the code in a static field on first success. A failed lookup leaves the cache at
        // 0, so the next call tries again.
        if (mCurrVersionCode == 0) {
            try {
                mCurrVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error(OnlyouUpdateManager.class, e.getMessage());
            }
        }
        return mCurrVersionCode;
    }
///////////////////检查最近版本////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 提醒更新对话框
     */
    public void showRemindDialog(boolean noNewestRemind) {
        // With no data or no newer version, the "not newest" dialog appears only when the caller
        // asks for it.
        if ((!checkNeedUpdate())) {
            if (noNewestRemind) {
                showNoNewestDialog();
            }
        } else {
            // Creates the dialog and its views on first use, so the setters below have targets.
            getVersionDialog();
            Resources resources = mContext.getResources();
            // 新版本标题
            mTitleTv.setText(resources.getString(R.string.update_title));
            // 提示更新的内容
            if (TextUtils.isEmpty(mVersion.updateContext))
                mContentTv.setText(
                        mContext.getResources().getString(R.string.update_content, mAppName));
            else mContentTv.setText(mVersion.updateContext);
            //是否提示退出
            if (checkMinVersion()) {
                // Forced update, for example minVersion 6 with installed code 5. The cancel button
                // becomes an exit, and neither back nor an outside touch closes the dialog.
                mCancelBtn.setText(mContext.getString(R.string.update_exit));
                mVersionDialog.setCanceledOnTouchOutside(false);
                mVersionDialog.setCancelable(false);
            } else
                mVersionDialog.setCanceledOnTouchOutside(true);
            // Cancelling removes any queued download by id and clears the shared flag. In a forced
            // update it also exits the app.
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取消更新
                    getVersionDialog().dismiss();
                    if (mDownloadId != 0) {
                        mDownloadManager.remove(mDownloadId);
                        isDownloading = false;
                    }
                    if (checkMinVersion())
                        BaseUtils.requestExit(mContext);
                }
            });
            // Confirm reuses this same dialog: showDownloadDialog calls back into this method and
            // then switches the dialog into progress mode.
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //确认下载（更新）
                    showDownloadDialog();
                }
            });
            // Routes a back-press cancel through the cancel button, so download removal and forced
            // exit happen the same way.
            getVersionDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mCancelBtn.performClick();
                }
            });
            getVersionDialog().show();
        }
    }

    /**
     * 获得版本更新窗口
     *
     * @return
     */
    private Dialog getVersionDialog() {
        // Inflated once and reused by every dialog this class shows. The cast requires mContext to
        // be an Activity.
        if (mVersionDialog == null) {
            Activity activity = (Activity) mContext;
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_version_update, null);
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mContentTv = (TextView) view.findViewById(R.id.content_tv);
            mUpdateProgressBar = (HorizontalProgressBar) view.findViewById(R.id.update_pb);
            // The progress bar starts hidden; showDownloadDialog makes it visible.
            mUpdateProgressBar.setVisibility(View.INVISIBLE);
            mCancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
            mConfirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mVersionDialog = DialogUtil.createCustomDialog(mContext, view);
        }
        return mVersionDialog;
    }

    /**
     * 没有最新的
     */
    private void showNoNewestDialog() {
        // The dialog is shown before its texts are set. This works because the view fields exist
        // once getVersionDialog returns.
        getVersionDialog().show();
        mTitleTv.setText(mContext.getResources().getString(R.string.update_not_newest));
        mContentTv.setText(
                mContext.getResources().getString(R.string.update_not_need_warn, mAppName, mVersionName)
        );
        // Both buttons only dismiss the dialog; the cancel side also clears the shared downloading
        // flag.
        mConfirmBtn.setText(mContext.getResources().getString(R.string.yes));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVersionDialog.dismiss();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDownloading = false;
                mVersionDialog.dismiss();
            }
        });
    }

    // 更新所用
    public static boolean isDownloading = false;
    /**
     * Static guard so that repeated observer callbacks for one finished download show the install
     * dialog only once. The dialog's buttons reset it.
     */
    private static boolean isDialogExist = false;

/*-------------------提供外部接口---------------------------*/

    /**
     * 检查是否需要进行进行版本更新
     *
     * @return true if (lastVersion > 当前版本) 且该版本未被忽略
     */
    public boolean checkNeedUpdate() {
        // Example: installed 5, lastVersion 7 and nothing ignored (stored 0) gives true. After
        // ignoreVersion stores 7, the check 7 < 7 is false, so no update is offered until
        // lastVersion 8 arrives.
        boolean flag = false;
        // Missing data is reported to the listener as a failure with a null message and counts as
        // no update.
        if (null == mVersion) {
            // 检测版本更新失败
            if (checkVisonlistener != null) {
                checkVisonlistener.onFail(null);
            }
        } else if (mVersion.lastVersion > mVersionCode) {
            // 看是否忽略当前版本
            DbConfig config = new DbConfig(mContext);
            if (config.getVersionIgnoreCode() < mVersion.lastVersion) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 显示版本下载对话框
     */
    public void showDownloadDialog() {
        // Does nothing unless an update is needed. showRemindDialog(false) refreshes the texts and
        // listeners, and then the confirm button is overridden for the download phase.
        if (checkNeedUpdate()) {
            showRemindDialog(false);
            mUpdateProgressBar.setVisibility(View.VISIBLE);
            // 强制更新
            if (checkMinVersion()) {
                // Forced updates hide the confirm button and leave only exit, so the user must
                // wait for the download.
                mConfirmBtn.setVisibility(View.GONE);
            } else {
                mConfirmBtn.setText(mContext.getResources().getString(R.string.background_update));
                // Non-forced updates let the user close the dialog while the download goes on; the
                // observer keeps reporting through the listener.
                mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(mContext, R.string.background_wait);
                        mVersionDialog.dismiss();
                    }
                });
            }
            // Restores the id stored by an earlier enqueue. A status other than -1 (no row) or
            // failed means that download still exists, so it is watched rather than enqueued
            // again.
            setDownloadId(DaoSharedPreferences.getInstance().getDownloadId());
            int status = queryDownloadStatus();
            if (status != -1 && status != DownloadManager.STATUS_FAILED) {
                isDownloading = true;
            }
            downloadForSys();
        }
    }

    /**
     * Android系统自带方法下载
     */
    public void downloadForSys() {
        // Allows one download at a time across all instances. Otherwise the existing download is
        // queried once and then watched.
        if (!isDownloading) {
            isDownloading = true;
            //创建request
            Uri resource = Uri.parse(mVersion.updateUrl);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            //允许的网络类型及是否允许漫游
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            //获取后缀MIME
            String mimeString;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the file extension in the URL.
            mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mVersion.updateUrl));
            request.setMimeType(mimeString);
            //是否允许在通知栏显示
            request.setShowRunningNotification(true);
            //是否在系统下载管理界面显示
            request.setVisibleInDownloadsUi(true);
            // Saves to the public Downloads directory under the label-based name, hence the
            // storage permission request below.
            request.setDestinationInExternalPublicDir(mSavePath, mApkName);
            request.setTitle(mAppName);
            request.setDescription(mContext.getString(R.string.updated_form, mAppName));
            //获得存储权限后加入下载队列
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity)mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    long id = mDownloadId = mDownloadManager.enqueue(request);
                    //将downloadId存储
                    DaoSharedPreferences.getInstance().setDownloadId(id);
                }

                @Override
                public void onDenied(String permission) {
                    // Clears the flag so a later attempt can enqueue again.
                    isDownloading = false;
                    Toast.makeText(mContext,"权限获取失败",Toast.LENGTH_SHORT).show();
                }
            });



        } else {
            queryDownloadStatus();
        }
        //监听下载进度
        registerReceiver();
    }

    /**
     * 获取当前下载任务id
     *
     * @return
     */
    public long getDownloadId() {
        return mDownloadId;
    }

    /**
     * 设置当前下载任务id
     */
    public void setDownloadId(long id) {
        mDownloadId = id;
    }

    /**
     * 注册下载进度监听
     */
    public void registerReceiver() {
        // Unregisters first, so repeated calls never leave the observer registered twice.
        unregisterReceiver();
        if (downloadObserver == null) {
            // Created once and reused. Its Handler ties callbacks to the calling thread's looper,
            // and every change runs queryDownloadStatus again.
            downloadObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    queryDownloadStatus();
                }
            };
        }
        // Watches the downloads URI including descendants, so any change to this app's downloads
        // triggers a query.
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
    }

    private ContentObserver downloadObserver;

    /**
     * 查询下载状态
     *
     * @return
     */
    public int queryDownloadStatus() {
        // Looks up only the current id and returns -1 when no row exists, for example id 0 or a
        // removed entry. Otherwise it returns the status, except that a finished download whose
        // file is missing, whose signature differs or whose stored version check fails returns -1.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(getDownloadId());
        Cursor c = null;
        int code = -1;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED: {
                        code = DownloadManager.STATUS_PAUSED;
                        LogUtil.info(getClass(), "STATUS_PAUSED");
                        break;
                    }
                    case DownloadManager.STATUS_PENDING: {
                        code = DownloadManager.STATUS_PENDING;
                        LogUtil.info(getClass(), "STATUS_PENDING");
                        break;
                    }
                    case DownloadManager.STATUS_RUNNING: {
                        LogUtil.info(getClass(), "STATUS_RUNNING");
                        code = DownloadManager.STATUS_RUNNING;
                        int currentSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int downedSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. A total of 0 or less
                        // yields 0.
                        int progress = currentSize > 0 ? (int) (((float) downedSize / currentSize) * 100) : 0;
                        // 显示进度
                        if (mVersionDialog != null && mVersionDialog.isShowing()) {
                            mUpdateProgressBar.setProgress(progress);
                        }
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onProgress(progress);
                        }
                        break;
                    }
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        LogUtil.info(getClass(), "STATUS_SUCCESSFUL");
                        isDownloading = false;
                        code = DownloadManager.STATUS_SUCCESSFUL;
                        // 下载完毕后，做的操作
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onProgress(100);
                        }
                        if (mVersionDialog != null && mVersionDialog.isShowing()) {
                            mVersionDialog.dismiss();
                        }
                        final String installUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        // Continues only if the stored version code is at least the stored
                        // version's lastVersion. Otherwise the result is -1 and no dialog appears.
                        int beforeVersion = DaoSharedPreferences.getInstance().getVersionCode();
                        int lastVersion = DaoSharedPreferences.getInstance().getVersion().lastVersion;
                        if (beforeVersion >= lastVersion) {
                            // Yes checks the signature again before starting the installer. Both
                            // buttons clear isDialogExist.
                            Dialog installDialog = DialogUtil.createDialog(mContext,
                                    mContext.getResources().getString(R.string.download_complete),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isDialogExist = false;
                                            if (hasMatchingSignature(filePath)) {
                                                installApk(installUri);
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isDialogExist = false;
                                        }
                                    });
                            File file = new File(filePath);
                            // The install dialog appears only when the file exists and matches,
                            // and only if no install dialog is already open.
                            boolean signatureMatches = file.exists() && hasMatchingSignature(filePath);
                            if (signatureMatches && !isDialogExist) {
                                isDialogExist = true;
                                Log.e("file", "文件存在----------");
                                installDialog.show();
                            }
                            if (!file.exists()) {
                                code = -1;
                                Log.e("file", "文件不存在---------------");
                            } else if (!signatureMatches) {
                                code = -1;
                                Log.e("file", "签名不一致---------------");
                            }
                        } else {
                            code = -1;
                        }
                        // Stops observing once the download completes. In a forced update the app
                        // then exits.
                        unregisterReceiver();
                        //若是强制更新则结束
                        if (checkMinVersion())
                            tryFinish();
                        break;
                    }
                    case DownloadManager.STATUS_FAILED: {
                        LogUtil.info(getClass(), "STATUS_FAILED");
                        // Removes the failed entry so the stored id no longer finds a row. The
                        // failure then goes to the listener if one is set, or to a toast
                        // otherwise.
                        mDownloadManager.remove(getDownloadId());
                        isDownloading = false;
                        unregisterReceiver();
                        code = DownloadManager.STATUS_FAILED;
                        if (checkMinVersion())
                            tryFinish();
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onFail(mContext.getString(R.string.update_fail));
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return code;
    }

    /**
     * 注销下载进度监听
     */
    public void unregisterReceiver() {
        // Does nothing if the observer was never created.
        if (downloadObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    /**
     * 忽略版本
     */
    public void ignoreVersion() {
        // Only non-forced versions can be ignored; for example, minVersion 6 with installed code 5
        // stores nothing.
        if (mVersion.minVersion <= mVersionCode) {
            DbConfig config = new DbConfig(mContext);
            config.setVersionIgnoreCode(mVersion.lastVersion);
        }
    }

    /**
     * 是否需要强制更新
     */
    public boolean checkMinVersion() {
        // True when the installed code is below minVersion. It reads mVersion without a null
        // check, so version data must already be set.
        return (mVersion.minVersion > mVersionCode);
    }

    /**
     * 尝试结束
     */
    private void tryFinish() {
        // Closes the dialog before asking the app to exit.
        if (mVersionDialog != null && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
        }
        BaseUtils.requestExit(mContext);
    }

    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean hasMatchingSignature(String filePath) {
        PackageManager pm = mContext.getPackageManager();
        try {
            // Reads the archive's package name and signatures. A missing or unreadable file, no
            // signatures, or a different package name all return false.
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compares as sets, so the order and repeats of signatures do not matter, but any
            // extra or missing signature fails.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(getClass(), e.getMessage());
            return false;
        }
    }

    /**
     * 安装APP
     */
    private void installApk(String filePath) {
        mContext.startActivity(getInstallIntent(filePath));
    }

    /**
     * 获取安装系统的acton intent
     *
     * @param filePath
     * @return
     */
    private Intent getInstallIntent(String filePath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // filePath is the download's local URI string; it is parsed so that its path can be taken
        // below.
        Uri uri = Uri.parse(filePath);
        // Android 7.0起不能把file://交给其他应用，经FileProvider授权读取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority, package name plus ".fileprovider", must match a FileProvider the app
            // declares. The read grant lets the installer open the content URI.
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(uri.getPath()));
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        installIntent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        // Android requires this flag when starting an activity from a Context that is not an
        // Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return installIntent;
    }

    /**
     * onProgress gets 0–100 percentages while running and 100 on success. onFail gets null when no
     * version data is set and a message when the download fails.
     */
    public static interface UpdateListener {

        /**
         * @param progress 更新进度
         */
        public void onProgress(int progress);

        /**
         * 异常
         */
        public void onFail(String errmsg);

    }

    /**
     * Must be set before checking or downloading to receive callbacks. Without it, download
     * failures fall back to a toast.
     */
    public void listener(UpdateListener checkVisonlistener) {

        this.checkVisonlistener = checkVisonlistener;
    }

    /**
     * 版本数据
     */
    public static class Version implements Parcelable {
        /**
         * lastVersion is the newest code and minVersion the lowest code still allowed; below
         * minVersion the update is forced.
         */
        public int lastVersion;
        public int minVersion;
        public String updateUrl;
        public String lastVersionName;
        public String updateContext;

        public static void main(String[] argv) {
        }

        public Version() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the reads in the Parcel constructor: two ints, then three
            // strings.
            dest.writeInt(this.lastVersion);
            dest.writeInt(this.minVersion);
            dest.writeString(this.updateUrl);
            dest.writeString(this.lastVersionName);
            dest.writeString(this.updateContext);
        }

        protected Version(Parcel in) {
            this.lastVersion = in.readInt();
            this.minVersion = in.readInt();
            this.updateUrl = in.readString();
            this.lastVersionName = in.readString();
            this.updateContext = in.readString();
        }

        /**
         * Lets a Version travel in Intents and Bundles; it is rebuilt through the protected
         * constructor.
         */
        public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel source) {
                return new Version(source);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };
    }

    /**
     * 忽略版本的本地存储
     */
    private class DbConfig {
        // 忽略更新版本code：数据库key
        private static final String IGNORE_VERSION_CODE = "ignore_version_code";
        // 数据库
        private static final String DB_NAME = "version_config";
        /**
         * Keeps the ignored version in its own private preferences file, separate from
         * DaoSharedPreferences.
         */
        private Context context;

        public DbConfig(Context context) {
            this.context = context;
        }

        /**
         * 得到过滤版本
         *
         * @return
         */
        public int getVersionIgnoreCode() {
            // The default 0 means nothing is ignored, since any positive lastVersion exceeds it.
            return getPreferences().getInt(IGNORE_VERSION_CODE, 0);
        }

        /**
         * 设置过滤版本code
         *
         * @param code
         */
        public void setVersionIgnoreCode(float code) {
            SharedPreferences.Editor sharedata = getPreferences().edit();
            // 与getVersionIgnoreCode一致，按int存储
            sharedata.putInt(IGNORE_VERSION_CODE, (int) code);
            // apply writes to disk in the background, while reads through the same preferences
            // object already see the new value.
            sharedata.apply();  //提交数据
        }

        /**
         * 获得数据库对象
         *
         * @return
         */
        private SharedPreferences getPreferences() {
            return context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        }
    }
}
