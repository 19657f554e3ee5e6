/*
 * Scans a QR code from the camera preview. Once the preview surface exists, camera permission is
 * requested; when it is granted the camera starts and delivers one preview frame at a time. Each
 * frame is decoded with zxing: a miss asks for the next frame, while a hit opens http or https
 * text in WBNextActivity, or toasts any other text, and then finishes. The camera is released when
 * the surface goes away.
 */
package com.ralrevik.ledong.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.constants.ExtraConstants;

import java.util.List;

/**
 * 扫描二维码：相机预览帧交给zxing识别，网址在WBNextActivity打开，其他文字直接提示，然后关闭
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_capture);
    }

    @Override
    public void findView() {
        ((SurfaceView) findViewById(R.id.preview_sv)).getHolder().addCallback(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Permission is asked only here, so the camera starts only once the surface can show the
        // preview.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                startCamera(holder);
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.show(CaptureActivity.this, "权限获取失败");
                finish();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // Camera.open returns null on devices without a back-facing camera.
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where it is supported, since setting an unsupported
            // mode fails.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // Rotates only the on-screen preview; the frame bytes passed to onPreviewFrame stay in
            // sensor orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // A one-shot callback delivers a single frame, so a new one is requested after each
            // failed decode instead of decoding every frame.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            LogUtil.error(getClass(), "camera: " + e.getMessage());
            // Any failure during setup releases whatever was opened.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // mCamera is null after stopCamera, so no further frame is requested once the surface is
        // gone.
        if (!decode(data, size.width, size.height) && mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 识别一帧NV21预览图像；识别出二维码时处理结果并关闭界面
     *
     * @return 是否识别出二维码
     */
    public boolean decode(byte[] data, int width, int height) {
        // Uses the whole frame as the scan area; zxing reads the luminance plane at the start of
        // the NV21 data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        String text;
        try {
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return false;
        } finally {
            // reset runs after a hit and a miss alike, so no state carries into the next frame.
            mReader.reset();
        }
        // Only http and https open the web screen; a string without a scheme has a null scheme and
        // is toasted.
        String scheme = Uri.parse(text).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent(this, WBNextActivity.class);
            intent.putExtra(ExtraConstants.URL, text);
            startActivity(intent);
        } else {
            ToastUtil.show(this, text);
        }
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Replies go to the grant library instead of to BaseActivity's forwarding, which is what
        // lets onGranted or onDenied fire.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
