/*
 * Opens the camera once the activity is resumed and the preview surface exists, hands each preview
 * frame to a zxing QR reader, and on the first frame that decodes releases the camera and finishes
 * with the text. Both the surface callbacks and onResume/onPause call openCamera and closeCamera.
 * hasSurface records whether the surface exists, and the null check on camera keeps a second open
 * or close from doing anything. If the camera cannot be opened, a toast is shown and the activity
 * finishes without setting a result.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.valdara.R;

/**
 * 扫描二维码：相机预览的每一帧交给 zxing 解码，读到内容后以结果码 161 返回，
 * 内容放在 "qr_scan_result" 里。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Passed to setResult as the result code, so callers test for 161 rather than RESULT_OK.
     */
    public static final int RESULT_CODE_QR_SCAN = 161;
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed, because setPreviewDisplay needs a live
     * surface.
     */
    private boolean hasSurface;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface does not exist yet, surfaceCreated opens the camera later instead.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause; onResume opens it again only if the surface is
        // still there.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        // Both onResume and surfaceCreated can reach this, so a camera that is already open is
        // kept.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera; if it returns null, the next
            // line throws and the catch handles it like any other failure.
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            // Rotates only the on-screen preview; the bytes given to onPreviewFrame are not
            // rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Releases a partly set-up camera before leaving.
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so no more frames reach onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 预览帧是 NV21 格式，前 width*height 个字节就是亮度。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        // No code was found in this frame, so the method waits for the next one.
        if (text == null) {
            return;
        }
        // The camera is closed before finishing so that a later frame cannot decode and deliver a
        // second result.
        closeCamera();
        Intent result = new Intent();
        result.putExtra(INTENT_EXTRA_KEY_QR_SCAN, text);
        setResult(RESULT_CODE_QR_SCAN, result);
        finish();
    }

    private String decode(byte[] data, int width, int height) {
        // The crop is the whole frame and is not mirrored, and only the luminance plane is read;
        // for 640x480 that is the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // Every ReaderException means this frame gave no text; null keeps the scan going.
            return null;
        } finally {
            // The reset runs in finally so that nothing from one frame's attempt carries into the
            // next.
            reader.reset();
        }
    }
}
