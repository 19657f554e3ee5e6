/*
 * Decides whether the installed app is older than a supplied Version record, shows one shared
 * dialog to prompt for the update, downloads the package with the system DownloadManager, and
 * launches the package installer once the download finishes. Control runs from showRemindDialog
 * through checkNeedUpdate to the dialog. Confirming calls showDownloadDialog and then
 * downloadForSys, which asks for storage permission and enqueues the download. A ContentObserver
 * then calls queryDownloadStatus on each downloads change until it succeeds or fails, and a
 * success ends in installApk. The dialog views, mDownloadId and isDownloading are shared across
 * these steps, and when minVersion exceeds the installed code the update is forced and declining
 * or finishing exits the app.
 */
package com.cydavio.library.utils;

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
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavio.library.R;
import com.cydavio.library.activity.BaseUtils;
import com.cydavio.library.widget.HorizontalProgressBar;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * <div>升级管理，下载、安装升级等信息</div>
 */
public class UpdateManager<V extends UpdateManager.Version> {

    /**
     * Cast to Activity when the dialog is inflated and when permission is requested, so the dialog
     * and download paths need an Activity context.
     */
    private Context mContext;

    /**
     * Target version record; while it is null, checkNeedUpdate reports a failure and returns
     * false, and checkMinVersion and ignoreVersion must not be called.
     */
    private Version mVersion;

    /**
     * Name of the public downloads directory; together with mApkName it sets the download
     * destination on external storage.
     */
    private final static String mSavePath = Environment.DIRECTORY_DOWNLOADS;

    /**
     * Set in the constructor from the app label, so label "Reader" gives "Reader.apk"; if the
     * label lookup fails it is ".apk".
     */
    private String mApkName = null;

    /**
     * Built lazily by getVersionDialog and reused for the remind, progress and not-newest states,
     * so each state overwrites the texts and listeners of the one before.
     */
    private Dialog mVersionDialog;

    /**
     * Id returned by enqueue; 0 means nothing has been enqueued, and the cancel handler removes a
     * download only when the id is nonzero.
     */
    private long mDownloadId = 0;

    private TextView mCancelBtn;

    private TextView mConfirmBtn;

    private TextView mTitleTv;
    private TextView mContentTv;
    private HorizontalProgressBar mUpdateProgressBar;

    /**
     * Installed versionCode; it stays 0 if the package lookup fails, so any lastVersion above 0
     * then counts as newer.
     */
    private int mVersionCode = 0;

    private String mVersionName;

    /**
     * Static cache for getVersionCode shared by every instance; 0 means not read yet, so the
     * lookup runs again while it keeps failing.
     */
    private static int mCurrVersionCode = 0;

    private String mAppName = "";

    /**
     * Stops a second enqueue; it is cleared on success, failure, cancel and permission denial.
     */
    private boolean isDownloading = false;

    private DownloadManager mDownloadManager;

    /**
     * Optional receiver of progress and failures; while it is null, failures are shown as a Toast.
     */
    private UpdateListener checkVisonlistener;

    /**
     * Created once and registered again on each downloadForSys; it is unregistered when the
     * download succeeds or fails.
     */
    private ContentObserver downloadObserver;

    private Drawable mIconDrawable;

    public UpdateManager(Context context) {
        // The version stays null here, so setVersion must run before any dialog is shown.
        this(context, null);
    }

