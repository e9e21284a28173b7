/*
 * Shows a full-screen ZXing barcode scanner that runs the camera only between resume and pause and
 * closes once any code is decoded. Pressing back finishes this screen and starts MainActivity.
 */
package br.tv.ole.oletv;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends FragmentActivity implements ZXingScannerView.ResultHandler {
    public ZXingScannerView scannerView;

    @Override
    public final void onBackPressed() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.scannerView = new ZXingScannerView(this);
        setContentView(this.scannerView);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume takes it again.
        this.scannerView.stopCamera();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so decoded results
        // reach this activity.
        this.scannerView.setResultHandler(this);
        this.scannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        finish();
    }
}
