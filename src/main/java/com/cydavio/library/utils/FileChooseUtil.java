/*
 * Drives a choose-and-crop image flow on one Activity. chooseFile starts the camera or the gallery
 * picker; the caller passes that result into cropImage, which starts a crop that writes to
 * crop.jpg; resultFile then returns that file's path. Files sit in the app's pictures directory,
 * or in the cache directory when that is unavailable, and are shared through a FileProvider.
 */
package com.cydavio.library.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 选择图片：相册选取(2450)、拍照(2449)，裁剪结果(2453)
 */
public class FileChooseUtil {

    public static final int REQUEST_TAKE_PHOTO = 2449;
    public static final int REQUEST_PICK_IMAGE = 2450;
    public static final int REQUEST_CROP = 2453;
    private static final int GRANT_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    private Activity mActivity;

    public FileChooseUtil(Activity activity) {
        this.mActivity = activity;
    }

    public void chooseFile(int requestCode) {
        Intent intent;
        // Any request code other than REQUEST_TAKE_PHOTO opens the gallery picker.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to photo.jpg, which cropImage later reads back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(getFile("photo.jpg")));
            intent.addFlags(GRANT_FLAGS);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void cropImage(int requestCode, int resultCode, Intent data, int width, int height) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Gallery results carry the picked Uri in data; camera results are read from photo.jpg
        // instead.
        Uri source = requestCode == REQUEST_PICK_IMAGE ? data.getData() : getUri(getFile("photo.jpg"));
        Uri output = getUri(getFile("crop.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Aspect ratio and output size share width and height, so 300 by 300 asks for a square
        // 300-pixel image.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Putting the output Uri in ClipData lets the grant flags below cover it as well as the
        // source Uri.
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(GRANT_FLAGS);
        mActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    public String resultFile(int requestCode, int resultCode, Intent data) {
        return getFile("crop.jpg").getAbsolutePath();
    }

    private File getFile(String name) {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    private Uri getUri(File file) {
        return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
    }
}