    public UpdateManager(Context context, V version) {
        this.mContext = context;
        this.mVersion = version;
        try {
            // Reads the version code, version name, label and icon; on NameNotFoundException they
            // keep their defaults of 0, null, "" and null.
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
            this.mVersionCode = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
            this.mVersionName = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
            this.mAppName = pm.getApplicationLabel(applicationInfo).toString();
            this.mIconDrawable = applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(getClass(), e.getMessage());
        }

        // Computed after the try block so a name exists even when the lookup failed.
        this.mApkName = this.mAppName + ".apk";
        this.mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setVersion(V version) {
        this.mVersion = version;
    }

    /**
     * @param lastVersion 最新版本
     * @param minVersion  最低版本
     * @param updateUrl   更新包地址
     */
    public void setVersion(int lastVersion, String lastVersionName, int minVersion, String updateUrl, String updateContext) {
        Version version = new Version();
        version.lastVersion = lastVersion;
        version.lastVersionName = lastVersionName;
        version.minVersion = minVersion;
        version.updateUrl = updateUrl;
        version.updateContext = updateContext;
        // The cast to V is unchecked; the stored object is a plain Version whatever V is.
        setVersion((V) version);
    }

    public static final int getVersionCode(Context context) {
        // Reads the installed code only on the first call; later calls return the cached value
        // without a PackageManager query.
        if (mCurrVersionCode == 0) {
            try {
                mCurrVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error(UpdateManager.class, e.getMessage());
            }
        }

        return mCurrVersionCode;
    }

    /**
     * 显示提示对话框
     *
     * @param versionAlert 当没有新版本时，是否显示提示窗体
     */
    public void showRemindDialog(boolean versionAlert) {
        // Example: lastVersion 12, installed 10 and ignored 0 show the dialog; if 12 was ignored,
        // nothing is shown unless versionAlert is true.
        if (checkNeedUpdate()) {
            // Must run before the setText calls below, because it creates mTitleTv, mContentTv and
            // the buttons.
            getVersionDialog();//初始化版本更新通知对话框
            Resources resources = mContext.getResources();
            mTitleTv.setText(resources.getString(R.string.update_title));
            if (TextUtils.isEmpty(mVersion.updateContext)) {
                // Uses the default text built from the app name when the record has no update
                // text.
                mContentTv.setText(mContext.getResources().getString(R.string.update_content,mAppName));
            } else {
                mContentTv.setText(mVersion.updateContext);
            }

            // Forced update: cancel becomes an exit button, and neither an outside touch nor back
            // closes the dialog; in the optional branch back still cancels.
            if (checkMinVersion()) {
                mCancelBtn.setText(mContext.getString(R.string.update_exit));
                mVersionDialog.setCanceledOnTouchOutside(false);
                mVersionDialog.setCancelable(false);
            } else {
                mVersionDialog.setCanceledOnTouchOutside(true);
            }

            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getVersionDialog().dismiss();

                    // Removing by id deletes any download in progress, so a declined update leaves
                    // no partial download running.
                    if (mDownloadId != 0) {
                        mDownloadManager.remove(mDownloadId);
                        isDownloading = false;
                    }

                    // In forced mode, declining the update exits the app.
                    if (checkMinVersion()) {
                        BaseUtils.requestExit(mContext);
                    }
                }
            });

            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDownloadDialog();
                }
            });

            // Sends back-press cancels through the cancel button so they also remove the download;
            // forced mode never reaches this because the dialog is not cancelable.
            getVersionDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mCancelBtn.performClick();
                }
            });

            getVersionDialog().show();
        } else if (versionAlert) {
            showNoNewestDialog();
        }
    }

    private Dialog getVersionDialog() {
        // If inflation throws, for example because mContext is not an Activity, the exception is
        // printed and null is returned with the view fields unset.
        if (mVersionDialog == null) {

            try {
                View dialogView = ((Activity) mContext).getLayoutInflater().
                        inflate(R.layout.version_update_dialog, null);
                ImageView thumbnailIv= (ImageView) dialogView.findViewById(R.id.thumbnail_iv);
                thumbnailIv.setImageDrawable(mIconDrawable);
                mTitleTv = (TextView) dialogView.findViewById(R.id.title_tv);
                mContentTv = (TextView) dialogView.findViewById(R.id.content_tv);
                mUpdateProgressBar = (HorizontalProgressBar) dialogView.findViewById(R.id.update_pb);
                // The progress bar stays hidden until showDownloadDialog starts a download;
                // confirm is made visible here because forced mode can hide it later.
                mUpdateProgressBar.setVisibility(View.INVISIBLE);
                mCancelBtn = (TextView) dialogView.findViewById(R.id.cancel_btn);
                mConfirmBtn = (TextView) dialogView.findViewById(R.id.confirm_btn);
                mConfirmBtn.setVisibility(View.VISIBLE);
                mVersionDialog = DialogUtil.createCustomDialog(mContext, dialogView);
            } catch (Exception e) {
                System.out.print(e);
            }

        }

        return mVersionDialog;
    }

    private void showNoNewestDialog() {
        // Shown before its texts are set; the confirm text is changed to "yes", and because the
        // dialog is reused, that text stays until another state replaces it.
        getVersionDialog().show();
        mTitleTv.setText(mContext.getResources().getString(R.string.update_not_newest));
        mContentTv.setText(mContext.getResources().getString(R.string.update_not_need_warn, mAppName, mVersionName));
        mConfirmBtn.setText(mContext.getResources().getString(R.string.yes));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVersionDialog.dismiss();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the download flag as well as closing the dialog.
                isDownloading = false;
                mVersionDialog.dismiss();
            }
        });
    }

    /**
     * 检查是否需要升级,获取有没有可用的升级
     *
     * @return boolean
     */
    public boolean checkNeedUpdate() {
        // Outcomes: no version calls onFail(null) and returns false; a newer version that is not
        // ignored returns true; anything else returns false.
        boolean isUpdate = false;
        if (mVersion == null) {
            if (checkVisonlistener != null) {
                checkVisonlistener.onFail(null);
            }
        } else {
            if (mVersion.lastVersion > mVersionCode) {
                DbConfig dbConfig = new DbConfig(mContext);
                // An ignored code hides only versions up to that code, so with 12 ignored a
                // lastVersion of 13 prompts again because 12 < 13.
                if (dbConfig.getVersionIgnoreCode() < mVersion.lastVersion) {
                    isUpdate = true;
                }
            }
        }
        return isUpdate;
    }

    /**
     * 显示下载界面
     */
    public void showDownloadDialog() {
        if (checkNeedUpdate()) {
            // 显示提示dialog
            showRemindDialog(false);
            mUpdateProgressBar.setVisibility(View.VISIBLE);
            // Forced: confirm is hidden, so the user can only wait or exit. Optional: confirm
            // becomes a background option that only closes the dialog while the download
            // continues.
            if (checkMinVersion()) {
                mConfirmBtn.setVisibility(View.GONE);
            } else {
                mConfirmBtn.setText(mContext.getResources().getString(R.string.background_update));
                mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(mContext, R.string.background_wait);
                        mVersionDialog.dismiss();
                    }
                });
            }
            downloadForSys();
        }
    }

    private void downloadForSys() {
        // If a download is already running, the current status is read again instead of enqueuing
        // a duplicate.
        if (!isDownloading) {
            isDownloading = true;
            // 版本更新
            final Uri resource = Uri.parse(mVersion.updateUrl);
            final DownloadManager.Request request = new DownloadManager.Request(resource);
            // Allows Wi-Fi and mobile data, including roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's file extension; a URL without a known extension
            // gives null.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mVersion.updateUrl));
            request.setMimeType(mimeString);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            // The file name is the same on every run and sits in the public downloads directory,
            // which is why write permission is requested below.
            request.setDestinationInExternalPublicDir(mSavePath, mApkName);
            request.setTitle(mAppName);
            request.setDescription(mContext.getString(R.string.updated_form,mAppName));

            // Enqueue waits for WRITE_EXTERNAL_STORAGE; if it is denied, the URL is opened with
            // ACTION_VIEW so the user can fetch the package another way.
            PermissionUtil.with((Activity) mContext)
                    .listener(new PermissionUtil.RequestPermissionListener() {
                        @Override
                        public void onResult(boolean succ, int requestCode) {
                            if (succ) {
                                mDownloadId = mDownloadManager.enqueue(request);
                            } else {
                                isDownloading = false;
                                mVersionDialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        resource);
                                mContext.startActivity(intent);
                            }
                        }
                    }).request(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            queryDownloadStatus();
        }
        // The observer is registered straight away in both branches, while enqueue waits on the
        // permission result.
        registerReceiver();
    }

    /**
     * registerReceiver
     */
    private void registerReceiver() {
        if (downloadObserver == null) {
            // new Handler() binds to the calling thread's looper, so onChange and the dialog
            // updates it triggers run on that thread.
            downloadObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    queryDownloadStatus();
                }
            };
        }
        // Unregistering first means repeated calls leave one registration, so each change fires
        // one query instead of several.
        mContext.getContentResolver().unregisterContentObserver(downloadObserver); // 只登记一次
        // With notifyForDescendants true, a change to any row under this downloads URI calls
        // onChange.
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                true, downloadObserver);
    }

    /**
     * 查询下载进度
     */
    private void queryDownloadStatus() {
        // Reads only the row for mDownloadId; the finally block closes the cursor even if reading
        // a column throws.
        Cursor c = null;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mDownloadId);
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        LogUtil.info(getClass(), "STATUS_PAUSED");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        LogUtil.info(getClass(), "STATUS_PENDING");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        LogUtil.info(getClass(), "STATUS_RUNNING");
                        int fileSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int bytesDL = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                        // Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25; a size
                        // that is not yet known (0 or less) gives 0.
                        int currProgress = fileSize > 0 ? (int) (((float) bytesDL / fileSize) * 100) : 0;

                        // The bar is updated only while the dialog is showing; the listener gets
                        // every update either way.
                        if (mVersionDialog != null && mVersionDialog.isShowing()) {
                            mUpdateProgressBar.setProgress(currProgress);
                        }
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onProgress(currProgress);
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        LogUtil.info(getClass(), "STATUS_SUCCESSFUL");
                        // Success clears the flag, reports 100, closes the dialog, starts
                        // installation and stops observing; in forced mode the app then exits
                        // after the installer is launched.
                        isDownloading = false;

                         /* 100%下载完成*/
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onProgress(100);
                        }

                        if (mVersionDialog != null && mVersionDialog.isShowing()) {
                            mVersionDialog.dismiss();
                        }

                        // A URI string; installApk and getInstallIntent use only its path.
                        String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        installApk(filePath); // 安装包下载完成后自动安装新版本
                        if (downloadObserver != null) {
                            mContext.getContentResolver().unregisterContentObserver(downloadObserver);
                        }

                        if (checkMinVersion()) {
                            tryFinish();
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        LogUtil.info(getClass(), "STATUS_FAILED");
                        // Removing the failed entry also removes its partial file; in forced mode
                        // the app exits before the failure is reported.
                        mDownloadManager.remove(mDownloadId);
                        isDownloading = false;
                        if (downloadObserver != null) {
                            mContext.getContentResolver().unregisterContentObserver(downloadObserver);
                        }
                        if (checkMinVersion()) {
                            tryFinish();
                        }
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onFail(mContext.getString(R.string.update_fail));
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 忽略这个版本
     */
    public void ignoreVersion() {
        // A version can be ignored only when the installed code meets minVersion, so a forced
        // update can never be ignored.
        if (mVersion.minVersion <= mVersionCode) {
            DbConfig dbConfig = new DbConfig(mContext);
            dbConfig.setVersionIgnoreCode(mVersion.lastVersion);
        }
    }

    public boolean checkMinVersion() {
        // True means the update is mandatory: with minVersion 8 and installed 7 it returns true.
        return mVersion.minVersion > mVersionCode;
    }

    /**
     * 结束程序
     */
    private void tryFinish() {
        // Closes the dialog before asking the app to exit.
        if (mVersionDialog != null && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
        }
        BaseUtils.requestExit(mContext);
    }

    /**
     * 安装apk
     */
    private void installApk(String filePath) {
        // A package whose name or signers differ is removed and reported the same way as a failed
        // download.
        if (!isPackageFromSameSigner(filePath)) {
            LogUtil.error(getClass(), "update package does not match the installed application");
            mDownloadManager.remove(mDownloadId);
            if (checkVisonlistener != null) {
                checkVisonlistener.onFail(mContext.getString(R.string.update_fail));
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Intent intent = getInstallIntent(filePath);
        mContext.startActivity(intent);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isPackageFromSameSigner(String filePath) {
        // Requires the same package name and equal signer sets; as sets, order does not matter and
        // duplicates count once. Archive [A] against installed [A] passes; [A,B] against [A]
        // fails; an empty archive list fails.
        if (filePath == null) {
            return false;
        }
        // Removes the URI scheme so PackageManager receives a file system path.
        String path = Uri.parse(filePath).getPath();
        if (path == null) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            if (archiveSignatures == null || installedSignatures == null || archiveSignatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSignatures))
                    .equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(getClass(), e.getMessage());
            return false;
        }
    }

    /**
     * get install intent
     */
    private Intent getInstallIntent(String filePath) {
        // On API 24 and later the path is turned into a content URI through FileProvider using the
        // authority packageName + ".fileprovider"; getUriForFile throws if no provider covers that
        // authority and path.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(filePath);
        // Android 7.0起不能把file://交给其他应用，经FileProvider授权读取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(uri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void listener(UpdateListener checkVisonlistener) {
        // Holds one listener; setting a new one replaces the old.
        this.checkVisonlistener = checkVisonlistener;
    }

    /**
     * onProgress receives 0–100; onFail receives null when no version is set, and otherwise the
     * update_fail string.
     */
    public interface UpdateListener {
        void onProgress(int progress);

        void onFail(String errmsg);
    }

    /**
     * lastVersion is compared with the installed versionCode, and an installed code below
     * minVersion makes the update mandatory.
     */
    public static class Version implements Parcelable {
        /**
         * Last version
         */
        public int lastVersion;

        public String lastVersionName;

        /**
         * minVersion
         */
        public int minVersion;

        /**
         * update url
         */
        public String updateUrl;

        public String updateContext;

        public static void main(String[] argv) {
        }

        public static final Creator<Version> CREATOR = new Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel source) {
                // Rebuilds the record through the protected Parcel constructor.
                return new Version(source);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };

        public Version() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order written: lastVersion, minVersion, updateUrl, lastVersionName, updateContext;
            // the Parcel constructor reads in the same order, so the two must change together.
            dest.writeInt(this.lastVersion);
            dest.writeInt(this.minVersion);
            dest.writeString(this.updateUrl);
            dest.writeString(this.lastVersionName);
            dest.writeString(this.updateContext);
        }

        protected Version(Parcel in) {
            // Reads in the exact order writeToParcel writes.
            this.lastVersion = in.readInt();
            this.minVersion = in.readInt();
            this.updateUrl = in.readString();
            this.lastVersionName = in.readString();
            this.updateContext = in.readString();
        }
    }

    /**
     * Stores the ignored version code as one int in the private preferences file "version_config";
     * the default of 0 means no version is ignored.
     */
    private class DbConfig {
        private static final String DB_NAME = "version_config";
        private static final String IGNORE_VERSION_CODE = "ignore_version_code";

        private Context context;

        public DbConfig(Context context) {
            this.context = context;
        }

        public int getVersionIgnoreCode() {
            return getPreferences().getInt(IGNORE_VERSION_CODE, 0);
        }

        public void setVersionIgnoreCode(int code) {
            SharedPreferences.Editor datawrite = getPreferences().edit();
            datawrite.putInt(IGNORE_VERSION_CODE, code);
            // apply writes to disk in the background, but a later getInt on the same preferences
            // already sees the new value.
            datawrite.apply();
        }

        private SharedPreferences getPreferences() {
            return context.getSharedPreferences(DB_NAME,
                    Context.MODE_PRIVATE);
        }

    }
}
