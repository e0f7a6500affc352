/*
 * Adds a QR camera preview to the transfer screen it extends. The preview surface's callbacks open
 * the camera once the surface exists and permission is granted. Every preview frame goes through
 * onFrame, which runs a ZXing QR reader over the frame's luminance. The first decoded text is
 * written into the inherited payee field and the camera is released, which ends the scan. The
 * camera is also released when the surface goes away or the activity pauses.
 */
package com.talvirix.mealtemple.ui.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.ui.payment.TransferActivity;

import java.io.IOException;

/**
 * Transfer to a payee whose QR code the camera reads: each preview frame is decoded until a code
 * is found, which fills in the payee; the rest is TransferActivity's.
 */
public class ScannerActivity extends TransferActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null whenever no camera is open; releaseCamera resets it to null.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = findViewById(R.id.preview);
        preview.setVisibility(View.VISIBLE);
        preview.getHolder().addCallback(this);
        // Request code 1 is the one onRequestPermissionsResult checks for.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        // The surface may already exist while surfaceCreated returned early for lack of
        // permission, so the camera is opened here instead. camera == null keeps it from being
        // opened twice. A denial stops at the permission check in surfaceCreated.
        if (requestCode == 1 && camera == null && holder.getSurface().isValid()) surfaceCreated(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        try {
            // If the device has no back camera, Camera.open() returns null and the next call
            // throws NullPointerException, which the catch handles.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // On any failure the camera is released and left null, so no frames arrive.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera itself, so the decoder uses the real preview
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    /** A camera frame (its luminance plane first, as NV21 has it): a QR code found fills in the payee. */
    public void onFrame(byte[] frame, int width, int height) {
        try {
            String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)))).getText();
            // Preview callbacks run on the thread that opened the camera, here the UI thread, so
            // setting the text directly is allowed.
            payee.setText(code);
            // Releasing stops further frames, so a later frame cannot overwrite the payee with
            // another code.
            releaseCamera();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before release, so no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is given up while paused. It opens again through surfaceCreated when the
        // surface is rebuilt.
        releaseCamera();
    }
}
