package br.tv.ole.oletv;

import camera.BaseScannerView;
import camera.CameraStartTask;
import camera.CameraThread;
import camera.PreviewController;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import scanner.ScannerView;

import base.BaseActivity;

public class ScannerActivity extends BaseActivity implements ScannerView.ResultHandler {
    public ScannerView scannerView;

    /**
     * Back leaves the scanner and opens MainActivity.
     */
    @Override
    public final void onBackPressed() {
        finish();
        startActivity(new Intent(this, (Class<?>) MainActivity.class));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.scannerView = new ScannerView(this);
        setContentView(this.scannerView);
    }

    /**
     * The camera is released on pause so other apps can use it; callbacks are cleared before
     * release.
     */
    @Override
    public final void onPause() {
        super.onPause();
        BaseScannerView scannerView = this.scannerView;
        if (scannerView.cameraSession != null) {
            scannerView.previewController.stopPreview();
            PreviewController previewController = scannerView.previewController;
            previewController.autofocusCallback = null;
            previewController.errorCallback = null;
            scannerView.cameraSession.camera.release();
            scannerView.cameraSession = null;
        }
        HandlerThread cameraThread = scannerView.cameraThread;
        if (cameraThread != null) {
            // The camera thread is quit and cleared so onResume makes a fresh one.
            cameraThread.quit();
            scannerView.cameraThread = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.scannerView.setResultHandler(this);
        ScannerView scannerView = this.scannerView;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Prefer the back-facing camera, otherwise the last one checked
        int cameraId = -1;
        int i = 0;
        while (true) {
            if (i >= numberOfCameras) {
                break;
            }
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 0) {
                cameraId = i;
                break;
            }
            cameraId = i;
            i++;
        }
        if (scannerView.cameraThread == null) {
            scannerView.cameraThread = new CameraThread(scannerView);
        }
        CameraThread cameraThread = scannerView.cameraThread;
        // The camera is opened on the camera thread's looper, away from the main thread.
        new Handler(cameraThread.getLooper()).post(new CameraStartTask(cameraThread, cameraId));
    }
}
