/*
 * Scans a QR code with the camera and returns its text to the calling activity. onCreate builds
 * the scanner view and requests the camera permission if it is missing. The camera runs only
 * between onResume and onPause, with this activity registered as the handler for results. The
 * first decoded code is returned in the "qrcode" extra with RESULT_OK and the activity finishes; a
 * refused permission finishes it without setting a result.
 */
package io.valralor.android.controllers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrCodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private static final String TAG = "QrCodeScanner";

    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        if(!isCameraPermissionGranted()){
            requestForSpecificPermission();
        }
        setContentView(mScannerView);                // Set the scanner view as the content view
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the camera starts so the first decoded frame already has a receiver.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume starts it
        // again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent i=new Intent();
        Log.e("TAG","Scanned Texts "+rawResult.getText());
        i.putExtra("qrcode",rawResult.getText());
        setResult(RESULT_OK,i);
        finish();
    }


    /**
     * Runtime permissions exist only from Android M; on older versions the install-time grant is
     * enough, so this returns true.
     */
    private boolean isCameraPermissionGranted(){
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }
    private void requestForSpecificPermission(){
        // Request code 1 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permission granted.",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,"You must grant permission to use scanner.",Toast.LENGTH_SHORT).show();
                    // Finishing without setResult leaves the caller with RESULT_CANCELED and no
                    // qrcode extra.
                    finish();
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
