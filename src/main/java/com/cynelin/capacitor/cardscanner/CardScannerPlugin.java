package com.cynelin.capacitor.cardscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;

@CapacitorPlugin(name = "CardScanner")
public class CardScannerPlugin extends Plugin {

    /**
     * Opens MainCameraActivity with the call's options; scanResult answers the call.
     */
    @PluginMethod
    public void scan(PluginCall call) {
        CardScanner.allowQRScanning = call.getBoolean("allowQRScanning", false);
        CardScanner.showInstructionsLabel = call.getBoolean("showInstructionsLabel", false);

        // The screen reads its extras unconditionally, so it always gets a bundle; without a
        // quality in it, the screen's own default applies.
        Bundle extras = new Bundle();
        Integer compressQuality = call.getInt("compressQuality");
        if (compressQuality != null) {
            extras.putInt(MainCameraActivity.INTENT_COMPRESS_QUALITY, compressQuality);
        }
        Intent intent = new Intent(getContext(), MainCameraActivity.class);
        intent.putExtras(extras);
        startActivityForResult(call, intent, "scanResult");
    }

    @ActivityCallback
    private void scanResult(PluginCall call, ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_CANCELED || data == null) {
            call.reject("cancelled");
            return;
        }
        if (data.hasExtra(MainCameraActivity.INTENT_PERMISSION_ERROR)) {
            call.reject(data.getStringExtra(MainCameraActivity.INTENT_PERMISSION_ERROR));
            return;
        }
        if (data.hasExtra(MainCameraActivity.INTENT_BITMAP_ERROR)) {
            call.reject(data.getStringExtra(MainCameraActivity.INTENT_BITMAP_ERROR));
            return;
        }

        JSObject ret = new JSObject();
        ret.put("scanMode", data.getStringExtra(MainCameraActivity.INTENT_SELECTED_SCAN_MODE));
        if (data.getBooleanExtra(MainCameraActivity.INTENT_REDIRECT_TO_PHOTO_PICKER, false)) {
            // The page opens its own photo picker in the returned scan mode.
            ret.put("redirectToPhotoPicker", true);
        } else {
            // The screen returns only the file name, inside this app's cache directory.
            String fileName = data.getStringExtra(MainCameraActivity.INTENT_SCANNED_IMAGE_FILE_NAME);
            ret.put("path", new File(getContext().getCacheDir(), fileName).getAbsolutePath());
            ret.put("cameraMetadataLogs", data.getStringExtra(MainCameraActivity.INTENT_CAMERA_METADATA_LOGS));
            ret.put("nativeLogs", data.getStringExtra(MainCameraActivity.INTENT_NATIVE_LOGS));
        }
        call.resolve(ret);
    }
}
